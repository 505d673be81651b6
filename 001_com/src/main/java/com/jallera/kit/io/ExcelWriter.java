/*
 * Builds a streaming XLSX export of resources. The constructor turns a collection of property
 * descriptors into an ordered set of column fields, each with one or more headers, and creates an
 * export writer from the configuration. Each addLine call wraps one resource in a
 * VDocResourceWritable that shares that field set and the same writer, and that writable works out
 * the cell values. close must come last: it writes everything appended so far to the output stream
 * and then closes the writer.
 */
package com.jallera.kit.io;

import com.galtefen.vdoc.sdk.interfaces.ILinkedResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.engineering.imports.exports.api.factory.ExportWriterFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelFormat;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements AutoCloseable, so a try-with-resources block writes the workbook to the stream when
 * the block ends.
 */
public class ExcelWriter implements AutoCloseable {
    private static final Logger LOG = Logger.getLogger(ExcelWriter.class);

    /**
     * Base folder for attachment files. It stays null with the three-argument constructor, and
     * then attachments are exported as protocol URIs instead of files.
     */
    protected String outputFolder;
    /**
     * close writes to this stream; no code here closes the stream itself.
     */
    protected OutputStream outputStream;
    /**
     * Property descriptors, read by getFields during construction to build the column set.
     */
    protected Collection<IProperty> properties;
    protected Boolean headersLeftMode;
    
    /**
     * Created lazily by getConfiguration, which the constructor calls before it builds the writer,
     * so it is only null afterwards if setConfiguration is given null.
     */
    protected ExcelExportWriterConfiguration configuration;
    /**
     * One writer is shared with every writable created by addLine, including the child writables
     * that VDocResourceWritable appends for linked elements.
     */
    protected ExportWriter<ExcelWritable> writer;
    /**
     * Column layout shared by every row; getFields returns this cached set once it exists.
     */
    protected Set<Field> fields;

    /**
     * Leaves outputFolder null. The order matters: the writer needs the configuration, and
     * getFields must run while fields is still null so that it builds the set.
     */
    public ExcelWriter(OutputStream outputStream, Collection<IProperty> properties, Boolean headersLeftMode) {
        this.outputStream = outputStream;
        this.properties = properties;
        this.headersLeftMode = headersLeftMode;
        this.writer = ExportWriterFactory.createInstance(getConfiguration());
        this.fields = this.getFields();
    }
    
    /**
     * Same setup as the other constructor but keeps an output folder, which lets attachment
     * collections be saved as files beneath it, with their relative paths placed in the cells.
     */
    public ExcelWriter(String outputFolder, OutputStream outputStream, Collection<IProperty> properties, Boolean headersLeftMode) {
        this.outputFolder = outputFolder;
        this.outputStream = outputStream;
        this.properties = properties;
        this.headersLeftMode = headersLeftMode;
        this.writer = ExportWriterFactory.createInstance(getConfiguration());
        this.fields = this.getFields();
    }
    
    /**
     * Defaults to the streaming XLSX format and registers the sheet name VDocResource for
     * VDocResourceWritable, whose own getWritingSheetName returns null.
     */
    public ExcelExportWriterConfiguration getConfiguration() {
        if (this.configuration == null) {
            this.configuration = new ExcelExportWriterConfiguration();
            this.configuration.setFormat(ExcelFormat.STREAMING_XLSX);
            this.configuration.getSheetByType().put(VDocResourceWritable.class, "VDocResource");
        }
        return this.configuration;
    }
    
    /**
     * The writer is built in the constructor, so setting a configuration here does not rebuild it;
     * addLine passes the new object only to the writables it creates afterwards.
     */
    public void setConfiguration(ExcelExportWriterConfiguration configuration) {
        this.configuration = configuration;
    }
    
    /**
     * Maps each property's numeric type to a field with a type name and a header list; for types 1
     * and 100 the element type and additional type are also used. System fields come first and
     * insertion order is kept, so columns follow the properties' iteration order. Example: a
     * period property named P yields field P of type PERIOD with headers startDate and endDate, so
     * it fills two cells per row.
     */
    protected Set<Field> getFields() {
        // The constructor's call builds the set; later calls return it unchanged.
        if (this.fields != null) {
            return this.fields;
        }
        
        Set<Field> fields = this.getSystemFields(); 
        Field field;
                
        // The catalog is fetched from the first I18N property and reused for every later one.
        Catalog catalog = null;
        List<String> languages = null;
        
        // A property whose type matches no case is logged and gets no column. Some nested cases
        // also add nothing: element type 7 collections without additional type 2, and additional
        // type 2 collections whose definition is not an ILinkedResourceDefinition.
        for (IProperty property : this.properties) {
            switch(property.getType()) {
                case 3: // string
                    // Additional type 1 gives a uri header, which makes VDocResourceWritable read
                    // the value as an IProtocolSupport and output its protocol URI.
                    if(property.getAdditionalType() == 1) {
                        field = new Field(property.getName(), "STRING");
                        field.addHeader(new Header(field, "uri"));
                        fields.add(field);
                    } else {
                        field = new Field(property.getName(), "STRING");
                        field.addHeader(new Header(field, ""));
                        fields.add(field);
                    }
                    break;
                // An element type not matched below falls to the default and becomes a plain LONG
                // column with one unnamed header.
                case 1: // long, or a single element identified by its element type
                    switch(property.getElementType()) {
                        case 2: 
                            field = new Field(property.getName(), "USER");
                            field.addHeader(new Header(field, "login"));
                            field.addHeader(new Header(field, "uri"));
                            fields.add(field);
                            break;
                        case 3: 
                            field = new Field(property.getName(), "GROUP");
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
                        case 4: 
                            field = new Field(property.getName(), "LOCALIZATION");
                            field.addHeader(new Header(field, "uri"));
                            field.addHeader(new Header(field, "name"));
                            field.addHeader(new Header(field, "label"));
                            fields.add(field);
                            break;
                        case 7: 
                            field = new Field(property.getName(), "WORKFLOW_INSTANCE");
                            field.addHeader(new Header(field, "uri"));
                            fields.add(field);
                            break;
                        case 6: 
                            field = new Field(property.getName(), "STORAGE_RESOURCE");
                            field.addHeader(new Header(field, "uri"));
                            fields.add(field);
                            break;
                        case 8:
                            field = new Field(property.getName(), "I18N");
            
                            if (catalog == null) {
                                // Requires the property to be the concrete Property class; any
                                // other implementation fails here with a ClassCastException.
                                catalog = ((Property)property).getCatalog();
                            }
                            // Each language in the comma-separated catalog setting becomes one
                            // header, for example "fr,en" gives headers fr and en. The cell value
                            // is then the label in that language. Without a catalog the field is
                            // still added, but with no headers.
                            if (catalog != null) {
                                languages = Arrays.asList(catalog.getConfigSupportedLanguages().split(","));
                                for(String language : languages) {
                                    field.addHeader(new Header(field, language));
                                }
                            }
                            fields.add(field);
                            break;
                        default:
                            field = new Field(property.getName(), "LONG");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                    }
                    break;
                case 2: // float
                    field = new Field(property.getName(), "FLOAT");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 14: // integer
                    field = new Field(property.getName(), "INTEGER");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 13: // double
                    field = new Field(property.getName(), "DOUBLE");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 4: // date
                    field = new Field(property.getName(), "DATE");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 6: // period
                    field = new Field(property.getName(), "PERIOD");
                    field.addHeader(new Header(field, "startDate"));
                    field.addHeader(new Header(field, "endDate"));
                    fields.add(field);
                    break;
                case 12: // boolean
                    field = new Field(property.getName(), "BOOLEAN");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 7: // external element
                    field = new Field(property.getName(), "EXTERNAL_ELEMENT");
                    field.addHeader(new Header(field, "key"));
                    field.addHeader(new Header(field, "label"));
                    field.addHeader(new Header(field, "type"));
                    fields.add(field);
                    break;
                case 16: // big decimal
                    field = new Field(property.getName(), "BIG_DECIMAL");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                case 15: // external element collection
                    field = new Field(property.getName(), "EXTERNAL_ELEMENT_COLLECTION");
                    field.addHeader(new Header(field, ""));
                    fields.add(field);
                    break;
                // Most collection kinds get one unnamed header, so the whole collection becomes
                // one cell of semicolon-terminated values.
                case 100: // collection, identified by its element type
                    switch(property.getElementType()) {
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
                        case 7:
                            // Only additional type 2 yields a column; other element type 7
                            // collections are skipped without a log entry.
                            if(property.getAdditionalType() == 2) {
                                field = new Field(property.getName(), "LINKED_WORKFLOW_INSTANCE_COLLECTION");
                                field.addHeader(new Header(field, "uri"));
                                fields.add(field);
                            }
                            break; 
                        case 6:
                            field = new Field(property.getName(), "STORAGE_RESOURCE_COLLECTION");
                            field.addHeader(new Header(field, ""));
                            fields.add(field);
                            break;
                        default:
                            // Element types not listed above land here. Additional type 2 gives a
                            // linked resource collection only when the definition is an
                            // ILinkedResourceDefinition, and otherwise nothing; any other
                            // additional type gives a string collection.
                            switch(property.getAdditionalType()) {
                                case 2:
                                    if (property.getDefinition() instanceof ILinkedResourceDefinition) {
                                        field = new Field(property.getName(), "LINKED_RESOURCE_COLLECTION");
                                        field.addHeader(new Header(field, "uri"));
                                        fields.add(field);
                                    }
                                    break;
                                default:
                                    if(property.getAdditionalType() == 1) {
                                        field = new Field(property.getName(), "STRING_COLLECTION");
                                        field.addHeader(new Header(field, "uri"));
                                        fields.add(field);
                                    } else {
                                        field = new Field(property.getName(), "STRING_COLLECTION");
                                        field.addHeader(new Header(field, ""));
                                        fields.add(field);
                                    }
                                    break;
                            }
                            break; 
                    }
                    break;
                default:
                    // The error is logged, not thrown, so the export continues without this
                    // property.
                    LOG.error("Unsupported type " + property.getName());
            }
        }
        return fields;
    }

    /**
     * Three fixed leading columns in this order: row index, resource definition URI and resource
     * URI. VDocResourceWritable recognizes them by these type names and, for the last two, also by
     * these exact field names. A new set is returned on each call, and getFields adds the property
     * columns to it.
     */
    protected Set<Field> getSystemFields() {
        Set<Field> fields = new LinkedHashSet<Field>();
        Field field;
        
        // index
        field = new Field("sys_index", "INDEX");
        field.addHeader(new Header(field, "current"));
        fields.add(field);
        
        // definition
        field = new Field("sys_definition", "RESOURCE_DEFINITION");
        field.addHeader(new Header(field, "uri"));
        fields.add(field);
        
        // resource
        field = new Field("sys_resource", "RESOURCE");
        field.addHeader(new Header(field, "uri"));
        fields.add(field);
        
        return fields;
    }
    
    /**
     * Each resource becomes one row on the shared writer, and the fields set is passed by
     * reference, not copied. When getValue is called for these cells, it can append further
     * writables for linked elements to the same writer.
     */
    public void addLine(IResource resource) throws ExportWriterException {
        VDocResourceWritable vDocResourceWritable = new VDocResourceWritable(this.configuration, this.writer, outputFolder, resource, this.fields);
        this.writer.append(vDocResourceWritable);
    }

    /**
     * Writes all appended rows to outputStream, then closes the writer in finally, so it is closed
     * even if writing throws; the exception from writing still propagates.
     */
    @Override
    public void close() throws ExportWriterException {
        try {
            writer.write(outputStream);
        } finally {
            writer.close();
        }
    }
}
