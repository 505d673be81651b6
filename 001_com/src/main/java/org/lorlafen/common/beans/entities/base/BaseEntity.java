/*
 * Base for entities whose values live in a per-instance PropertyStorage rather than in separate
 * fields.
 */
package org.lorlafen.common.beans.entities.base;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.commons.properties.PropertyStorage;

public class BaseEntity {

    private static final Logger LOG = Logger.getLogger(BaseEntity.class);

    protected final PropertyStorage storage = new PropertyStorage();

}
