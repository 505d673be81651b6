/*
 * Runs a portal group that holds a contact search form and, after each search, a newly generated
 * results view. readyState finds the form provider among the group's widgets and replaces the
 * form's buttons with a single search button, labelled from the "form" element of the configured
 * search. Clicking that button checks the filters and removes any earlier view. It then copies a
 * base screen definition, rewrites its SQL request and columns from the "view" element, and builds
 * a new view from the copy. getContraints fills both the SQL WHERE constraints and the ordered
 * queryParameters list during that rewrite, so the rewrite must finish before the list is handed
 * to the new view provider.
 */
package com.jallera.kit.ui.providers.groups;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.providers.base.AbstractGroupProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.xml.helpers.XMLScreenHelper;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.providers.PortalContactHelperProvider;
import com.jallera.kit.ui.providers.forms.PortalContactSearchFormProvider;
import com.jallera.kit.ui.providers.views.PortalContactQueryViewProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PortalContactSearchGroupProvider extends AbstractGroupProvider {

    public static final String TAB_NAME_PORTAL_SEARCH_PARAMETERS = "VDocKitPortalSearchParameters";

    /**
     * Key of the navigation-context parameter that names the search configuration; the constructor
     * reads it once.
     */
    public static final String CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME = "CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME";

    /**
     * This class name and the method name below go into a NavigateContext to fetch the base screen
     * element that each search copies and rewrites into its results view.
     */
    public static final String VIEW_CLASS_NAME = "vdockitContactSearchView";

    public static final String VIEW_METHOD_NAME = "searchView";

    /** User extended properties define */
    protected IResourceDefinition userExtendedDefinition = null;

    /** Search Form : provider **/
    protected PortalContactSearchFormProvider formProvider;

    /** The users may perform a query according to the criteria defined in the VDoc Portal (vdp) admin */
    protected PortalContactQueryViewProvider viewProvider;

    /**
     * Stays empty unless the context parameter is non-empty;
     * PortalContactHelperProvider.getElement uses it to find both the "form" and the "view"
     * configuration elements.
     */
    protected String contactSearchName = "";

    /** The values of the search query's parameters, in order */
    protected List<Object> queryParameters = new ArrayList<Object>();

    /**
     * 
     * Create New
     * 
     * @param context
     * @param group
     */
    public PortalContactSearchGroupProvider( INavigateContext context, CtlAbstractGroup group ) {
        super(context, group);

        // The parameter is read twice, and the field keeps its empty default when the value is
        // null or empty.
        if (StringUtils.isNotEmpty(context.getParameterString(CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME))) {
            this.contactSearchName = context.getParameterString(CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME);
        }

        // Loaded once, then used to find the form and view elements and to map extended property
        // names to data columns.
        this.userExtendedDefinition = PortalContactHelperProvider.getUserExtendedDefinition();
    }

    /**
     * Installs the search button on the group's form; any failure, including a missing form
     * provider or a missing "form" element, goes to the navigator's error handling and is not
     * rethrown.
     */
    public void readyState() {
        try {

            // When several forms are present the last one is kept; a provider of another type
            // makes the cast throw, and the catch below handles that.
            for (Iterator<Widget> iterator = this.abstractGroup.getSubElements().iterator(); iterator.hasNext();) {
                Widget widget = iterator.next();
                if (widget instanceof CtlAbstractForm) {
                    this.formProvider = (PortalContactSearchFormProvider) ((CtlAbstractForm) widget).getProvider();
                }
            }
            // The button listener calls formProvider without a null check, so setup stops here
            // rather than install a button that would fail on click.
            if (this.formProvider == null) {
                throw new RuntimeException("Error when initializing search providers");
            }

            Element formElement = PortalContactHelperProvider.getElement(this.userExtendedDefinition, this.contactSearchName, "form");
            if (formElement == null) {
                throw new VDocException(
                        "invalid form fields", // FIXME code error
                        new String[] {});
            }

            // Localized key used unless the form element carries a searchButtonLabel attribute.
            String searchButtonLabel = "LG_LAUNCH_SEARCH";
            // Clearing first leaves the search button as the only button on the form.
            this.formProvider.getForm().getButtonsContainer().clear();
            if (formElement.hasAttribute("searchButtonLabel")) {
                searchButtonLabel = formElement.getAttribute("searchButtonLabel");
            }
            CtlButton search = formProvider.getForm()
                    .createButton("search", new CtlLocalizedText(searchButtonLabel), true, this.searchButtonListener);

            formProvider.getForm().getButtonsContainer().add(search);

        } catch (Exception e) {
            Navigator.getNavigator().processErrors(e, true);
        }
    }

    /**
     * Update the view configuration (define : line(s), column(s),sql, parameters for contrainst, etc)
     * 
     * @param defaultSystemViewElement
     *            - base configuration
     * @return the names of the configured columns
     */
    private List<String> updateViewElement( Element defaultSystemViewElement ) {
        // On any failure the method returns null instead of this list, and the button listener
        // treats null as the signal to stop.
        List<String> columns = new ArrayList<String>();

        // Declared outside the try so the finally block can release the module however the try
        // ends.
        IPortalModule portalModule = null;
        try {
            portalModule = Modules.getPortalModule();
            Element viewElement = PortalContactHelperProvider.getElement(this.userExtendedDefinition, this.contactSearchName, "view");
            if (viewElement == null) {
                throw new VDocException(
                        "invalid view columns", // FIXME code error
                        new String[] {});
            }

            /** Setup SQL part */

            Element sql = XMLUtils.selectChildElement(defaultSystemViewElement, new String[] { "sql" });
            // The sql element and its request, inputs and outputs children are each created when
            // absent, so the base screen need not declare them.
            if (sql == null) {
                sql = XMLUtils.createElement(defaultSystemViewElement, "sql");
            }

            // The connection name defaults to empty, and a lookup that finds no definition ends in
            // the IllegalArgumentException below, which the catch reports.
            String connectionName = "";
            if (viewElement.hasAttribute("connectionName")) {
                connectionName = viewElement.getAttribute("connectionName");
            }
            IConnectionDefinition<?> connection = portalModule.getConnectionDefinition(portalModule.getSysadminContext(),
                    connectionName);
            if (connection == null) {
                throw new IllegalArgumentException("The 'connection' argument should not be null or empty! fill attribute connectionName in viewElement");
            }
            sql.setAttribute("connection", connectionName);

            Element request = XMLUtils.selectChildElement(sql, new String[] { "request" });
            if (request == null) {
                request = XMLUtils.createElement(sql, "request");
            }
            StringBuffer qBuffer = new StringBuffer();
            // Selects distinct user ids; the left outer joins keep users who have no matching row
            // in either joined table.
            qBuffer.append("SELECT DISTINCT( vu.id ) AS id FROM vdoc_user vu ");
            qBuffer.append("LEFT OUTER JOIN r_stosysUser rsu ON rsu.id = vu.resourceTable_id ");
            qBuffer.append("LEFT OUTER JOIN r_stosysUserCol rsuc ON rsuc.resource_id = vu.resourceTable_id ");
            qBuffer.append("WHERE ");
            qBuffer.append("vu.status <> '0' ");
            qBuffer.append("AND vu.id > '2' ");
            // getContraints also rebuilds queryParameters, and its order matches the ?
            // placeholders it appends; two text filters give two LIKE ? clauses and two list
            // entries in that same order.
            qBuffer.append(getContraints());
            qBuffer.append(" ORDER BY vu.id");
            // Replaces whatever request text the base screen carried.
            request.setTextContent(qBuffer.toString());

            Element inputs = XMLUtils.selectChildElement(sql, new String[] { "inputs" });
            if (inputs == null) {
                inputs = XMLUtils.createElement(sql, "inputs");
            }

            Element outputs = XMLUtils.selectChildElement(sql, new String[] { "outputs" });
            if (outputs == null) {
                outputs = XMLUtils.createElement(sql, "outputs");
            }

            /** Setup column(s) parts */
            for ( Element columnElement : XMLUtils.selectChildNodes(defaultSystemViewElement, "column") ) {
                // Base columns are removed first, so only the columns of the configured view
                // remain.
                defaultSystemViewElement.removeChild(columnElement);
            }

            if (viewElement == null) {
                throw new VDocException(
                        "invalid view columns", // FIXME code error
                        new String[] {});
            }

            // Each configured column adds a column element. One without a name still adds an empty
            // element but is left out of the returned list; columns "lastName" and "" give two
            // elements and the list ["lastName"].
            for ( Element columnElement : XMLUtils.selectChildNodes(viewElement, "column") ) {
                Element duplicateColumnElement = DomHelper.addElement(defaultSystemViewElement, "column");
                String name = columnElement.getAttribute("name");
                if (StringUtils.isNotEmpty(name)) {
                    duplicateColumnElement.setAttribute("name", name);
                    columns.add(name);
                    if (columnElement.hasAttribute("zone")) {
                        duplicateColumnElement.setAttribute("zone", (columnElement.getAttribute("zone")));
                    }
                    if (columnElement.hasAttribute("displayLabel")) {
                        duplicateColumnElement.setAttribute("displayLabel", (columnElement.getAttribute("displayLabel")));
                    }
                    // Copied even when absent, in which case DOM getAttribute yields an empty
                    // string.
                    duplicateColumnElement.setAttribute("label", (columnElement.getAttribute("label")));
                }
            }

            // Label, description and displayMode override the base values only when present and
            // non-empty.
            if (viewElement.hasAttribute("label")) {
                String ctlLabel = viewElement.getAttribute("label");
                if (StringUtils.isNotEmpty(ctlLabel)) {
                    defaultSystemViewElement.setAttribute("label", ctlLabel);
                }
            }

            if (viewElement.hasAttribute("description")) {
                String ctlDescription = viewElement.getAttribute("description");
                if (StringUtils.isNotEmpty(ctlDescription)) {
                    defaultSystemViewElement.setAttribute("description", ctlDescription);
                }
            }

            if (viewElement.hasAttribute("displayMode")) {
                String displayMode = viewElement.getAttribute("displayMode");
                if (StringUtils.isNotEmpty(displayMode)) {
                    defaultSystemViewElement.setAttribute("displayMode", displayMode);
                }
            }

        } catch (Exception e) {
            getNavigator().processErrors(e, true);
            // The error has already been reported, so the caller only needs to stop.
            return null;
        } finally {
            Modules.releaseModule(portalModule);
        }

        return columns;
    }

    /**
     * Construct the query from filter values
     * 
     * @return the query
     */
    @SuppressWarnings("unchecked")
    private String getContraints() {
        StringBuffer querry = new StringBuffer();
        // Each call replaces the list, so its entries belong only to the clause returned by this
        // call.
        this.queryParameters = new ArrayList<Object>();

        // A null filter map yields an empty string, which leaves only the fixed status and id
        // conditions.
        if (this.formProvider.getFilterValues() != null) {

            Iterator<Map.Entry<String, Object>> iterator = this.formProvider.getFilterValues().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object value = entry.getValue();
                String propertyName = entry.getKey();

                if (value != null) {
                    // Runs for every non-null value before its column is resolved.
                    PortalContactHelperProvider.checkValueToProperty(this.userExtendedDefinition, propertyName, value);

                    String propertyColumnName = getColumnName(propertyName);

                    // An empty string adds no condition at all.
                    if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
                        // The text is bound as a parameter; its !, % and _ are escaped to match themselves
                        String valueEscape = ((String) value).replaceAll("([!%_])", "!$1");
                        querry.append(" AND " + propertyColumnName + " LIKE ? ESCAPE '!'");
                        // The filter is a prefix match: "50%_a" is escaped to "50!%!_a" and bound
                        // as "50!%!_a%", which matches values starting with the literal text
                        // 50%_a.
                        this.queryParameters.add(valueEscape + "%");
                    } else if (value instanceof IOrganization || value instanceof ILocalization) {
                        // Both interfaces are cast to DirectoryObject so one helper can expand
                        // their children.
                        addChildrenDirectoryObject(querry, propertyColumnName, (DirectoryObject) value);
                    } else if (value instanceof IUser) {
                        // Users and groups are compared by numeric id, written into the SQL as a
                        // quoted literal.
                        querry.append(" AND " + propertyColumnName + " = '" + ((IUser) value).getId().toLong() + "' ");
                    }
                    else if (value instanceof IGroup) {
                        querry.append(" AND " + propertyColumnName + " = '" + ((IGroup) value).getId().toLong() + "' ");
                    } else if (value instanceof Number) {
                        // Numbers are written in their toString form; values of any other type add
                        // no condition.
                        querry.append(" AND " + propertyColumnName + " = '" + value + "' ");
                    }

                }

            }
        }

        return querry.toString();
    }

    private void addChildrenDirectoryObject( StringBuffer querry, String propertyColumnName,
            DirectoryObject directoryObject ) {
        // Starts empty, so a directory object of neither kind falls through to the plain equality
        // below.
        Collection<? extends DirectoryObject> childrens = new ArrayList<DirectoryObject>();
        if (directoryObject instanceof IOrganization) {
            childrens = CollectionUtils.cast(((IOrganization) directoryObject).getOrganizations(),
                    DirectoryObject.class);
        } else if (directoryObject instanceof ILocalization) {
            childrens = CollectionUtils.cast(((ILocalization) directoryObject).getLocalizations(),
                    DirectoryObject.class);
        }

        // With children, the object and the children the call returns are matched together;
        // organization 10 with children 11 and 12 gives " AND ( col IN ( '10' , '11'  , '12'  ) )
        // ".
        if (CollectionUtils.isNotEmpty(childrens)) {
            querry.append(" AND (");
            querry.append(" " + propertyColumnName + " IN ( '" + directoryObject.getId().toLong() + "'");
            for ( DirectoryObject children : childrens ) {
                querry.append(" , '" + children.getId().toLong() + "' ");
            }
            querry.append(" ) ) ");
        } else {
            // With no children only the object's own id is matched.
            querry.append(" AND " + propertyColumnName + " = '" + directoryObject.getId().toLong() + "' ");
        }
    }

    private String getColumnName( String propertyName ) {
        // Returns null for an empty name and for an extended property the definition does not
        // contain.
        String propertyColumnName = null;

        if (StringUtils.isNotEmpty(propertyName)) {
            if (PortalContactHelperProvider.isExtendedAttribute(propertyName)) {
                // The part after "extended:" is the property name looked up in the user extended
                // definition.
                IProperty prop = this.userExtendedDefinition.getProperty(propertyName.substring("extended:".length()));
                if (prop != null) {
                    // The cast assumes the definition returns Property instances that carry their
                    // data column name.
                    propertyColumnName = ((Property) prop).getDataColumnName();
                }
            } else {
                // These reference properties, matched ignoring case, map to their id columns; any
                // other name is used as the column name unchanged.
                if (StringUtils.equalsIgnoreCase(propertyName, "assistant")) {
                    propertyColumnName = "assistant_id";
                } else if (StringUtils.equalsIgnoreCase(propertyName, "hierarchicalManager")) {
                    propertyColumnName = "hierarchicalManager_id";
                } else if (StringUtils.equalsIgnoreCase(propertyName, "manager")) {
                    propertyColumnName = "manager_id";
                } else if (StringUtils.equalsIgnoreCase(propertyName, "localization")) {
                    propertyColumnName = "localization_id";
                } else if (StringUtils.equalsIgnoreCase(propertyName, "organization")) {
                    propertyColumnName = "organization_id";
                } else {
                    propertyColumnName = propertyName;
                }

            }
        }
        return propertyColumnName;
    }

    /**
     * An instance field, so it is set when the object is built and is ready before readyState
     * passes it to createButton.
     */
    private ActionListener searchButtonListener = new ActionListener() {

                                                    @Override
                                                    public void onClick( ActionEvent event ) {

                                                        // An empty filter hides the current results instead
                                                        // of running a query.
                                                        if (formProvider.isEmptyFilter()) {
                                                            if (viewProvider != null) {
                                                                viewProvider.getView().setHidden(true);
                                                            }
                                                            return;
                                                        }

                                                        // Failed validation shows an alert and leaves any
                                                        // current view in place.
                                                        if (!formProvider.validate(true)) {
                                                            getNavigator().getRootNavigator().showAlertBox(
                                                                    getStaticString("VDOC_KIT_PORTAL_CONTACT_MANDATORIES_FIELDS"));
                                                            return;
                                                        }

                                                        // Remove existing view
                                                        for ( Iterator<Widget> iterator = abstractGroup.getSubElements().iterator(); iterator.hasNext(); ) {
                                                            Widget widget = iterator.next();
                                                            if (widget instanceof CtlAbstractView) {
                                                                // Removal goes through the iterator so the
                                                                // sub-element list can change while it is being
                                                                // walked.
                                                                iterator.remove();
                                                            }
                                                        }

                                                        // Names the base screen element that is copied for
                                                        // every search.
                                                        NavigateContext ctx = new NavigateContext();
                                                        ctx.setClassName(VIEW_CLASS_NAME);
                                                        ctx.setMethodName(VIEW_METHOD_NAME);
                                                        Document doc = DomHelper.newDocument();
                                                        // updateViewElement rewrites the result of
                                                        // DomHelper.copy into a new document.
                                                        Element newSystemScreenElement = (Element) DomHelper.copy(
                                                                getNavigator().getScreenElement(ctx), doc);
                                                        // Must run before setQueryParameters below, since it
                                                        // refills queryParameters through getContraints.
                                                        List<String> columnNameList = updateViewElement(newSystemScreenElement);
                                                        // The error is already reported; the old view has
                                                        // already been removed, so no results are shown.
                                                        if (columnNameList == null) {
                                                            return;
                                                        }

                                                        CtlAbstractView generatedView = XMLScreenHelper.buildView(
                                                                newSystemScreenElement, getNavigator().getCurrentNavigation());
                                                        // The generated view's provider is expected to be a
                                                        // PortalContactQueryViewProvider and is kept so a
                                                        // later empty search can hide it.
                                                        viewProvider = (PortalContactQueryViewProvider) generatedView.getProvider();
                                                        viewProvider.getView().setHidden(false);
                                                        // The provider is initialized, then given the
                                                        // parameters and column names before its columns and
                                                        // items are requested.
                                                        viewProvider.init();
                                                        viewProvider.setQueryParameters(queryParameters);

                                                        viewProvider.setColumnNames(columnNameList);
                                                        viewProvider.getColumns();
                                                        viewProvider.getItems();

                                                        // The view joins the group only after its columns
                                                        // and items have been loaded.
                                                        abstractGroup.getSubElements().add(generatedView);

                                                    }
                                                };

}
