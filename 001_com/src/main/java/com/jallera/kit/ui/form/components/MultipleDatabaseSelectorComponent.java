package com.jallera.kit.ui.form.components;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.MapUtils;
import com.jallera.kit.ui.form.components.base.BaseDatabaseSelectorComponent;
import com.jallera.kit.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This component allows to display a view of {@link IResource} object types.<br />
 * The configuration is equal and inherits from {@link BaseDatabaseSelectorComponent}.
 * 
 */
public class MultipleDatabaseSelectorComponent extends BaseDatabaseSelectorComponent {

    private static final Logger LOG = Logger.getLogger(MultipleDatabaseSelectorComponent.class);

    // ---------------
    // Attributes
    // ---------------

    /**
     * Local cache.
     */
    private List<IResource> cacheResources = new ArrayList<IResource>();

    // ---------------
    // Overrided methods
    // ---------------

    /**
     * Initializes relatively to the view screen.
     */
    @Override
    protected void initAdditionalParameters() {
        // Marks the selector as multi-valued before the base class reads its parameters, so the
        // stored value is a collection of resources, as updateControl and updateValue expect.
        addParameter("multiple", "true");
        super.initAdditionalParameters();
    }

    /**
     * Updates the control.
     */
    @SuppressWarnings("unchecked")
    public void updateControl() {
        // The field stores the selection as a byte array. It is turned back into resources and
        // merged with the local cache, so resources seen before keep the same instance.
        setValue(convertToResources((byte[]) aggregate.getAbstractField().getValue()));
    }

    /**
     * Updates the storage object.
     */
    public void updateValue() {
        // Inverse of updateControl: the selected collection is turned into bytes before it is
        // stored in the field.
        aggregate.getAbstractField().setValue(convertToBytes((Collection<IResource>) getValue()));
    }

    /**
     * Converts the resource from bytes to {@link Collection} of {@link IResource}.
     * 
     * @param byteValues
     *            {@link IResource}, as byte
     * @return {@link Collection} of {@link IResource}
     */
    public Collection<IResource> convertToResources(byte[] byteValues) {
        Collection<IResource> currentResources = ConverterUtils.toResources(byteValues);
        return mergeResources(currentResources);
    }

    /**
     * Converts the object to a byte array.
     * 
     * @param genericResource
     *            {@link IResource} object
     * @return object as byte array
     */
    public byte[] convertToBytes(Collection<IResource> genericResource) {
        return ConverterUtils.toBytes(genericResource);
    }

    /**
     * Merges the resources. Changes the references in the whole form by caching and fetching again.
     * 
     * @param resources
     *            {@link Collection} of {@link IResource} to merge
     * @return {@link Collection} of resources
     */
    private Collection<IResource> mergeResources(Collection<IResource> resources) {
        // A null or empty input is returned as it is, and the cache is not touched.
        if (CollectionUtils.isNotEmpty(resources)) {
            Collection<IResource> resourcesToAdd = new ArrayList<IResource>();
            for (Iterator iter = resources.iterator(); iter.hasNext();) {
                IResource resource = (IResource) iter.next();
                if (CollectionUtils.isNotEmpty(cacheResources)) {
                    boolean isResourceInCache = false;
                    for (IResource cacheResource : cacheResources) {
                        if (isEquals(resource, cacheResource)) {
                            // A resource equal to a cached one is swapped for the cached instance.
                            // Example: input [A, B] with B' equal to B in the cache gives [A, B'],
                            // so cached matches end up after the new resources.
                            iter.remove();
                            resourcesToAdd.add(cacheResource);
                            isResourceInCache = true;
                        }
                    }
                    if (!isResourceInCache) {
                        // The first time a resource is seen, it is cached so later conversions
                        // reuse this instance.
                        cacheResources.add(resource);
                    }
                } else {
                    cacheResources.add(resource);
                }
            }
            // Cached instances are appended only after the loop, because adding to the collection
            // while iterating over it would invalidate the iterator.
            if (CollectionUtils.isNotEmpty(resourcesToAdd)) {
                for (IResource resourceToAdd : resourcesToAdd) {
                    resources.add(resourceToAdd);
                }
            }
        }
        // The input collection is modified in place and returned.
        return resources;
    }

    /**
     * Checks if a {@link IResource} is equal to another.
     * 
     * @param resource1
     * @param resource2
     * @return <code>true</code> if the object are equal
     */
    @SuppressWarnings("unchecked")
    private boolean isEquals(final IResource resource1, final IResource resource2) {
        // Two GenericResources are equal when their maps hold the same keys with equal values. Any
        // other pair falls back to ObjectUtils.equals.
        if (resource1 instanceof GenericResource && resource2 instanceof GenericResource) {

            final Map<String, Object> resource1Map = MapUtils.cast(((GenericResource) resource1).toMap(), String.class, Object.class);
            final Map<String, Object> resource2Map = MapUtils.cast(((GenericResource) resource2).toMap(), String.class, Object.class);
            // With equal sizes, checking that every key of the first map exists in the second with
            // an equal value is enough to prove the maps are equal.
            if (resource1Map.size() == resource2Map.size()) {
                for (String key1 : resource1Map.keySet()) {
                    final Object value1 = resource1Map.get(key1);
                    if (resource2Map.containsKey(key1)) {
                        final Object value2 = resource2Map.get(key1);
                        if (!ObjectUtils.equals(value1, value2)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return ObjectUtils.equals(resource1, resource2);
        }
    }
}
