/*
 * Inherits all of its import behaviour from ImportPropertiesExtension and declares only a private
 * logger of its own.
 */
package com.jallera.kit.packaging;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.sdk.commons.packaging.ImportPropertiesExtension;

public class ImportDirectoryExtendedAttributesExtension extends ImportPropertiesExtension {

	private static final Logger	LOG	= Logger.getLogger(ImportDirectoryExtendedAttributesExtension.class);

}
