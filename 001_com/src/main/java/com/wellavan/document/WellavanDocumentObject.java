package com.wellavan.document;

import java.io.Serializable;

/**
 * Serializable base for document objects exposing a serializable id.
 */
public interface WellavanDocumentObject extends Serializable {

    /**
     * Gets the id.
     * 
     * @return The unique id of this object.
     */
    Serializable getId();

}
