/*
 * Declares a module contract of init, listing the items under a library, idi and type, and
 * release.
 */
package com.wellavan.document;

import java.util.List;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;

public interface IWellavanDocumentModule {

	void init();

	List<ExtendedWellavanDocumentItem> getWellavanDocumentItemsByParent(String libraryId, String idi, String type);

	void release();

}
