/*
 * Inherits its import behaviour unchanged from ImportTablesExtension; the class itself declares
 * only a private logger.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.sdk.commons.packaging.ImportTablesExtension;

public class ImportDirectoryExtendedTablesExtension extends ImportTablesExtension {

	private static final Logger	LOG	= Logger.getLogger(ImportDirectoryExtendedTablesExtension.class);

}
