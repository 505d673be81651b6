/* Stand-in for the host platform, which is not available here: a document that belongs to no stored resource. */
package com.galtefen.vdp.ui.core.document;

public class GenericDocument extends CoreDocument {
}
