/* Stand-in for the host platform, which is not available here: a listener of the end of the host's transaction. */
package com.galtefen.vdoc.core.classes;

public abstract class TransactionListener {

	public abstract void beforeCompletion();

	/** After the transaction ended: committed or rolled back. */
	public abstract void afterCompletion(boolean committed);
}
