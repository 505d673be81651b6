/* Stand-in for the host platform, which is not available here: the host's transaction. */
package com.galtefen.vdoc.core.helpers;

import standin.Store;

public class TransactionHelper {

	public static void beginTransaction() {
		Store.get().beginTransaction();
	}

	public static void commitTransaction() {
		Store.get().commitTransaction();
	}

	public static void rollbackTransaction() {
		Store.get().rollbackTransaction();
	}
}
