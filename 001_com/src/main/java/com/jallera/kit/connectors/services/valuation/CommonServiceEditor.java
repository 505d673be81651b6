package com.jallera.kit.connectors.services.valuation;

import com.galtefen.vdoc.connectors.aspose.editors.AsposeServiceConnectorEditor;

/**
 * Manipulations communes aux services de production de documents.
 */
public class CommonServiceEditor extends AsposeServiceConnectorEditor {

    /** CST */
    public static final String ACCEPT_ALL_REVISIONS_FIELD = "acceptAllRevisions";
    /**
     * Setting ids for accepting revisions and clearing comments, shared by the document production
     * editors.
     */
    public static final String CLEAR_COMMENTS_FIELD = "clearComments";

}
