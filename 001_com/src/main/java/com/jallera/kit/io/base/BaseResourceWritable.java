/*
 * Turns one platform resource into a row of a sheet export, and feeds related records back into
 * the same writer. getFields builds the column model once per object: three system fields, then
 * one field per property of the resource's definition, chosen by the property's type and element
 * type. getValue answers one field and header pair by reading the property from resource and
 * flattening it to a scalar or a ';'-terminated string. For linked resource and linked workflow
 * instance collections, getValue also appends a child writable to writer, whose sheet is named
 * after the field and whose parent tab is this object's sheet name. Subclasses supply the
 * definition URI, type and name hooks.
 */
package com.jallera.kit.io.base;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.kit.io.LinkedResourceWritable;
import com.jallera.kit.io.WorkflowInstanceWritable;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Subclasses fix which kind of record is written: the constructor's linkedResource becomes
 * resource, and the hooks feed the sys_definition columns and the attachment folder name.
 */
public abstract class BaseResourceWritable implements ExcelWritable {

    private static final Logger LOG = Logger.getLogger(BaseResourceWritable.class);

    protected ExcelExportWriterConfiguration configuration;
    /**
     * Every child writable created in getValue is handed this same writer, so children land in the
     * same export.
     */
    protected ExportWriter<ExcelWritable> writer;
    /**
     * When null, attachments are written as URIs instead of copied files.
     */
    protected String outputFolder;
    /**
     * Read only for the parent header of sys_index, as its id in long form.
     */
    protected IWorkflowInstance parentWorkflowInstance;
    /**
     * Every property column reads from this record by field name.
     */
    protected IResource resource;
    /**
     * The tab header writes this value, or a fixed default when it is null or empty.
     */
    protected String parentSheetName;
    /**
     * Null until setWritingSheetName is called; child writables created in getValue copy it as
     * their parent sheet name.
     */
    protected String writingSheetName;
    /**
     * Filled by the first getFields call and returned unchanged afterwards.
     */
    protected Set<Field> fields; // lazy evaluation
    private long index = 0;

    /**
     * Only stores its arguments: no field list is built and no sheet name is set here.
     */
    public BaseResourceWritable(ExcelExportWriterConfiguration configuration, ExportWriter<ExcelWritable> writer, String outputFolder, IWorkflowInstance parentWorkflowInstance,
                                IResource linkedResource, String parentSheetName) {
        this.configuration = configuration;
        this.writer = writer;
        this.outputFolder = outputFolder;
        this.parentWorkflowInstance = parentWorkflowInstance;
        this.resource = linkedResource;
        this.parentSheetName = parentSheetName;
    }

    public String getWritingSheetName() {
        return writingSheetName;
    }

    /**
     * Each property adds at most one Field, and its header names become the sub-columns; for
     * example, a property of type 6 yields a PERIOD field with startDate and endDate. Properties
     * whose type has no case are logged and get no column.
     */
    public Set<Field> getFields() {
        if (this.fields != null) {
            return this.fields;
        }
        // System fields come first and the set keeps insertion order, so sys_index, sys_definition
        // and sys_resource lead the row, followed by the properties in definition order.
        Set<Field> fields = getSystemFields();
        // The catalog is taken from the first I18N property that has one and is reused for later
        // ones, so every I18N field after that gets its language headers from the same catalog.
        Catalog catalog = null;
        List<String> languages = null;
        for (IProperty property : resource.getDefinition().getProperties()) {
            Field field;
            switch (property.getType()) {
                case 1: // single element, dispatched on its element type
                    switch (property.getElementType()) {
                        case 2:
                            // User values are split into uri and login columns, which match the
                            // USER branch of getValue.
                            field = new Field(property.getName(), "USER");
                            field.addHeader(new Header(field, "uri"));
                            field.addHeader(new Header(field, "login"));
                            fields.add(field);
                            break;
                        case 3:
                            field = new Field(property.getName(), "GROUP");
                            field.addHeader(new Header(field, "uri"));
                            field.addHeader(new Header(field, "name"));
                            field.addHeader(new Header(field, "label"));
                            fields.add(field);
                            break;
                        case 4:
                            field = new Field(property.getName(), "LOCALIZATION");
                            field.addHeader(new Header(field, "uri"));
                            field.addHeader(new Header(field, "name"));
                            field.addHeader(new Header(field, "label"));
                            fields.add(field);
                            break;
                        case 5:
                            field = new Field(property.getName(), "ORGANIZATION");
                            field.addHeader(new Header(field, "uri"));
                            field.addHeader(new Header(field, "name"));
                            field.addHeader(new Header(field, "label"));
                            fields.add(field);
                            break;
                        case 6:
                            field = new Field(property.getName(), "STORAGE_RESOURCE");
                            field.addHeader(new Header(field, "uri"));
                            fields.add(field);
                            break;
                        case 7:
                            field = new Field(property.getName(), "WORKFLOW_INSTANCE");
                            field.addHeader(new Header(field, "uri"));
                            fields.add(field);
                            break;
                        case 8:
                            // One header is added per language code; a supported-languages setting
                            // of "fr,en" gives headers fr and en. When no catalog is found, the
                            // field has no headers.
                            field = new Field(property.getName(), "I18N");
                            if (catalog == null) {
                                // The cast expects the property object to be the concrete Property
                                // class.
                                catalog = ((Property) property).getCatalog();
                            }
                            if (catalog != null) {
                                languages = Arrays.asList(catalog.getConfigSupportedLanguages().split(","));
                                for (String language : languages) {
                                    field.addHeader(new Header(field, language));
                                }
                            }
                            fields.add(field);
                            break;
                        // Element types without a case here fall back to a LONG column that holds
                        // the raw value.
                        default:
                            field = new Field(property.getName(), "LONG");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                    }
                    break;
                case 2:
                    field = new Field(property.getName(), "FLOAT");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 3:
                    // Additional type 1 switches the single header to uri, which getValue resolves
                    // through the value's protocol URI; any other additional type writes the plain
                    // string.
                    if (property.getAdditionalType() == 1) {
                        field = new Field(property.getName(), "STRING");
                        field.addHeader(new Header(field, "uri"));
                        fields.add(field);
                    } else {
                        field = new Field(property.getName(), "STRING");
                        field.addHeader(new Header(field, ""));
                        fields.add(field);
                    }
                    break;
                case 4:
                    field = new Field(property.getName(), "DATE");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 6:
                    field = new Field(property.getName(), "PERIOD");
                    field.addHeader(new Header(field, "startDate"));
                    field.addHeader(new Header(field, "endDate"));
                    fields.add(field);
                    break;
                case 7:
                    field = new Field(property.getName(), "EXTERNAL_ELEMENT");
                    field.addHeader(new Header(field, "key"));
                    field.addHeader(new Header(field, "label"));
                    field.addHeader(new Header(field, "type"));
                    fields.add(field);
                    break;
                case 12:
                    field = new Field(property.getName(), "BOOLEAN");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 13:
                    field = new Field(property.getName(), "DOUBLE");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 14:
                    field = new Field(property.getName(), "INTEGER");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 15:
                    field = new Field(property.getName(), "EXTERNAL_ELEMENT_COLLECTION");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 16:
                    field = new Field(property.getName(), "BIG_DECIMAL");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 100: // element collection, dispatched on its element type
                    switch (property.getElementType()) {
                        case 1:
                            field = new Field(property.getName(), "ATTACHMENT_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        case 2:
                            field = new Field(property.getName(), "USER_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        case 3:
                            field = new Field(property.getName(), "GROUP_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        case 4:
                            field = new Field(property.getName(), "LOCALIZATION_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        case 5:
                            field = new Field(property.getName(), "ORGANIZATION_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        case 6:
                            field = new Field(property.getName(), "STORAGE_RESOURCE_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        // Element type 7 gets a column only when the additional type is 2;
                        // otherwise the property is dropped with no log entry.
                        case 7:
                            if (property.getAdditionalType() == 2) {
                                field = new Field(property.getName(), "LINKED_WORKFLOW_INSTANCE_COLLECTION");
                                field.addHeader(new Header(field, "uri"));
                                fields.add(field);
                            }
                            break;
                        default:
                            switch (property.getAdditionalType()) {
                                case 2:
                                    // Additional type 2 gets a column only when the property's
                                    // definition is a linked resource definition; otherwise it is
                                    // dropped with no log entry.
                                    if (property.getDefinition() instanceof ILinkedResourceDefinition) {
                                        field = new Field(property.getName(), "LINKED_RESOURCE_COLLECTION");
                                        field.addHeader(new Header(field, "uri"));
                                        fields.add(field);
                                    }
                                    break;
                                default:
                                    // Here the additional type is never 2, so only 1 selects the
                                    // uri header.
                                    if (property.getAdditionalType() == 1) {
                                        field = new Field(property.getName(), "STRING_COLLECTION");
                                        field.addHeader(new Header(field, "uri"));
                                        fields.add(field);
                                    } else {
                                        field = new Field(property.getName(), "STRING_COLLECTION");
                                        field.addHeader(new Header(field, ""));
                                        fields.add(field);
                                    }
                            }
                    }
                    break;
                default:
                    // The row simply lacks this property.
                    LOG.error("Unsupported type " + property.getName());
            }
        }
        // The cache is set only after the whole loop finishes, so an exception partway through
        // leaves fields null and the next call starts over.
        this.fields = fields;
        return fields;
    }

    /**
     * This method is protected and can be overridden; getFields appends property fields to
     * whatever set it returns, so that set must accept additions.
     */
    protected Set<Field> getSystemFields() {
        Set<Field> fields = new LinkedHashSet<Field>();
        Field field = new Field("sys_index", "INDEX");
        field.addHeader(new Header(field, "current"));
        field.addHeader(new Header(field, "parent"));
        field.addHeader(new Header(field, "tab"));
        fields.add(field);
        field = new Field("sys_definition", "RESOURCE_DEFINITION");
        field.addHeader(new Header(field, "uri"));
        field.addHeader(new Header(field, "childType"));
        fields.add(field);
        field = new Field("sys_resource", "RESOURCE");
        field.addHeader(new Header(field, "uri"));
        fields.add(field);
        return fields;
    }

    /**
     * Dispatches on the type string set by getFields, then on the header name. The if chain is
     * tested top to bottom, so exact type checks come before the contains checks further down.
     * Returns null, a scalar, or a ';'-terminated string; reading a linked collection also appends
     * child writables to writer.
     */
    @Nullable
    public Object getValue(Field field, Header header) {
        if (field.getType().equals("INDEX")) {
            if (header.getName().equals("current")) {
                // current and parent are both ids in long form: current for this record, parent
                // for parentWorkflowInstance.
                return resource.getId().toLong();
            } else if (header.getName().equals("parent")) {
                return parentWorkflowInstance.getId().toLong();
            } else if (header.getName().equals("tab")) {
                return StringUtils.isEmpty(parentSheetName) ? "VDocResource" : parentSheetName;
            }
        } else if (field.getType().equals("RESOURCE_DEFINITION")) {
            if (field.getName().equals("sys_definition") && header.getName().equals("uri")) {
                // sys_definition values come from the subclass hooks, so each kind of writable
                // fills them in its own way.
                return getLinkedResourceDefinitionProtocolURI();
            } else if (field.getName().equals("sys_definition") && header.getName().equals("childType")) {
                return getLinkedResourceType();
            } else {
                return null;
            }
        } else if (field.getType().equals("RESOURCE")) {
            if (field.getName().equals("sys_resource") && header.getName().equals("uri")) {
                return resource.getProtocolURI(true);
            }
            return null;
        } else if (field.getType().equals("STRING")) {
            // For the uri header the value is first read as an IProtocolSupport; when that is
            // null, the code goes on to read it as a plain string.
            if (header.getName().equals("uri")) {
                IProtocolSupport protocolSupport = (IProtocolSupport) resource.getValue(field.getName());
                if (protocolSupport != null) {
                    return protocolSupport.getProtocolURI(true);
                }
            }
            String stringValue = (String) resource.getValue(field.getName());
            if (StringUtils.isNotEmpty(stringValue) && stringValue.startsWith("uri://")) {
                try {
                    IProtocolSupport protocolSupport = Modules.getPortalModule().getElementByProtocolURI(stringValue);
                    if (protocolSupport == null) {
                        return stringValue;
                    } else {
                        return protocolSupport.getProtocolURI(true);
                    }
                } catch (ModuleException e) {
                    // getValue declares no checked exceptions, so the module failure is rethrown
                    // wrapped, which stops the read of this value.
                    throw new SDKException(e);
                }
            } else {
                return stringValue;
            }
        } else if (field.getType().equals("PERIOD")) {
            Period period = ((Period) resource.getValue(field.getName()));
            // A null period gives null for both headers, while an unknown header name on a present
            // period falls through to the raw value at the end.
            if (period == null) {
                return null;
            }
            if (header.getName().equals("startDate")) {
                return period.getStartDate();
            } else if (header.getName().equals("endDate")) {
                return period.getEndDate();
            }
        } else if (field.getType().equals("EXTERNAL_ELEMENT")) {
            ExternalElement externalElement = ((ExternalElement) resource.getValue(field.getName()));
            if (externalElement == null) {
                return null;
            }
            if (header.getName().equals("key")) {
                return externalElement.getKey();
            } else if (header.getName().equals("label")) {
                return externalElement.getLabel();
            } else if (header.getName().equals("type")) {
                return externalElement.getType();
            }
        } else if (field.getType().equals("EXTERNAL_ELEMENT_COLLECTION")) {
            // Each element is written as key|label|type followed by ';'; two elements give
            // "k1|L1|t1;k2|L2|t2;", with a trailing separator.
            Collection<ExternalElement> externalElements = CollectionUtils.cast(resource.getValue(field.getName()), ExternalElement.class);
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
            IDynamicLocalizationsWrapper i18nValue = (IDynamicLocalizationsWrapper) resource.getValue(field.getName());
            if (i18nValue != null) {
                // The header name is the language code set in getFields, so each language column
                // receives the label for that code; a null wrapper falls through to the raw value
                // at the end.
                return i18nValue.getLabel(header.getName());
            }
        } else if (field.getType().equals("USER")) {
            // This branch and the next three return null for a missing value or an unknown header,
            // so these columns never fall through to the raw value.
            IUser user = (IUser) resource.getValue(field.getName());
            if (user == null) {
                return null;
            }
            if (header.getName().equals("uri")) {
                return user.getProtocolURI(true);
            } else if (header.getName().equals("login")) {
                return user.getLogin();
            }
            return null;
        } else if (field.getType().equals("ORGANIZATION")) {
            IOrganization organization = (IOrganization) resource.getValue(field.getName());
            if (organization == null) {
                return null;
            }
            if (header.getName().equals("uri")) {
                return organization.getProtocolURI(true);
            } else if (header.getName().equals("name")) {
                return organization.getName();
            } else if (header.getName().equals("label")) {
                return organization.getLabel();
            }
            return null;
        } else if (field.getType().equals("LOCALIZATION")) {
            ILocalization localization = (ILocalization) resource.getValue(field.getName());
            if (localization == null) {
                return null;
            }
            if (header.getName().equals("uri")) {
                return localization.getProtocolURI(true);
            } else if (header.getName().equals("name")) {
                return localization.getName();
            } else if (header.getName().equals("label")) {
                return localization.getLabel();
            }
            return null;
        } else if (field.getType().equals("GROUP")) {
            IGroup group = (IGroup) resource.getValue(field.getName());
            if (group == null) {
                return null;
            }
            if (header.getName().equals("uri")) {
                return group.getProtocolURI(true);
            } else if (header.getName().equals("name")) {
                return group.getName();
            } else if (header.getName().equals("label")) {
                return group.getLabel();
            }
            return null;
        } else if (field.getType().equals("WORKFLOW_INSTANCE") || field.getType().equals("STORAGE_RESOURCE")) {
            // Both single sub-resource kinds fill only the uri header.
            IResource subResource = (IResource) resource.getValue(field.getName());
            if (subResource != null && header.getName().equals("uri")) {
                return subResource.getProtocolURI(true);
            }
            return null;
        } else if (field.getType().contains("LINKED_RESOURCE_COLLECTION")) {
            Collection<Object> values = (Collection<Object>) resource.getValue(field.getName());
            // A null collection leaves the branch without returning, so the raw value at the end
            // is returned instead.
            if (values != null) {
                StringBuilder uRIsBuilder = new StringBuilder();
                for (Object value : values) {
                    if (value instanceof ILinkedResource) {
                        ILinkedResource linkedResource = ((ILinkedResource) value);
                        // The child records this writable's sheet as its parent tab; if no sheet
                        // name has been set yet, the child sees null and falls back to the default
                        // tab name.
                        String parentSheetName = this.getWritingSheetName();
                        // Each linked resource becomes its own writable on a sheet named after the
                        // field, appended to the same writer. A new one is created and appended
                        // every time this branch runs for this field and header.
                        LinkedResourceWritable writable = new LinkedResourceWritable(configuration, writer, this.outputFolder, linkedResource.getParentInstance(), linkedResource, parentSheetName);
                        writable.setWritingSheetName(field.getName());
                        try {
                            writer.append(writable);
                        } catch (ExportWriterException e) {
                            throw new SDKException(e);
                        }
                        // Only the uri header adds the URI, but ';' follows every element,
                        // including ones that are not linked resources, so the slots line up with
                        // the collection.
                        if (header.getName().equals("uri")) {
                            uRIsBuilder.append(linkedResource.getProtocolURI(true));
                        }
                    }
                    uRIsBuilder.append(";");
                }
                return uRIsBuilder.toString();
            }
        } else if (field.getType().contains("LINKED_WORKFLOW_INSTANCE_COLLECTION")) {
            // This follows the same pattern as the branch above: each child is a
            // WorkflowInstanceWritable whose parent is the linked instance's own parent instance.
            Collection<Object> values = (Collection<Object>) resource.getValue(field.getName());
            if (values != null) {
                StringBuilder uRIsBuilder = new StringBuilder();
                for (Object value : values) {
                    if (value instanceof IWorkflowInstance) {
                        IWorkflowInstance linkedWorkflowInstance = ((IWorkflowInstance) value);
                        String parentSheetName = this.getWritingSheetName();
                        WorkflowInstanceWritable writable = new WorkflowInstanceWritable(configuration, writer, this.outputFolder, linkedWorkflowInstance.getParentInstance(),
                                linkedWorkflowInstance, parentSheetName);
                        writable.setWritingSheetName(field.getName());
                        try {
                            writer.append(writable);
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
        } else if (field.getType().contains("_COLLECTION")) {
            // The remaining collections, such as USER_COLLECTION, STRING_COLLECTION and
            // ATTACHMENT_COLLECTION, are flattened to one ';'-terminated string.
            Collection<Object> values = (Collection<Object>) resource.getValue(field.getName());
            if (values == null) {
                return null;
            }
            StringBuilder uRIsBuilder = new StringBuilder();
            // The instanceof checks run in order and the first match wins: users are written by
            // login, while organizations, localizations, groups and other resources use their
            // protocol URI.
            for (Object value : values) {
                if (value instanceof IUser) {
                    uRIsBuilder.append(((IUser) value).getLogin());
                } else if (value instanceof IOrganization) {
                    uRIsBuilder.append(((IOrganization) value).getProtocolURI(true));
                } else if (value instanceof ILocalization) {
                    uRIsBuilder.append(((ILocalization) value).getProtocolURI(true));
                } else if (value instanceof IGroup) {
                    uRIsBuilder.append(((IGroup) value).getProtocolURI(true));
                } else if (value instanceof IResource) {
                    uRIsBuilder.append(((IResource) value).getProtocolURI(true));
                } else if (value instanceof IAttachment) {
                    // Without an output folder, attachments are exported by URI only; with one,
                    // their content is copied to disk and the cell holds the relative path.
                    if (outputFolder == null) {
                        uRIsBuilder.append(((IAttachment) value).getProtocolURI(true));
                    } else { // attachment handling if we export a resource
                        IAttachment attachment = (IAttachment) value;
                        // The path is the definition name, then the record name from the subclass
                        // hook, then the field name, then the attachment name. For example,
                        // definition Order, record O-12, field docs and a.pdf give
                        // Order/O-12/docs/a.pdf under the output folder on a '/'-separated system.
                        String relativePath = resource.getDefinition().getName() + File.separator + getLinkedResourceName()
                                + File.separator + field.getName();
                        String attachmentRelativePath = relativePath + File.separator + attachment.getName();
                        File baseFolder = new File(this.outputFolder + File.separator);
                        // From here on, outputFolder names this local File, not the field of the
                        // same name, which is read as this.outputFolder.
                        File outputFolder = new File(this.outputFolder + File.separator + relativePath);
                        File outputFile = new File(outputFolder.getAbsolutePath(), attachment.getName());
                        // Both the folder and the file are checked, because any of the name parts
                        // may hold .. segments that lead outside the base after normalization.
                        // Such attachments are logged and not copied, and they leave an empty slot
                        // before the ';'.
                        if (!isInsideFolder(baseFolder, outputFolder) || !isInsideFolder(baseFolder, outputFile)) {
                            LOG.error("Attachment path outside of output folder: " + attachmentRelativePath);
                        } else {
                            uRIsBuilder.append(attachmentRelativePath);
                            // Directories are created only for attachments that pass the check,
                            // just before the content is written to outputFile.
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }
                            attachment.getContent(outputFile);
                        }
                    }
                } else if (value instanceof IProtocolSupport) {
                    // Other protocol-aware values are written only for the uri header; for any
                    // other header, only the ';' is added.
                    if (header.getName().equals("uri")) {
                        uRIsBuilder.append(((IProtocolSupport) value).getProtocolURI(true));
                    }
                } else {
                    // Anything else, such as a plain string, is appended in its string form.
                    uRIsBuilder.append(value);
                }
                uRIsBuilder.append(";");
            }
            return uRIsBuilder.toString();
        }
        // Types without their own branch (LONG, FLOAT, DATE, BOOLEAN, DOUBLE, INTEGER and
        // BIG_DECIMAL) return the raw property value, as do the branches above that end without
        // returning.
        return resource.getValue(field.getName());
    }

    private static boolean isInsideFolder(File baseFolder, File file) {
        // Both paths are made absolute and normalized before the comparison, and Path.startsWith
        // matches whole name elements, so /out/a counts as inside /out but /output does not.
        return file.getAbsoluteFile().toPath().normalize().startsWith(baseFolder.getAbsoluteFile().toPath().normalize());
    }

    /**
     * Names longer than 31 characters are cut to their first 31, so a 40-character field name
     * keeps characters 0 to 30; null or empty names are stored as given.
     */
    public void setWritingSheetName(String writingSheetName) {
        this.writingSheetName = writingSheetName;
        if (StringUtils.isNotEmpty(this.writingSheetName) && this.writingSheetName.length() > 31) {
            this.writingSheetName = this.writingSheetName.substring(0, 31);
        }
    }

    protected abstract String getLinkedResourceDefinitionName();

    /**
     * This value is written as the uri header of sys_definition.
     */
    protected abstract String getLinkedResourceDefinitionProtocolURI();

    /**
     * This value is written as the childType header of sys_definition.
     */
    protected abstract String getLinkedResourceType();

    /**
     * Used as the record's folder name in attachment paths; a name that leads out of the output
     * folder makes the inside-folder check reject the attachment.
     */
    protected abstract String getLinkedResourceName();

}
