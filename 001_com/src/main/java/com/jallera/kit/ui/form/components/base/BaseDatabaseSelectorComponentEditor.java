/*
 * Edits the settings of a database-backed selector field, whose query comes either from an SQL
 * order typed into the form or from a query-management storage resource picked from a pool.
 * onAfterLoad registers change listeners that show or hide entries (manageEntries,
 * manageQMSEntries) and rebuild the mapping components and column option lists from the current
 * query. generateScreen turns the query's columns into a selector XML descriptor, which
 * saveDocumentToTextField stores as text in the additionalParametersNodes field.
 * updateGlobalColumnInView, updateColumnTitle and updateHiddenColumns then reparse that text,
 * patch the first view element and store it again. The currentSqlOrder field holds the last query
 * seen, so generateScreen rebuilds only when the query changed or the stored XML is empty.
 */
package com.jallera.kit.ui.form.components.base;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.connector.ui.providers.mapping.QueryMappingProvider;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.document.fields.LightBoxField;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.ResourceDefinitionForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.jallera.kit.ui.providers.mappings.DatabaseInputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParameterTypesMappingProvider;
import com.jallera.kit.ui.providers.mappings.DatabaseOutputParametersMappingProvider;
import com.jallera.kit.ui.providers.mappings.TableCreationMappingProvider;
import com.jallera.kit.utils.QueryManagementUtils;
import com.jallera.kit.utils.SqlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Editor for DatabaseSelectorComponent
 * 
 */
public class BaseDatabaseSelectorComponentEditor extends BaseFieldEditorExtension {

    /* editor attributes names */
    public static final String FIELD_POOL = "pool";

    /**
     * Field holding the protocol URI of the chosen query-management resource; getQueryResource
     * resolves it and the pool listener fills its option list.
     */
    public static final String FIELD_QUERY_MANAGEMENT_DATA = "queryManagementData";

    /**
     * Checkbox field that switches between query-management mode (pool plus stored query) and
     * direct mode (external connection plus typed SQL order); nearly every method reads it first.
     */
    public static final String FIELD_USE_QUERY_MANAGEMENT = "useQueryManagement";

    public static final String FIELD_EXTERNAL_CONNECTION = "externalConnection";

    /**
     * Field holding the SQL text in direct mode; it is mandatory only when query management is
     * off.
     */
    public static final String FIELD_SQL_ORDER = "sqlOrder";

    public static final String FIELD_SQL_INPUT_PARAMETERS = "sqlInputParameters";

    /**
     * Mapping of output columns to types, used only in direct mode; it is hidden and skipped by
     * validation in query-management mode.
     */
    public static final String FIELD_SQL_OUTPUT_COLUMNS_TYPE = "sqlOutputTypes";

    public static final String FIELD_SQL_OUTPUT_PARAMETERS = "sqlOutputParameters";

    /**
     * Mapping whose source is the column types and whose target is the properties of the enclosing
     * table definition.
     */
    public static final String FIELD_AFFECT_VALUES = "affectValues";

    /* view configuration names */
    public static final String FIELD_SQL_GLOBAL_FILTERS = "sqlGlobalFilters";

    /**
     * Choice of the column shown in the title zone of the generated view; every other column goes
     * to the description zone.
     */
    public static final String FIELD_VIEW_COLUMN_TITLE = "columnTitle";

    public static final String FIELD_HIDDEN_COLUMNS = "hiddenColumns";

    /**
     * Text field that stores the generated selector XML without its XML declaration; an empty
     * value makes generateScreen and onBeforeSave rebuild it.
     */
    public static final String FIELD_ADDITIONAL_PARAMETERS_NODES = "additionalParametersNodes";

    /**
     * Class-level logger.
     */
    private final static Logger LOG = Logger.getLogger(BaseDatabaseSelectorComponentEditor.class);

    /** the current sql order : used to detect query changed */
    String currentSqlOrder = "";

    /** The query resource. */
    private IStorageResource queryResource = null;

    /**
     * Wires the editor after the form loads: it sets the initial entry visibility, primes the
     * mapping widgets from the current query with init set to true so existing mappings are not
     * pruned, and attaches listeners so later edits regenerate dependent fields.
     */
    @Override
    public boolean onAfterLoad() {
        // The external connection selector receives the parameter connectionsystemsname with the
        // value database before any user interaction.
        SelectorField selector = (SelectorField) (Object) getDocument().getAbstractFieldByName(FIELD_EXTERNAL_CONNECTION).getDefaultWidget();
        selector.getParameters().put("connectionsystemsname", "database");

        // Typed SQL changes regenerate mappings, options and the screen only in direct mode; in
        // query-management mode the query text comes from the stored resource instead.
        AbstractField sqlOrderField = getDocument().getAbstractFieldByName(FIELD_SQL_ORDER);
        if (sqlOrderField != null) {
            sqlOrderField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
                    boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
                    // Dont generate the sql order if using query management
                    if (!useQueryManagement) {
                        generateElementsFromField(false);
                    }
                }
            });
        }
        // listener for the useQueryManagement checkbox
        AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
        // Visibility is applied once at load so the page matches the saved checkbox state; the
        // listener below repeats the same steps on every toggle.
        if (useQueryManagementField != null) {
            boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
            manageEntries(useQueryManagement);
            if (useQueryManagement) {
                AbstractField poolField = getDocument().getAbstractFieldByName(FIELD_POOL);
                // The query list is filled only when a pool exists, because manageQMSEntries hides
                // the query entry when it gets a null pool.
                manageQMSEntries((IProtocolSupport) poolField.getValue());
            }
            // Toggling the mode swaps the source of truth for the query, so all derived fields are
            // rebuilt from the new source with init false, which prunes mappings that no longer
            // match.
            useQueryManagementField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
                    boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
                    manageEntries(useQueryManagement);
                    if (useQueryManagement) {
                        AbstractField poolField = getDocument().getAbstractFieldByName(FIELD_POOL);
                        manageQMSEntries((IProtocolSupport) poolField.getValue());
                        // regenerate the fields sqlInputParameters and outputParameters (refresh in xml)
                        generateElementsFromQMS(false);
                    } else {
                        generateElementsFromField(false);
                    }
                }
            });
        }
        // listener for the pool
        AbstractField poolField = getDocument().getAbstractFieldByName(FIELD_POOL);
        if (poolField != null) {
            // A new pool only refreshes the offered queries; mappings are rebuilt once the user
            // picks a query through the queryManagementData listener.
            poolField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
                    boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());

                    if (useQueryManagement) {
                        AbstractField poolField = getDocument().getAbstractFieldByName(FIELD_POOL);
                        manageQMSEntries((IProtocolSupport) poolField.getValue());
                    }
                }
            });
        }
        // the listener for the selection query
        AbstractField queryManagementDataField = getDocument().getAbstractFieldByName(FIELD_QUERY_MANAGEMENT_DATA);
        if (queryManagementDataField != null) {
            // Picking another stored query rebuilds mappings, column options and the screen from
            // that resource, and does so only in query-management mode.
            queryManagementDataField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
                    boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());

                    if (useQueryManagement) {
                        // regenerate the fields sqlInputParameters and outputParameters (refresh in xml)
                        generateElementsFromQMS(false);
                    }
                }
            });
        }
        // Initial mapping setup: the query text is taken from whichever source the mode selects,
        // and stays empty when no stored resource resolves.
        if (useQueryManagementField != null) {
            String sqlOrder = "";
            boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
            if (!useQueryManagement) { // the query is defined in sqlOrder field
                sqlOrder = (String) sqlOrderField.getValue();
                // The column types widget is initialized only in direct mode, since it is hidden
                // when query management is on.
                QueryManagementUtils.initializeColumsTypeMappingComponent(getDocument(), sqlOrder, FIELD_SQL_OUTPUT_COLUMNS_TYPE, true);
            } else { // the query is defined in QMS
                IStorageResource queryResource = getQueryResource();
                if (queryResource != null) {
                    sqlOrder = (String) queryResource.getValue("Query");
                }
            }
            // Passing true here keeps saved mappings untouched at load; the listeners pass false
            // to drop expressions that no longer match the query.
            initializeRequestParametersMappingComponent(sqlOrder, true);
            initializeOutputParametersMappingComponent(getDocument(), sqlOrder, FIELD_SQL_OUTPUT_PARAMETERS, true);
            // Initialize Affect values
            initializeAffectValuesMappingComponent(getDocument(), FIELD_AFFECT_VALUES, true);
        }
        // We add a listener on types (LightBoxField) in order to refresh affect values field
        LightBoxField lightBoxField = (LightBoxField) (Object) getDocument().getDefaultWidget(FIELD_SQL_OUTPUT_COLUMNS_TYPE);
        // Column types feed the affect-values mapping as its source, so each change re-primes that
        // widget.
        if (lightBoxField != null) {
            lightBoxField.addChangeListener(new ChangeListener() {
                public void onChange(ChangeEvent changeEvent) {
                    initializeAffectValuesMappingComponent(getDocument(), FIELD_AFFECT_VALUES, true);
                }
            });
        }

        // We add a change listener on the view global column
        AbstractField sqlGlobalFilterField = getDocument().getAbstractFieldByName(FIELD_SQL_GLOBAL_FILTERS);
        // The three view settings each patch the stored selector XML in place instead of
        // rebuilding it through generateScreen.
        sqlGlobalFilterField.addChangeListener(new ChangeListener() {
            public void onChange(ChangeEvent changeEvent) {
                updateGlobalColumnInView();
            }
        });

        // We add a change listener for column title
        AbstractField columnTitleField = getDocument().getAbstractFieldByName(FIELD_VIEW_COLUMN_TITLE);
        columnTitleField.addChangeListener(new ChangeListener() {
            public void onChange(ChangeEvent changeEvent) {
                updateColumnTitle();
            }
        });

        // We add a change listener for hidden Columns
        AbstractField hiddenColumnsField = getDocument().getAbstractFieldByName(FIELD_HIDDEN_COLUMNS);
        hiddenColumnsField.addChangeListener(new ChangeListener() {
            public void onChange(ChangeEvent changeEvent) {
                updateHiddenColumns();
            }
        });

        // for optimization purpose only
        updateCurrentSqlOrder();

        // updateCurrentSqlOrder above records the loaded query, which lets generateScreen skip
        // rebuilding while the query is unchanged and the XML is present.
        return super.onAfterLoad();
    }

    /**
     * Checks that each mapping only references names present in the current query before deferring
     * to the base validation; any failed mapping returns false without calling super.validate.
     */
    @Override
    public boolean validate(boolean checkMandatory, ISection section) {
        boolean validate = false;
        String sqlOrder = "";
        // The query text is resolved the same way as in onAfterLoad: typed SQL in direct mode, the
        // stored resource's Query value otherwise, and an empty string when no resource is found.
        boolean useQueryManagement = Boolean.TRUE.equals(getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT).getValue());
        if (!useQueryManagement) { // the query is defined in sqlOrder field
            sqlOrder = (String) getDocument().getAbstractFieldByName(FIELD_SQL_ORDER).getValue();

        } else { // the query is defined in QMS
            IStorageResource queryResource = getQueryResource();
            if (queryResource != null) {
                sqlOrder = (String) queryResource.getValue("Query");
            }
        }
        // validate mapping input parameters
        List<String> inputFiedNames = QueryMappingProvider.getQueryParameters(sqlOrder);
        // Input mappings are checked against the named parameters extracted from the query, output
        // and type mappings against its column names.
        boolean validateInputParametersField = QueryManagementUtils.validateMappingComponent(getDocument(), FIELD_SQL_INPUT_PARAMETERS, inputFiedNames);
        // validate mapping outputParameters
        List<String> columns = QueryManagementUtils.getColumnName(sqlOrder);
        boolean validateOutputParametersField = QueryManagementUtils.validateMappingComponent(getDocument(), FIELD_SQL_OUTPUT_PARAMETERS, columns);
        // validate columns type
        boolean validateOutputColumsTypeField = QueryManagementUtils.validateMappingComponent(getDocument(), FIELD_SQL_OUTPUT_COLUMNS_TYPE, columns);
        boolean validateAffectValues = true;
        // In query-management mode the types field is hidden, so its result is forced to true
        // whatever it held.
        if (useQueryManagement) {
            // the field sqlOutputTypes is hidden so it shouldn't be
            // validated
            validateOutputColumsTypeField = true;
        }
        if (validateInputParametersField && validateOutputParametersField && validateOutputColumsTypeField && validateAffectValues) {
            validate = super.validate(checkMandatory, section);
        }
        return validate;

    }

    /**
     * Before saving, when no selector XML is stored yet, the screen is generated and the three
     * view settings are applied, so a saved field always gets a descriptor whenever one can be
     * built.
     */
    @Override
    public boolean onBeforeSave() {
        AbstractField additionalParametersNodesField = getDocument().getAbstractFieldByName(FIELD_ADDITIONAL_PARAMETERS_NODES);
        String sSelector = (String) additionalParametersNodesField.getValue();
        // When XML already exists nothing is regenerated here; the listeners have kept it in step
        // with each edit.
        if (StringUtils.isEmpty(sSelector)) {
            // Generate Screen
            generateScreen();

            // Update Column Title Field
            updateColumnTitle();

            // Update Global Column Field
            updateGlobalColumnInView();

            // Update hidden Columns Fields
            updateHiddenColumns();
        }

        return super.onBeforeSave();
    }

    /**
     * Generate screen.
     */
    public void generateScreen() {

        // Resolves the query from the active source and delegates to generateScreen(String); with
        // no checkbox field present nothing is generated.
        AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
        AbstractField sqlOrderField = getDocument().getAbstractFieldByName(FIELD_SQL_ORDER);
        if (useQueryManagementField != null) {
            String sqlOrder = "";
            boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
            if (!useQueryManagement) {
                sqlOrder = (String) sqlOrderField.getValue();
            } else {
                IStorageResource queryResource = getQueryResource();
                if (queryResource != null) {
                    sqlOrder = (String) queryResource.getValue("Query");
                }
            }
            generateScreen(sqlOrder);
        }
    }

    /**
     * Update current sql order.
     */
    private void updateCurrentSqlOrder() {
        // Refreshes currentSqlOrder from the active query source and also reapplies entry
        // visibility through manageEntries, so each call resets which entries are shown.
        AbstractField sqlOrderField = getDocument().getAbstractFieldByName(FIELD_SQL_ORDER);
        AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);

        if (useQueryManagementField != null) {
            boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
            manageEntries(useQueryManagement);
            if (useQueryManagement) { // the query is defined in QMS
                IStorageResource storageResource = getQueryResource();
                if (storageResource != null) {
                    // When no stored resource resolves, currentSqlOrder keeps its previous value
                    // instead of being cleared.
                    currentSqlOrder = (String) storageResource.getValue("Query");
                }
            } else if (sqlOrderField != null) { // the query is defined in sqlOrder field
                currentSqlOrder = (String) sqlOrderField.getValue();
            }
        } else if (sqlOrderField != null) {
            // Without a checkbox field the typed SQL order is the only possible source.
            currentSqlOrder = (String) sqlOrderField.getValue();
        }
    }

    /**
     * Generate elements from qms.
     * 
     * @param init
     *            the init
     */
    protected void generateElementsFromQMS(boolean init) {
        // retrieve columns that match the parameter query management
        IStorageResource storageResource = getQueryResource();
        // Does nothing when no stored query resolves; otherwise it follows the same steps as
        // generateElementsFromField, using the resource's Query value.
        if (storageResource != null) {
            String sqlOrder = (String) storageResource.getValue("Query");

            // initialize mapping component
            initializeMappingComponents(sqlOrder, init);

            // generate global column in view
            getDocument().getAbstractFieldByName(FIELD_SQL_GLOBAL_FILTERS).setList(getColumnsOptions(sqlOrder));

            // generate column title in view
            getDocument().getAbstractFieldByName(FIELD_VIEW_COLUMN_TITLE).setList(getColumnsOptions(sqlOrder));

            // generate columns hidden field in view
            getDocument().getAbstractFieldByName(FIELD_HIDDEN_COLUMNS).setList(getColumnsOptions(sqlOrder));

            // Generate Screen
            generateScreen(sqlOrder);
        }
    }

    /**
     * Gets the query resource.
     * 
     * @return the query resource
     */
    protected IStorageResource getQueryResource() {
        // The queryResource field is checked first; otherwise the URI stored in
        // queryManagementData is resolved through the workflow module.
        try {
            if (queryResource != null) {
                return queryResource;
            }
            AbstractField queryManagementDataField = getDocument().getAbstractFieldByName(FIELD_QUERY_MANAGEMENT_DATA);
            String protocolUri = (String) queryManagementDataField.getValue();
            IProtocolSupport protocolSupport = getWorkflowModule().getElementByProtocolURI(protocolUri);
            // Any element that is missing or not a storage resource yields null, and callers treat
            // null as having no query.
            if (protocolSupport == null || !(protocolSupport instanceof IStorageResource)) {
                return null;
            }
            return (IStorageResource) protocolSupport;
        } catch (ModuleException e) {
            // A module failure is reported through the navigator and also yields null, so callers
            // carry on with an empty query.
            Navigator.getNavigator().processErrors(e, true);
            return null;
        }
    }

    /**
     * Manage qms entries.
     * 
     * @param poolValue
     *            the pool value
     */
    protected void manageQMSEntries(IProtocolSupport poolValue) {
        // With a pool, the query entry and the output and affect-values entries are shown and the
        // query list is rebuilt; without one, all three are hidden.
        if (poolValue != null) {
            // Case when a pool is selected : display queryManagementData field
            getPage().getEntryByName(FIELD_QUERY_MANAGEMENT_DATA).setHidden(false);
            // display sqlOutputParameters field
            if (getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS) != null) {
                getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS).setHidden(false);
            }
            // display for affectValues
            if (getPage().getEntryByName(FIELD_AFFECT_VALUES) != null) {
                getPage().getEntryByName(FIELD_AFFECT_VALUES).setHidden(false);
            }
            AbstractField queryManagementDataField = getDocument().getAbstractFieldByName(FIELD_QUERY_MANAGEMENT_DATA);
            Collection<IStorageResource> resources = QueryManagementUtils.getQueriesDefinitions(poolValue);
            // A TreeMap keyed by command id removes duplicates and sorts the options by command
            // id; for example resources Q2, Q1 (first seen) and Q1 (second seen) give options for
            // Q1 (first seen) and Q2.
            SortedMap<String, IStorageResource> map = new TreeMap<String, IStorageResource>();
            // keep only the first query definition found for each command id
            for (IStorageResource resource : resources) {
                String commandId = (String) resource.getValue("CommandID");
                // Only the first resource met for each command id is kept; later versions with the
                // same id are ignored, as the order returned by getQueriesDefinitions decides.
                if (map.get(commandId) == null) {
                    map.put(commandId, resource);
                }
            }

            Collection<IOptionList.IOption> options = new ArrayList<IOptionList.IOption>();
            // fill the option list
            for (IStorageResource resource : map.values()) {
                // The option value is the resource's protocol URI, which getQueryResource later
                // resolves; the label adds the version, so title Clients with version 3 shows as
                // "Clients (v3.0)".
                options.add(new Option(resource.getProtocolURI(), resource.getValue("sys_Title") + " (v" + resource.getValue("Version") + ".0)"));
            }

            // add the option list to the componnent
            queryManagementDataField.setList(options);
        } else {
            // The output and affect-values entries may be absent from the page, hence the null
            // checks before hiding them.
            getPage().getEntryByName(FIELD_QUERY_MANAGEMENT_DATA).setHidden(true);
            if (getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS) != null) {
                getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS).setHidden(true);
            }
            if (getPage().getEntryByName(FIELD_AFFECT_VALUES) != null) {
                getPage().getEntryByName(FIELD_AFFECT_VALUES).setHidden(true);
            }
        }
    }

    /**
     * Generate elements from field.
     * 
     * @param init
     *            the init
     */
    protected void generateElementsFromField(boolean init) {
        // retrieve the sql order
        AbstractField sqlOrderField = getDocument().getAbstractFieldByName(FIELD_SQL_ORDER);
        // Direct-mode counterpart of generateElementsFromQMS: mapping widgets, three option lists
        // and the screen are all derived from the typed SQL.
        String sqlOrder = (String) sqlOrderField.getValue();

        // if sqlOrder is empty then do nothing
        if (StringUtils.isEmpty(sqlOrder)) {
            // An empty SQL order leaves every derived field as it was, so clearing the text does
            // not wipe existing mappings.
            return;
        }

        // initialize mapping component
        initializeMappingComponents(sqlOrder, init);

        // generate global column in view
        getDocument().getAbstractFieldByName(FIELD_SQL_GLOBAL_FILTERS).setList(getColumnsOptions(sqlOrder));

        // generate column title in view
        getDocument().getAbstractFieldByName(FIELD_VIEW_COLUMN_TITLE).setList(getColumnsOptions(sqlOrder));

        // generate columns hidden field in view
        getDocument().getAbstractFieldByName(FIELD_HIDDEN_COLUMNS).setList(getColumnsOptions(sqlOrder));

        // Generate Screen
        generateScreen(sqlOrder);
    }

    /**
     * Manage entries.
     * 
     * @param useQueryManagement
     *            the use query management
     */
    protected void manageEntries(boolean useQueryManagement) {
        // Pool, query, connection and SQL entries switch visibility with the mode, while output
        // parameters and affect values stay visible in both modes.
        AbstractField poolField = getDocument().getAbstractFieldByName(FIELD_POOL);
        // show pool field
        getPage().getEntryByName(FIELD_POOL).setHidden(!useQueryManagement);
        // display queryManagementData field
        getPage().getEntryByName(FIELD_QUERY_MANAGEMENT_DATA).setHidden(poolField.getValue() == null || !useQueryManagement);
        // hide externalConnection field
        getPage().getEntryByName(FIELD_EXTERNAL_CONNECTION).setHidden(useQueryManagement);
        // hide sqlOrder field
        getPage().getEntryByName(FIELD_SQL_ORDER).setHidden(useQueryManagement);
        // sqlOrder field is mandatory only without query management
        getPage().getEntryByName(FIELD_SQL_ORDER).setMandatory(!useQueryManagement);
        // hide sqlOutputTypes field
        getPage().getEntryByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).setHidden(useQueryManagement);
        // display sqlOutputParameters field
        if (getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS) != null) {
            getPage().getEntryByName(FIELD_SQL_OUTPUT_PARAMETERS).setHidden(false);
        }
        // display field affectValues
        if (getPage().getEntryByName(FIELD_AFFECT_VALUES) != null) {
            getPage().getEntryByName(FIELD_AFFECT_VALUES).setHidden(false);
        }
    }

    /**
     * Initialize mapping components.
     * 
     * @param sqlOrder
     *            the sql order
     * @param init
     *            the init
     */
    protected void initializeMappingComponents(String sqlOrder, boolean init) {
        // initialize input parameters field
        initializeRequestParametersMappingComponent(sqlOrder, init);

        // initialize output parameters field
        initializeOutputParametersMappingComponent(getDocument(), sqlOrder, FIELD_SQL_OUTPUT_PARAMETERS, false);

        // initialize AffectValues
        initializeAffectValuesMappingComponent(getDocument(), FIELD_AFFECT_VALUES, false);

        // initialize output columns type field
        AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
        boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
        // Column types come from the typed SQL only in direct mode; in query-management mode they
        // come from the stored resource's ColumnsType value.
        if (!useQueryManagement) {
            QueryManagementUtils.initializeColumsTypeMappingComponent(getDocument(), sqlOrder, FIELD_SQL_OUTPUT_COLUMNS_TYPE, false);
        }
    }

    /**
     * Generate screen.
     * 
     * @param sqlOrder
     *            the sql order
     */
    @SuppressWarnings("unchecked")
    protected void generateScreen(String sqlOrder) {
        // Condition to optimization refresh on view
        if (StringUtils.isEmpty(currentSqlOrder) || StringUtils.isEmpty((String) getDocument().getAbstractFieldByName(FIELD_ADDITIONAL_PARAMETERS_NODES).getValue())
                || !StringUtils.equals(sqlOrder, currentSqlOrder)) {
            // Rebuilds only when no query was recorded, when no XML is stored or when the query
            // differs; for example an unchanged query with XML present skips all work.
            updateCurrentSqlOrder();
            // Without a property the view has no name, so nothing is written and any previous XML
            // stays.
            IProperty property = (IProperty) getDocument().getAbstractFieldByName("property").getValue();
            if (property == null) {
                return;
            }

            // The resulting shape is selector, then links, then link, then view, then column
            // elements, which is the path the update methods later walk.
            Document document = DomHelper.newDocument();
            Element selectorElement = DomHelper.addElement(document, "selector");
            Element linksElement = DomHelper.addElement(selectorElement, "links");
            Element linkElement = DomHelper.addElement(linksElement, "link");
            linkElement.setAttribute("name", "defaultView");
            linkElement.setAttribute("label", "LG_DEFAULT_VIEW");
            linkElement.setAttribute("default", "true");
            Element viewElement = DomHelper.addElement(linkElement, "view");
            viewElement.setAttribute("name", property.getName());
            // The view names its provider class by fully qualified name, so renaming that class
            // requires changing this string.
            viewElement.setAttribute("provider", "com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider");
            viewElement.setAttribute("sortable", "true");
            viewElement.setAttribute("filterable", "true");
            viewElement.setAttribute("paginable", "true");
            viewElement.setAttribute("selectable", "true");
            viewElement.setAttribute("exportable", "true");
            // get name of columns defined in the sql order
            List<SqlUtils.ColumnDefinition> columnDefinitions = SqlUtils.parseColumns(sqlOrder);
            // A query whose columns cannot be parsed leaves the stored XML unchanged; note that
            // currentSqlOrder was already updated above.
            if (columnDefinitions == null || columnDefinitions.isEmpty()) {
                return;
            }

            // define global column in the view
            String globalFilter = (String) getDocument().getAbstractFieldByName(FIELD_SQL_GLOBAL_FILTERS).getValue();
            if (StringUtils.isNotEmpty(globalFilter)) {
                viewElement.setAttribute("globalFilterColumns", globalFilter);
            } else {
                // With no global filter chosen, the first parsed column becomes the filter column.
                viewElement.setAttribute("globalFilterColumns", columnDefinitions.iterator().next().name);
            }

            // define title column in the view
            String columnTitle = (String) getDocument().getAbstractFieldByName(FIELD_VIEW_COLUMN_TITLE).getValue();

            for (SqlUtils.ColumnDefinition columnDefinition : columnDefinitions) {
                Element columnElement = DomHelper.addElement(viewElement, "column");
                columnElement.setAttribute("name", columnDefinition.name);
                // Column labels are keys built from the uppercased property name and alias;
                // property client with alias code gives LG_CLIENT_CODE.
                columnElement.setAttribute("label", "LG_" + property.getName().toUpperCase() + "_" + columnDefinition.alias.toUpperCase());
                columnElement.setAttribute("displaylabel", "true");
                // The title column is matched on the column name ignoring case, so Name and NAME
                // both put that column in the title zone.
                if (!StringUtils.equalsIgnoreCase(columnElement.getAttribute("name"), columnTitle)) {
                    columnElement.setAttribute("zone", "description");
                } else {
                    columnElement.setAttribute("zone", "title");
                }
            }

            // A serialization failure is reported through the navigator and leaves the field's
            // previous text.
            try {
                saveDocumentToTextField(FIELD_ADDITIONAL_PARAMETERS_NODES, document);
            } catch (IOException e) {
                Navigator.getNavigator().processErrors(e, true);
            }
        }
    }

    /**
     * Initialize request parameters mapping component.
     * 
     * @param sqlOrder
     *            the sql order
     * @param init
     *            the init
     */
    private void initializeRequestParametersMappingComponent(String sqlOrder, boolean init) {
        // Parameters are keyed by the provider's simple class name plus a suffix, such as
        // TableCreationMappingProvider-source, so renaming a provider class changes the key.
        LightBoxField lightBoxField = (LightBoxField) (Object) getDocument().getDefaultWidget(FIELD_SQL_INPUT_PARAMETERS);
        lightBoxField.addParameter(TableCreationMappingProvider.class.getSimpleName() + "-source", getTableCreation());
        // The source side lists the properties of the enclosing table definition, the target side
        // the parameters found in the SQL.
        lightBoxField.addParameter(DatabaseInputParametersMappingProvider.class.getSimpleName() + "-target", sqlOrder);
        if (StringUtils.isNotEmpty(sqlOrder)) {
            List<String> inputFiedNames = QueryMappingProvider.getQueryParameters(sqlOrder);
            // Outside the load-time pass, expressions naming parameters that the query no longer
            // has are removed.
            if (!init) {
                QueryManagementUtils.deleteInvalidExpressions(getDocument(), FIELD_SQL_INPUT_PARAMETERS, inputFiedNames);
            }
        }
    }

    /**
     * Gets the table creation.
     * 
     * @return the table creation
     */
    private ITableCreation getTableCreation() {
        // Walks from the form's parent context to the resource definition, and returns null when
        // no branch matches or when the context is a property.
        Object parentContext = getParentForm().getParentContext();
        ResourceDefinition definition = null;
        // The IWorkflow branch casts to the concrete Workflow, and the Form branch tests
        // ResourceDefinitionForm first because it also satisfies the plain Form test.
        if (parentContext instanceof IWorkflow) {
            definition = ((Workflow) parentContext).getResourceDefinition();
        } else if (parentContext instanceof IResourceDefinition) {
            definition = (ResourceDefinition) parentContext;
        } else if (parentContext instanceof Task) {
            definition = ((Task) parentContext).getWorkflow().getResourceDefinition();
        } else if (parentContext instanceof TransitionInlet) {
            definition = ((TransitionInlet) parentContext).getTask().getWorkflow().getResourceDefinition();
        } else if (parentContext instanceof Form) {
            if (parentContext instanceof ResourceDefinitionForm) {
                definition = ((ResourceDefinitionForm) parentContext).getResourceDefinition();
            } else {
                definition = ((Form) parentContext).getWorkflow().getResourceDefinition();
            }
        } else if (parentContext instanceof IProperty) {

        }
        // The definition is returned cast to ITableCreation, so a null definition passes through
        // as null.
        return (ITableCreation) definition;
    }

    /**
     * Initialize output parameters mapping component.
     * 
     * @param document
     *            the document
     * @param sqlOrder
     *            the sql order
     * @param fieldOutputParameters
     *            the field output parameters
     * @param init
     *            the init
     */
    private void initializeOutputParametersMappingComponent(AbstractDocument document, String sqlOrder, String fieldOutputParameters, boolean init) {
        // Runs only when the field's default widget is a LightBoxField; otherwise the call has no
        // effect.
        if (document.getDefaultWidget(fieldOutputParameters) != null && (Object) document.getDefaultWidget(fieldOutputParameters) instanceof LightBoxField) {
            LightBoxField lightBoxField = (LightBoxField) (Object) document.getDefaultWidget(fieldOutputParameters);
            // Both source and target of the output mapping receive the query text, with keys built
            // from the same provider's simple name.
            lightBoxField.addParameter(DatabaseOutputParametersMappingProvider.class.getSimpleName() + "-source", sqlOrder);
            lightBoxField.addParameter(DatabaseOutputParametersMappingProvider.class.getSimpleName() + "-target", sqlOrder);
            if (StringUtils.isNotEmpty(sqlOrder)) {
                List<String> columns = QueryManagementUtils.getColumnName(sqlOrder);
                // When init is false the expressions are re-initialized against the current column
                // names and the invalid ones dropped.
                if (!init) {
                    QueryManagementUtils.initAndDeleteInvalidExpressions(document, fieldOutputParameters, columns, DatabaseOutputParametersMappingProvider.class,
                            DatabaseOutputParametersMappingProvider.class);
                }
            }
        }
    }

    /**
     * Initialize affect values mapping component.
     * 
     * @param document
     *            the document
     * @param fieldAffectValues
     *            the field affect values
     * @param init
     *            the init
     */
    private void initializeAffectValuesMappingComponent(AbstractDocument document, String fieldAffectValues, boolean init) {
        // Builds the column types mapping that serves as the source of the affect-values widget,
        // from the stored resource in query-management mode or from the sqlOutputTypes field
        // otherwise.
        if (document.getDefaultWidget(fieldAffectValues) != null) {
            Mappingexpression mappingexpression = null;
            AbstractField useQueryManagementField = getDocument().getAbstractFieldByName(FIELD_USE_QUERY_MANAGEMENT);
            boolean useQueryManagement = Boolean.TRUE.equals(useQueryManagementField.getValue());
            if (useQueryManagement) {
                IStorageResource storageResource = getQueryResource();
                if (storageResource != null) {
                    // The stored resource keeps its column types as serialized bytes, which
                    // MappingHelper turns back into a mapping expression.
                    mappingexpression = (Mappingexpression) MappingHelper.unmarshall((byte[]) storageResource.getValue("ColumnsType"));
                }
            } else if (getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE) != null
                    && getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).getValue() != null
                    && getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).getValue() instanceof Mappingexpression) {
                // In direct mode the types field may already hold a parsed expression, or raw
                // bytes that are unmarshalled in the next branch; any other value leaves the
                // source null.
                mappingexpression = (Mappingexpression) getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).getValue();
            } else if (getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE) != null
                    && getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).getValue() instanceof byte[]) {
                mappingexpression = (Mappingexpression) MappingHelper.unmarshall((byte[]) getDocument().getAbstractFieldByName(FIELD_SQL_OUTPUT_COLUMNS_TYPE).getValue());
            }
            if (document.getDefaultWidget(fieldAffectValues) != null && (Object) document.getDefaultWidget(fieldAffectValues) instanceof LightBoxField) {
                LightBoxField lightBoxField = (LightBoxField) (Object) document.getDefaultWidget(fieldAffectValues);
                lightBoxField.addParameter(DatabaseOutputParameterTypesMappingProvider.class.getSimpleName() + "-source", mappingexpression);
                lightBoxField.addParameter(TableCreationMappingProvider.class.getSimpleName() + "-target", getTableCreation());
                // Target names are the property names of the enclosing table definition; with no
                // definition nothing is pruned.
                ITableCreation tableCreation = getTableCreation();
                if (tableCreation != null) {
                    Collection<IProperty> properties = CollectionUtils.cast(tableCreation.getProperties(), IProperty.class);
                    List<String> propertyNames = new ArrayList<String>();
                    for (IProperty prop : properties) {
                        propertyNames.add(prop.getName());
                    }
                    // Only after load are mappings pointing to properties that no longer exist
                    // removed.
                    if (!init) {
                        QueryManagementUtils.initAndDeleteInvalidExpressions(document, fieldAffectValues, propertyNames, DatabaseOutputParameterTypesMappingProvider.class,
                                TableCreationMappingProvider.class);
                    }
                }
            }
        }
    }

    /**
     * Gets the columns options.
     * 
     * @param sqlOrder
     *            the sql order
     * @return the columns options
     */
    private Collection<IOptionList.IOption> getColumnsOptions(String sqlOrder) {
        // Each column name of the query becomes an option whose value and label are both the name;
        // an empty query gives an empty list, which empties the three view lists.
        Collection<IOptionList.IOption> columnOptions = new ArrayList<IOptionList.IOption>();
        if (StringUtils.isNotEmpty(sqlOrder)) {
            List<String> columns = QueryManagementUtils.getColumnName(sqlOrder);
            for (String column : columns) {
                columnOptions.add(getWorkflowModule().createListOption(column, column));
            }
        }
        return columnOptions;
    }

    /**
     * Update global column in view.
     */
    @SuppressWarnings("unchecked")
    private void updateGlobalColumnInView() {
        // Rewrites only the globalFilterColumns attribute of the first view in the stored XML,
        // leaving the columns untouched.
        try {
            // retrieve global column in view
            String globalFilter = (String) getDocument().getAbstractFieldByName(FIELD_SQL_GLOBAL_FILTERS).getValue();
            AbstractField additionalParametersNodesField = getDocument().getAbstractFieldByName(FIELD_ADDITIONAL_PARAMETERS_NODES);
            String sSelector = (String) additionalParametersNodesField.getValue();
            // When no XML is stored yet, generateScreen builds it and the field is reread; if
            // generation also yields nothing the update is skipped.
            if (StringUtils.isEmpty(sSelector)) {
                // Generate Screen
                generateScreen();
                sSelector = (String) additionalParametersNodesField.getValue();
            }
            // Clearing the global filter does not remove the attribute; the value set at
            // generation stays until the XML is rebuilt.
            if (StringUtils.isNotEmpty(globalFilter) && StringUtils.isNotEmpty(sSelector)) {

                // Parses the stored text back to a DOM, then walks selector, links, then the first
                // link's view, matching the shape generateScreen writes.
                Document selectorElement = DomReader.stdRead(sSelector);
                List<Element> links = XMLUtils.selectChildNodes(selectorElement, "selector", "links");

                // Update the view
                List<Element> viewElements = null;
                if (links != null && CollectionUtils.isNotEmpty(links)) {
                    // Only the first links element and its first view are considered, because
                    // generateScreen writes exactly one of each.
                    viewElements = XMLUtils.selectChildNodes(links.get(0), "link", "view");
                }
                if (viewElements != null && CollectionUtils.isNotEmpty(viewElements)) {
                    Element viewElement = viewElements.get(0);
                    // The whole document is serialized back into the field, replacing the previous
                    // text.
                    viewElement.setAttribute("globalFilterColumns", globalFilter);
                    saveDocumentToTextField(FIELD_ADDITIONAL_PARAMETERS_NODES, selectorElement);
                }
            }
        } catch (IOException e) {
            Navigator.getNavigator().processErrors(e, true);
        }
    }

    /**
     * Update column title.
     */
    @SuppressWarnings("unchecked")
    private void updateColumnTitle() {
        // Reassigns the zone of every named column of the first view: the column whose name
        // matches the chosen title, ignoring case, goes to the title zone and the rest to the
        // description zone.
        try {
            String columnTitle = (String) getDocument().getAbstractFieldByName(FIELD_VIEW_COLUMN_TITLE).getValue();
            AbstractField additionalParametersNodesField = getDocument().getAbstractFieldByName(FIELD_ADDITIONAL_PARAMETERS_NODES);
            String sSelector = (String) additionalParametersNodesField.getValue();
            if (StringUtils.isEmpty(sSelector)) {
                // Generate Screen
                generateScreen();
                sSelector = (String) additionalParametersNodesField.getValue();
            }
            // An empty title choice skips the update, so the zones set earlier stay in place.
            if (StringUtils.isNotEmpty(columnTitle) && StringUtils.isNotEmpty(sSelector)) {
                Document selectorElement = DomReader.stdRead(sSelector);

                List<Element> links = XMLUtils.selectChildNodes(selectorElement, "selector", "links");
                // Update the view
                List<Element> viewElements = null;
                if (links != null && CollectionUtils.isNotEmpty(links)) {
                    viewElements = XMLUtils.selectChildNodes(links.get(0), "link", "view");
                }
                if (viewElements != null && CollectionUtils.isNotEmpty(viewElements)) {
                    Element viewElement = viewElements.get(0);
                    List<Element> columnElements = XMLUtils.selectChildNodes(viewElement, "column");
                    // Columns without a name attribute are skipped and keep their zone.
                    for (Element columnElemnt : columnElements) {
                        if (columnElemnt.hasAttribute("name")) {
                            if (!StringUtils.equalsIgnoreCase(columnElemnt.getAttribute("name"), columnTitle)) {
                                columnElemnt.setAttribute("zone", "description");
                            } else {
                                columnElemnt.setAttribute("zone", "title");
                            }
                        }
                    }
                    saveDocumentToTextField(FIELD_ADDITIONAL_PARAMETERS_NODES, selectorElement);
                }
            }
        } catch (IOException e) {
            Navigator.getNavigator().processErrors(e, true);
        }
    }

    /**
     * Update hidden columns.
     */
    @SuppressWarnings("unchecked")
    private void updateHiddenColumns() {
        // Sets hidden to true on each listed column and resets it to false on columns that had the
        // attribute but are no longer listed.
        try {
            // The field's multi-valued content is cast to a list of strings before matching
            // against column names.
            List<String> columnsHiddenList = CollectionUtils.castToList(getDocument().getAbstractFieldByName(FIELD_HIDDEN_COLUMNS).getValue(), String.class);
            AbstractField additionalParametersNodesField = getDocument().getAbstractFieldByName(FIELD_ADDITIONAL_PARAMETERS_NODES);
            String sSelector = (String) additionalParametersNodesField.getValue();
            if (StringUtils.isEmpty(sSelector)) {
                // Generate Screen
                generateScreen();
                sSelector = (String) additionalParametersNodesField.getValue();
            }

            // Unlike the other two updates this runs with an empty selection, so clearing every
            // choice un-hides all previously hidden columns.
            if (StringUtils.isNotEmpty(sSelector)) {
                Document selectorElement = DomReader.stdRead(sSelector);
                List<Element> links = XMLUtils.selectChildNodes(selectorElement, "selector", "links");
                // Update the view
                List<Element> viewElements = null;
                if (links != null && CollectionUtils.isNotEmpty(links)) {
                    viewElements = XMLUtils.selectChildNodes(links.get(0), "link", "view");
                }

                if (viewElements != null && CollectionUtils.isNotEmpty(viewElements)) {
                    Element viewElement = viewElements.get(0);
                    List<Element> columnElements = XMLUtils.selectChildNodes(viewElement, "column");
                    for (Element columnElemnt : columnElements) {
                        if (columnElemnt.hasAttribute("name")) {
                            // Matching here is exact and case sensitive, unlike the title check;
                            // for example with hidden a, column a gets hidden true and column b
                            // with hidden true gets false.
                            if (CollectionUtils.isNotEmpty(columnsHiddenList) && columnsHiddenList.contains(columnElemnt.getAttribute("name"))) {
                                columnElemnt.setAttribute("hidden", "true");
                            } else if (columnElemnt.hasAttribute("hidden")) {
                                columnElemnt.setAttribute("hidden", "false");
                            }
                        }
                    }
                    saveDocumentToTextField(FIELD_ADDITIONAL_PARAMETERS_NODES, selectorElement);
                }
            }
        } catch (IOException e) {
            Navigator.getNavigator().processErrors(e, true);
        }
    }

    /**
     * Saves the document to text field.
     * 
     * @param fieldName
     *            the field name
     * @param document
     *            the document
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private void saveDocumentToTextField(String fieldName, Document document) throws IOException {
        // Serializes the DOM, strips the XML declaration and stores the trimmed text in the named
        // field.
        AbstractField abstractField = getDocument().getAbstractFieldByName(fieldName);
        String output = DomWriter.stdWriteToString(document, true);
        // The non-greedy pattern removes only the declaration, for example the text <?xml
        // version="1.0"?><selector/> becomes <selector/>.
        output = output.replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();
        abstractField.setValue(output);
    }

}
