/*
 * Extends the standard attachment list view so that, when enabled, each attachment line shows its
 * name as a heading link with a thumbnail tooltip. getObjects loads the attachments through the
 * parent and then runs internalInit, which sets the shared overrideFetchLine flag and baseUrl from
 * the global workflow configuration or from the owning catalog's configuration. fetchLine reads
 * those two fields for every line, and when the flag is off it returns the parent's line
 * untouched. When a file has no office link yet, fetchLine queues a background thumbnail event for
 * it instead of drawing a thumbnail.
 */
package com.jallera.kit.ui.providers.views;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.views.FileViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.CtlTooltip;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.structs.OfficeLink;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.OfficeLinksUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomFileViewProvider extends FileViewProvider
{
    /**
     * Prefix shared by the behavior configuration keys; the preview key read in internalInit is
     * this prefix followed by attachments.display.preview.
     */
    public static final String BEHAVIOR_PREFIX = "vdoc.kit.behaviors.";

    /**
     * Column that receives the container holding the thumbnail tooltip and the linked heading.
     */
    public static final String COLUMN_THUMBNAIL = "thumbnail";

    private static final Logger LOG = Logger.getLogger(CustomFileViewProvider.class);

    /**
     * Base URL of the current request without a trailing slash, to which attachment URIs are
     * appended to build links; it stays empty until internalInit finds a catalog.
     */
    protected String baseUrl = "";

    /**
     * Turns on the thumbnail rendering in fetchLine; internalInit only ever sets it to true, so
     * once set it stays set for this provider.
     */
    protected boolean overrideFetchLine = false;

    public CustomFileViewProvider(INavigateContext context, CtlAbstractView view)
    {
        super(context, view);
    }

    /**
     * Resolves the scope name and catalog of the document that owns the attachment field, then
     * decides whether previews are on; does nothing unless the field, its document and its
     * resource all exist.
     */
    protected void internalInit()
    {
        // récupération du workflow associé au fichier joint.
        if ((fileInputComponent != null)
                && (fileInputComponent.getField() != null)
                && (fileInputComponent.getField().getDocument() != null)
                && (fileInputComponent.getField().getDocument().getResource() != null))
        {
            IWorkflowModule workflowModule = null;
            // The module is obtained inside the try so the finally block releases it even when a
            // lookup below throws; it may still be null there if getWorkflowModule itself fails.
            try
            {
                workflowModule = Modules.getWorkflowModule();
                IResource resource = fileInputComponent.getField().getDocument().getResource();
                ICatalog catalogScopeProtocolSupport = null;

                IProtocolSupport scopeProtocolSupport = null;

                String scopeName = "";
                // For a workflow instance the scope is its workflow, and for any other resource it
                // is the resource definition; either may be absent, which leaves the catalog null
                // and skips the rest.
                if (resource instanceof IWorkflowInstance)
                {
                    scopeProtocolSupport = ((IWorkflowInstance) resource).getWorkflow();
                    if (scopeProtocolSupport != null)
                    {
                        scopeName = ((IWorkflow) scopeProtocolSupport).getName();
                        catalogScopeProtocolSupport = ((IWorkflow) scopeProtocolSupport).getCatalog();
                    }
                }
                else
                {
                    IResourceDefinition definition = resource.getDefinition();
                    if (definition != null)
                    {
                        scopeName = ((ResourceDefinition) definition).getName();
                        catalogScopeProtocolSupport = ((ResourceDefinition) definition).getCatalog();
                    }
                }

                if (catalogScopeProtocolSupport != null)
                {
                    String globalCustomAttachmentDisplayKey = BEHAVIOR_PREFIX + "attachments.display.preview";
                    // Global switch: only the value true, in any case, enables previews; the
                    // default false and any other value leave the flag unchanged.
                    String customAttachmentDisplayValue =
                            workflowModule.getConfiguration().getStringProperty(globalCustomAttachmentDisplayKey, "false");

                    // on vérifie la valeur de la propriété au niveau global
                    if (StringUtils.isNotEmpty(customAttachmentDisplayValue))
                    {
                        if (StringUtils.equalsIgnoreCase(customAttachmentDisplayValue, "true"))
                        {
                            overrideFetchLine = true;
                        }
                    }

                    if (!overrideFetchLine)
                    {
                        // on vérifie la valeur de la propriété au niveau
                        // catalogue
                        String customAttachmentDisplayKey = BEHAVIOR_PREFIX + "attachments.display.preview";
                        // Per-catalog setting holding a semicolon-separated list of scope names,
                        // for example Invoice;Contract enables previews when the scope name is
                        // Invoice. An empty value splits into a single empty string, which matches
                        // only an empty scope name.
                        String resourceDefinitionValues =
                                ConfigurationUtils.getStringUserProperty(catalogScopeProtocolSupport.getConfiguration(),
                                        customAttachmentDisplayKey, "");
                        List<String> resourceDefinitionNames =
                                Arrays.asList(resourceDefinitionValues.split(";"));
                        if (CollectionUtils.isNotEmpty(resourceDefinitionNames))
                        {
                            if (resourceDefinitionNames.contains(scopeName))
                            {
                                overrideFetchLine = true;
                            }
                        }
                    }
                    baseUrl = Navigator.getNavigator().getRootNavigator().getExecutionContext().getRequest().getBaseUrl();
                    if (StringUtils.isNotEmpty(baseUrl) && baseUrl.endsWith("/"))
                    {
                        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    }
                }

            }
            finally
            {
                // Runs whether or not the lookups above succeeded.
                Modules.releaseModule(workflowModule);
            }
        }
    }

    @Override
    public Collection<IAttachment> getObjects()
    {
        // The parent loads the attachments first; internalInit then refreshes the flag and base
        // URL that fetchLine uses for each returned attachment.
        Collection<IAttachment> attachments = super.getObjects();

        internalInit();

        return attachments;
    }

    @Override
    public ViewModelItem fetchLine(IAttachment attachment)
    {
        // The parent's line is the starting point, and when previews are off it is returned as is.
        ViewModelItem viewModelItem = super.fetchLine(attachment);

        if (!overrideFetchLine)
        {
            return viewModelItem;
        }
        CtlContainer container = new CtlContainer();
        OfficeLink officeLink = null;
        // An attachment without an id gets no link lookup, so its line keeps the parent's values.
        if (attachment.getId() != null)
        {
            officeLink = OfficeLinksUtils.getLinkByFile(attachment, null);
            if (officeLink == null)
            {
                // Before queuing anything, checks for events already pending for this attachment
                // under either trigger, so a thumbnail is requested only once while one is still
                // queued.
                Collection<QueueEvent> queueEvents =
                        VDocManagers.getEngineManager().getEnqueuedEventsByObjectUriAndTrigger(attachment.getProtocolURI(),
                                "com.galtefen.fc.file.domain.DBFile");

                if (CollectionUtils.isEmpty(queueEvents))
                {
                    queueEvents =
                            VDocManagers.getEngineManager().getEnqueuedEventsByObjectUriAndTrigger(attachment.getProtocolURI(),
                                    "attachmentThumbnailBackground");
                    if (CollectionUtils.isEmpty(queueEvents))
                    {
                        // No pending event exists, so a fireCreateThumbnail event is raised on the
                        // attachmentThumbnailBackground trigger using the root navigator's
                        // context.
                        queueEvents =
                                VDocServices.getTriggerService().triggerEvent(Navigator.getNavigator().getRootNavigator().getContext(), "attachmentThumbnailBackground", "fireCreateThumbnail", true, 0);
                        for (QueueEvent queueEvent : queueEvents)
                        {
                            // Each returned event is tagged with the attachment's protocol URI and
                            // saved, which is what lets the lookup above find it on the next
                            // render.
                            queueEvent.setObjectUri(attachment.getProtocolURI());
                            queueEvent.save();
                        }
                    }
                }
            }

        }

        // A missing link, or a link without a thumbnail attachment, leaves the line as the parent
        // built it.
        if (officeLink != null)
        {
            IAttachment thumbnail = officeLink.getThumbnailAttachment();
            if (thumbnail != null)
            {
                // The plain name value is cleared because the heading link built below shows the
                // name instead.
                viewModelItem.setValue("name", null);

                CtlTooltip blockTooltip = new CtlTooltip();

                CtlImage imgToolTip =
                        new CtlImage(thumbnail.getURI());
                blockTooltip.addWidget(imgToolTip);
                container.add(blockTooltip);

                // The link target is the base URL joined to the attachment's URI, with the
                // attachment name passed as both constructor arguments.
                String url = baseUrl + attachment.getURI();
                CtlHyperLink hyperLink =
                        new CtlHyperLink(attachment.getName(), attachment.getName());
                hyperLink.setUrl(url);
                CtlHtmlTag htmlTag = new CtlHtmlTag("h4", hyperLink);
                // Each attribute of the tooltip's container is copied onto the h4 tag through raw
                // types; values are cast to String, so a non-string value would throw
                // ClassCastException.
                Map attributes = blockTooltip.getContainerAttributes();
                Iterator iterAttributes = attributes.keySet().iterator();
                while (iterAttributes.hasNext())
                {
                    String attributeName = (String) iterAttributes.next();
                    htmlTag.addAttribute(attributeName, (String) attributes.get(attributeName));
                }
                container.add(htmlTag);

                // The thumbnail column holds the tooltip followed by the heading.
                viewModelItem.setValue(COLUMN_THUMBNAIL, container);
            }
        }

        return viewModelItem;
    }
}
