/* Stand-in for the host platform, which is not available here: the site module's factory of layout blocks. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.easysite.dao.domain.impl.BlockImpl;
import com.galtefen.vdoc.sdk.interfaces.IBlock;

public class BlocksFactory {

	public IBlock newListBlock() {
		return new BlockImpl("sys.layouts.list");
	}

	public IBlock newColumnsBlock() {
		return new BlockImpl("sys.layouts.columns");
	}

	public IBlock newRowsBlock() {
		return new BlockImpl("sys.layouts.rows");
	}

	public IBlock newTableBlock() {
		return new BlockImpl("sys.layouts.table");
	}

	public IBlock newSimpleBlock() {
		return new BlockImpl("sys.layouts.simple");
	}
}
