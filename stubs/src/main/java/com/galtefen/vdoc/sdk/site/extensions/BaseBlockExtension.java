/* Stand-in for the host platform, which is not available here: base of the extensions of a site page's block: called as the block is built, before its template is written. */
package com.galtefen.vdoc.sdk.site.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IBlock;
import com.galtefen.vdoc.sdk.modules.ISiteModule;

public abstract class BaseBlockExtension {

	/** Prepares the block being built; the answer tells the site module how to go on. */
	public int onPrepareBlock(IBlock block) {
		return 0;
	}

	public ISiteModule getSiteModule() {
		return Modules.getSiteModule();
	}
}
