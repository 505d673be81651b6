/* Stand-in for the host platform, which is not available here: the library module's object of a data store (a document library). */
package com.galtefen.webdrive.om;

public abstract class DataStore {

	/** The data store's id. */
	public abstract Object getId();
}
