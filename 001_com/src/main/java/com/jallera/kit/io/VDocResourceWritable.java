/*
 * Supplies the cell values of one resource's row by dispatching on each field's type name and,
 * within a field, on the header name. The fields and the shared writer come from ExcelWriter.
 * Scalar and single-reference values are read from the resource and turned into URIs, logins,
 * names or labels, while collections become one semicolon-terminated string. For linked resource
 * and linked workflow instance collections, computing the value also appends one child writable
 * per element to the same writer. Attachment collections are written out as files when an output
 * folder is set.
 */
package com.jallera.kit.io;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

public class VDocResourceWritable implements ExcelWritable {
	private static final Logger LOG = Logger.getLogger(VDocResourceWritable.class);

	/**
	 * Passed on to the child writables created for linked elements.
	 */
	protected ExcelExportWriterConfiguration configuration;
	
    private ExportWriter<ExcelWritable> writer;
    /**
     * When null, attachments are exported as protocol URIs; otherwise they are saved as files
     * beneath this folder.
     */
    private String outputFolder = null;
    private IResource resource = null;
    private Set<Field> fields = null;
    
    private long index = 0;

    public VDocResourceWritable(ExcelExportWriterConfiguration configuration, ExportWriter<ExcelWritable> writer, String outputFolder, IResource resource, Set<Field> fields) {
        this.configuration = configuration;
        this.writer = writer;
        this.outputFolder = outputFolder;
        this.resource = resource;
        this.fields = fields;
    }

    /**
     * Returns no sheet name; ExcelWriter's default configuration registers VDocResource for this
     * class instead.
     */
    @Override
    public String getWritingSheetName() {
        return null;
    }

    @Override
    public Set<Field> getFields() {
        return this.fields;
    }

    /**
     * Specific type names are tested before the generic contains("_COLLECTION") test, because
     * LINKED_RESOURCE_COLLECTION and LINKED_WORKFLOW_INSTANCE_COLLECTION also contain that suffix;
     * reordering would send them down the generic path. Branches that return nothing fall through
     * to the raw property value at the end. Examples are a non-null PERIOD with an unknown header
     * and an INDEX header other than current.
     */
    @Override
    public Object getValue(Field field, Header header) {
        if (field.getType().equals("INDEX")) {
            if (header.getName().equals("current")) {
                // The row index is the resource's numeric id.
                return this.resource.getId().toLong();
            }
        } else if (field.getType().equals("RESOURCE_DEFINITION")) {
            if (field.getName().equals("sys_definition") && header.getName().equals("uri")) {
                // A workflow instance reports its workflow's URI and a storage resource its
                // definition's URI; any other resource gets null.
                if (this.resource instanceof IWorkflowInstance) {
                    return ((IWorkflowInstance) this.resource).getWorkflow().getProtocolURI(true);
                } else if (this.resource instanceof IStorageResource) {
                    return this.resource.getDefinition().getProtocolURI(true);
                }   
            }
            return null;
        } else if (field.getType().equals("RESOURCE")) {
            if (field.getName().equals("sys_resource") && header.getName().equals("uri")) {
                return this.resource.getProtocolURI(true);
            }   
            return null;
        } else if (field.getType().equals("STRING")) {
            // A uri header means the stored value is an IProtocolSupport. If that value is null,
            // the code goes on to read it as a string, which also yields null.
            if (header.getName().equals("uri")) {
                IProtocolSupport protocolSupport = (IProtocolSupport) this.resource.getValue(field.getName());
                if (protocolSupport != null) {
                    return protocolSupport.getProtocolURI(true);
                }
            }
            String stringValue = (String) this.resource.getValue(field.getName());
            // A string that is itself a protocol URI is looked up through the portal module and
            // rewritten with getProtocolURI(true). If no element is found, the original string is
            // kept. A module failure is rethrown as an unchecked SDKException.
            if (StringUtils.isNotEmpty(stringValue) && stringValue.startsWith("uri://")) {
                try {
                    IProtocolSupport protocolSupport = (IProtocolSupport)Modules.getPortalModule().getElementByProtocolURI(stringValue);
                    if (protocolSupport == null) {
                        return stringValue;
                    } else {
                        return protocolSupport.getProtocolURI(true);
                    }
                } catch (ModuleException e) {
                    throw new SDKException(e);
                }
            }
            return stringValue;
        } else if (field.getType().equals("PERIOD")) {
            Period period = (Period)this.resource.getValue(field.getName());
            // A missing period gives an empty value for both the start and end headers.
            if (period == null) {
                return null;
            } else if (header.getName().equals("startDate")) {
                return period.getStartDate();
            } else if (header.getName().equals("endDate")) {
                return period.getEndDate();
            }
        } else if (field.getType().equals("EXTERNAL_ELEMENT")) {
            ExternalElement externalElement = (ExternalElement)this.resource.getValue(field.getName());
            if (externalElement == null) {
                return null;
            } else if (header.getName().equals("key")) {
                return externalElement.getKey();
            } else if (header.getName().equals("label")) {
                return externalElement.getLabel();
            } else if (header.getName().equals("type")) {
                return externalElement.getType();
            }
        } else if (field.getType().equals("EXTERNAL_ELEMENT_COLLECTION")) {
            // Each element becomes key|label|type followed by a semicolon, so two elements give
            // "k1|L1|t1;k2|L2|t2;".
            Collection<ExternalElement> externalElements = CollectionUtils.cast(this.resource.getValue(field.getName()), ExternalElement.class);
            StringBuilder uRIsBuilder = new StringBuilder();
            for (ExternalElement externalElement : externalElements) {
                uRIsBuilder.append(externalElement.getKey());
                uRIsBuilder.append("|");
                uRIsBuilder.append(externalElement.getLabel());
                uRIsBuilder.append("|");
                uRIsBuilder.append(externalElement.getType());
                uRIsBuilder.append(";");
            }
            return uRIsBuilder.toString();
        } else if (field.getType().equals("I18N")) {
            IDynamicLocalizationsWrapper i18nValue = (IDynamicLocalizationsWrapper)this.resource.getValue(field.getName());
            if (i18nValue != null) {
                // The header name is a language code added by ExcelWriter from the catalog, so
                // each language column gets the label in that language.
                return i18nValue.getLabel(header.getName());
            }
        } else if (field.getType().equals("USER")) {
            IUser user = (IUser)this.resource.getValue(field.getName());
            if (user != null) {
                if (header.getName().equals("login")) {
                    return user.getLogin();
                } else if (header.getName().equals("uri")) {
                    return user.getProtocolURI(true);
                }
            }
            return null;
        } else if (field.getType().equals("ORGANIZATION")) {
            IOrganization organization = (IOrganization)this.resource.getValue(field.getName());
            if (organization != null) {
                if (header.getName().equals("uri")) {
                    return organization.getProtocolURI(true);
                } else if (header.getName().equals("name")) {
                    return organization.getName();
                } else if (header.getName().equals("label")) {
                    return organization.getLabel();
                }
            }
            return null;
        } else if (field.getType().equals("LOCALIZATION")) {
            ILocalization localization = (ILocalization)this.resource.getValue(field.getName());
            if (localization != null) {
                if (header.getName().equals("uri")) {
                    return localization.getProtocolURI(true);
                } else if (header.getName().equals("name")) {
                    return localization.getName();
                } else if (header.getName().equals("label")) {
                    return localization.getLabel();
                }
            }
            return null;
        } else if (field.getType().equals("GROUP")) {
            IGroup group = (IGroup)this.resource.getValue(field.getName());
            if (group != null) {
                if (header.getName().equals("uri")) {
                    return group.getProtocolURI(true);
                } else if (header.getName().equals("name")) {
                    return group.getName();
                } else if (header.getName().equals("label")) {
                    return group.getLabel();
                }
            }
            return null;
        } else if (field.getType().equals("WORKFLOW_INSTANCE") || field.getType().equals("STORAGE_RESOURCE")) {
            IResource resource = (IResource)this.resource.getValue(field.getName());
            if (resource != null && header.getName().equals("uri")) {
                return resource.getProtocolURI(true);
            }
            return null;
        } else if(field.getType().contains("LINKED_RESOURCE_COLLECTION")) {
            Collection<Object> values = (Collection<Object>)this.resource.getValue(field.getName());
            if (values != null) {
                StringBuilder uRIsBuilder = new StringBuilder();
                for (Object value : values) {
                    if (value instanceof ILinkedResource) {
                        ILinkedResource linkedResource = (ILinkedResource)value;
                        // The element's parent instance is passed along with it; the sheet name
                        // argument is null and is set on the next line.
                        LinkedResourceWritable writable = new LinkedResourceWritable(this.configuration, this.writer, this.outputFolder, linkedResource.getParentInstance(), linkedResource, null);
                        writable.setWritingSheetName(field.getName());
                        try {
                            this.writer.append(writable);
                        } catch (ExportWriterException e) {
                            throw new SDKException(e);
                        }
                        if (header.getName().equals("uri")) {
                            uRIsBuilder.append(linkedResource.getProtocolURI(true));
                        }
                    }
                    // A separator is added for every element, even one that is not an
                    // ILinkedResource or when the header is not uri, so every element keeps a
                    // position. Two linked resources give "uriA;uriB;".
                    uRIsBuilder.append(";");
                }
                return uRIsBuilder.toString();
            }
        } else if(field.getType().contains("LINKED_WORKFLOW_INSTANCE_COLLECTION")) {
            Collection<Object> values = (Collection<Object>)this.resource.getValue(field.getName());
            if (values != null) {
                StringBuilder uRIsBuilder = new StringBuilder();
                for (Object value : values) {
                    if (value instanceof IWorkflowInstance) {
                        IWorkflowInstance linkedWorkflowInstance = (IWorkflowInstance)value;
                        WorkflowInstanceWritable writable = new WorkflowInstanceWritable(this.configuration, this.writer, this.outputFolder, linkedWorkflowInstance.getParentInstance(), linkedWorkflowInstance, null);
                        writable.setWritingSheetName(field.getName());
                        try {
                            this.writer.append(writable);
                        } catch (ExportWriterException e) {
                            throw new SDKException(e);
                        }
                        if (header.getName().equals("uri")) {
                            uRIsBuilder.append(linkedWorkflowInstance.getProtocolURI(true));
                        }
                    }
                    uRIsBuilder.append(";");
                }
                return uRIsBuilder.toString();
            }
        } else if(field.getType().contains("_COLLECTION")) {
            Collection<Object> values = (Collection<Object>)this.resource.getValue(field.getName());
            if (values != null) {
                StringBuilder uRIsBuilder = new StringBuilder();
                for (Object value : values) {
                    if (value instanceof IUser) {
                        uRIsBuilder.append(((IUser)value).getLogin());
                    } else if (value instanceof IOrganization) {
                        uRIsBuilder.append(((IOrganization)value).getProtocolURI(true));
                    } else if (value instanceof ILocalization) {
                        uRIsBuilder.append(((ILocalization)value).getProtocolURI(true));
                    } else if (value instanceof IGroup) {
                        uRIsBuilder.append(((IGroup)value).getProtocolURI(true));
                    } else if (value instanceof IResource) {
                        uRIsBuilder.append(((IResource)value).getProtocolURI(true));
                    } else if(value instanceof IAttachment) {
                        // Without an output folder the cell holds only the attachment's URI and no
                        // file is written.
                        if (this.outputFolder == null) {
                            uRIsBuilder.append(((IAttachment)value).getProtocolURI(true));
                        } else {
                            IAttachment attachment = ((IAttachment)value);
                            // The relative path is definition name, resource name, field name and
                            // attachment name joined by the platform separator, for example
                            // Order/R1/Docs/a.pdf. The cell receives this path, and the file is
                            // written at the same path under the output folder.
                            String relativePath = this.resource.getDefinition().getName() + File.separator + this.resource.getName() + 
                                File.separator + field.getName();
                            
                            String attachmentRelativePath = relativePath + File.separator + attachment.getName();
                            
                            File outputFolder = new File(this.outputFolder + File.separator + relativePath);
                            File outputFile = new File(outputFolder.getAbsolutePath(), attachment.getName());
                            // A name that resolves outside the output folder is logged and
                            // skipped: no file is written, and the cell gets only the separator
                            // for that element.
                            if (!isInsideOutputFolder(outputFile)) {
                                LOG.error("Attachment path outside of the output folder: " + attachmentRelativePath);
                            } else {
                                uRIsBuilder.append(attachmentRelativePath);
                                File parentFolder = outputFile.getParentFile();
                                // Missing directories are created before the content is written to
                                // the file.
                                if (parentFolder != null && !parentFolder.exists()) {
                                    parentFolder.mkdirs();
                                }
                                attachment.getContent(outputFile);
                            }
                        }
                    } else if (value instanceof IProtocolSupport) {
                        uRIsBuilder.append(((IProtocolSupport)value).getProtocolURI(true));
                    } else {
                        uRIsBuilder.append(value);
                    }
                    uRIsBuilder.append(";");
                }
                return uRIsBuilder.toString();
            }
            return null;
        }
        // Final fallback: the raw property value, used for plain scalars such as LONG, DATE or
        // BOOLEAN and for branches above that returned nothing.
        return this.resource.getValue(field.getName());
    }

    /**
     * Compares canonical paths, so segments such as .. and symbolic links are resolved before the
     * check. Appending the separator to the base stops a sibling folder that shares its prefix
     * from matching: base /out does not accept /out2/a.pdf. An IOException from path resolution is
     * rethrown as SDKException.
     */
    private boolean isInsideOutputFolder(File file) {
        try {
            String base = new File(this.outputFolder + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            throw new SDKException(e);
        }
    }
}
