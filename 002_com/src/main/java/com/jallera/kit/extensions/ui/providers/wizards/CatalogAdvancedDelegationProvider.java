/*
 * Runs a four-page wizard that hands workflow work from a set of replaced users over to one
 * substitute within a single catalog. prepareData loads the catalog named by the navigation
 * context. validate copies each page's field values into the instance fields, and activate reads
 * them back on later pages. The documents page turns the chosen users and roles into SQL fragments
 * for its selector. The report page performs the replacement and shows the collected report. Pages
 * depend on earlier ones: the documents page needs the users and roles, and the report page needs
 * every selection.
 */
package com.jallera.kit.extensions.ui.providers.wizards;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.ui.core.providers.wizards.classes.ReplacementImpl;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlReport;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.jallera.kit.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CatalogAdvancedDelegationProvider extends BaseWizardProvider {

    private static final Logger LOG = Logger.getLogger(CatalogAdvancedDelegationProvider.class);

    /**
     * Page names are compared with ISection.getName() to choose the branch taken in activate and
     * in validate.
     */
    private static final String PAGE_PEOPLE_CHOICE = "page1";
    private static final String PAGE_ROLES_CHOICE = "page2";
    private static final String PAGE_DOCUMENTS_CHOICE = "page3";
    private static final String PAGE_REPPORT = "page4";

    /**
     * Names of the fields looked up in the wizard document through getAbstractFieldByName.
     */
    private static String FIELD_REPLACED = "fldReplaced";
    private static String FIELD_SUBSTITUTES = "fldSubstitute";
    private static String FIELD_ROLES = "fldRoles";
    private static String FIELD_PROFILES = "fldProfiles";
    private static String FIELD_DOCUMENTS = "fldDocuments";

    /**
     * Wizard state shared between validate, which fills each field from its own page, and
     * activate, which reads it on a later page; until that page validates, the field is null.
     */
    protected ICatalog catalog;
    /**
     * Raw collection of the users being replaced; activate casts each element to IUser and the
     * report step casts it to User.
     */
    protected Collection replaced;
    protected IUser substitute;
    protected Collection<IOperatorRole> roles;
    protected Collection<IProfile> profiles;
    protected Collection<IWorkflowInstance> workflowInstances;

    public CatalogAdvancedDelegationProvider(INavigateContext navigateContext, AbstractDocument document, CtlAbstractWizard wizard) {
        super(navigateContext, document, wizard);
    }

    @Override
    public boolean prepareData() {
        // The object name from the navigation context holds the catalog key, which the workflow
        // module converts into an id.
        String key = context.getObjectName();

        try {
            catalog = getWorkflowModule().getCatalog(getWorkflowModule().convertId(key));
            // A missing catalog is signalled by throwing MissingObjectException; a
            // WorkflowModuleException is logged and makes preparation return false.
            if (catalog == null)
                throw new MissingObjectException("Catalog sould not be null : " + key);
        } catch (WorkflowModuleException e) {
            LOG.error(e);
            return false;
        }

        return true;
    }

    public void activate(ISection wizardPage) {
        try {
            String pageName = wizardPage.getName();
            if (PAGE_ROLES_CHOICE.equals(pageName)) {
                // The roles selector receives the catalog id as a string, whereas the documents
                // selector below receives it as a long.
                SelectorField fldRoles = (SelectorField) document.getAbstractFieldByName(FIELD_ROLES).getDefaultWidget();
                fldRoles.addParameter("catalog", catalog.getId().toString());
            } else if (PAGE_DOCUMENTS_CHOICE.equals(pageName)) {
                SelectorField fldDocuments = (SelectorField) document.getAbstractFieldByName(FIELD_DOCUMENTS).getDefaultWidget();
                fldDocuments.addParameter("catalog", catalog.getId().toLong());

                List<Object> parameters = new ArrayList<>();
                parameters.add(catalog.getId().toLong());
                // Looks up the name of the catalog's data table, which is passed to the documents
                // selector as its own parameter.
                String dataTableName = SqlUtils.getValue("select dataTableName from vdp_catalog where id = ?", String.class, parameters);
                fldDocuments.addParameter("dataTableName", dataTableName);

                // Builds an OR list over the replaced user ids, with no separator after the last
                // one. For ids 5 and 9 (nb = 2) it yields "and ( utof.id = 5 or utof.id = 9 )". An
                // empty selection gives "and ( )".
                String usersConstraint = "and (";
                int i = 1;
                int nb = replaced.size();
                for (Iterator iterator = replaced.iterator(); iterator.hasNext();) {
                    IUser user = (IUser) iterator.next();
                    usersConstraint += " utof.id = " + user.getId().toString() + (i == nb ? "" : " or");
                    i++;
                }
                usersConstraint += " )";

                fldDocuments.addParameter("users", usersConstraint);

                // For each chosen role, adds an EXISTS test on that role's data column table,
                // matching rows of the current resource r that link to any replaced user. With one
                // role whose column is col and users 5 and 9, the result is "OR ( EXISTS ( SELECT
                // 1 FROM col rtn WHERE rtn.resource_id = r.id AND ( rtn.link_id = 5 OR rtn.link_id
                // = 9 ) ))".
                String rolesConstraint = "OR (";
                i = 1;
                nb = roles.size();
                for (IOperatorRole operatorRole : roles) {
                    List<Object> opParameters = new ArrayList<>();
                    opParameters.add(operatorRole.getName());
                    opParameters.add(catalog.getId().toLong());

                    // The role's dataColumnName, read for this role name and catalog, is used as
                    // the table name in the subquery.
                    String roleTableName = SqlUtils.getValue(
                                "select dataColumnName from vdp_property where name = ? AND catalog_id = ?",
                                String.class, opParameters);

                    rolesConstraint += " EXISTS ( SELECT 1 FROM " + roleTableName + " rtn WHERE rtn.resource_id = r.id ";
                    String roleUsersConstraint = "AND (";
                    int y = 1;
                    int yn = replaced.size();
                    for (Iterator iterator = replaced.iterator(); iterator.hasNext();) {
                        IUser user = (IUser) iterator.next();
                        roleUsersConstraint += " rtn.link_id = " + user.getId().toString() + (y == yn ? "" : " OR");
                        y++;
                    }
                    roleUsersConstraint += " )";

                    rolesConstraint += roleUsersConstraint;
                    // The trailing " OR" is dropped after the last role, found by comparing the
                    // counter i with nb.
                    rolesConstraint += " )" + (i==nb?"":" OR");
                    i++;
                }
                rolesConstraint += ")";

                fldDocuments.addParameter("roles", rolesConstraint);
            } else if (PAGE_REPPORT.equals(pageName)) {
                // The report collector gathers the results of both replacement steps so they can
                // be shown on one page.
                ReportCollector reportCollector =  new ReportCollector();
                try {
                    // Enqueuing is denied for the duration of the replacement and allowed again in
                    // finally, even when a step throws.
                    getNavigator().denyEnqueue();

                    // First delegates the selected workflow instances, then replaces the users in
                    // the chosen roles and profiles for the whole catalog. Each step adds its own
                    // report.
                    reportCollector.addReport(delegateResources(roles, workflowInstances, replaced, substitute));
                    ReplacementImpl replacementImpl = new ReplacementImpl();
                    // ReplacementImpl works on implementation types, so the catalog, the
                    // substitute and the role and profile collections are cast from their
                    // interfaces.
                    reportCollector.addReport(replacementImpl.replaceInRoles((Catalog) catalog, CollectionUtils.cast(roles, OperatorRole.class),
                            CollectionUtils.cast(profiles, Profile.class), replaced, (User) substitute, getLanguage()));
                } finally {
                    getNavigator().allowEnqueue();
                }
                // When neither step reported anything, an info line is added so the report page
                // does not show an empty report.
                if (reportCollector.isEmpty()) {
                    reportCollector.addInfo(getStaticString("LG_PEOPLEREPLACEMENT_REPORT_EMPTY"));
                }
                CtlWizardPage page = (CtlWizardPage) wizardPage;
                page.setContent(new CtlReport(reportCollector));
            }
        } catch (Exception e) {
            // On any failure, enqueuing is allowed again, the stack trace is shown as page
            // content, and only the terminate button stays visible. The user can then close the
            // wizard but cannot move to another page or cancel.
            getNavigator().allowEnqueue();
            ((CtlAbstractWizardPage) wizardPage).setInformation(new CtlLocalizedText("LG_ERROROCCURED"));
            wizardPage.setContent(new CtlText(ExceptionUtils.getStackTrace(e)));
            ((CtlAbstractWizardPage) wizardPage).getWizard().getPreviousButton().setHidden(true);
            ((CtlAbstractWizardPage) wizardPage).getWizard().getNextButton().setHidden(true);
            ((CtlAbstractWizardPage) wizardPage).getWizard().getTerminateButton().setHidden(false);
            ((CtlAbstractWizardPage) wizardPage).getWizard().getCancelButton().setHidden(true);
            getNavigator().processErrors(e);
        }
    }

    @Override
    public boolean validate(boolean checkMandatory, ISection wizardPage) {
        // The base validation runs first, and its failure stops page-specific checks.
        if (!super.validate(checkMandatory, wizardPage))
            return false;
        try {
            String pageName = wizardPage.getName();
            if (PAGE_PEOPLE_CHOICE.equals(pageName)) {
                AbstractField fdlReplaced = document.getAbstractFieldByName(FIELD_REPLACED);
                AbstractField fdlSubstitue = document.getAbstractFieldByName(FIELD_SUBSTITUTES);
                // The replaced field value is taken as a raw collection, and the substitute is
                // cast to User.
                replaced = (Collection) fdlReplaced.getValue();
                substitute = (User) fdlSubstitue.getValue();
                /*
                 * The substitute must not be one of the replaced users
                 */
                if (replaced.contains(substitute)) {
                    ((CtlInputWidget) fdlSubstitue.getDefaultWidget()).inform(getStaticString("LG_PEOPLEREPLACEMENT_ERROR_CANT_CONTAIN_SUBSTITUTE"));
                    return false;
                }
            } else if (PAGE_ROLES_CHOICE.equals(pageName)) {
                AbstractField fdlRoles = document.getAbstractFieldByName(FIELD_ROLES);
                // Roles and profiles are stored together when leaving the roles page; the report
                // page passes both to replaceInRoles.
                roles = CollectionUtils.cast(fdlRoles.getValue(), IOperatorRole.class);
                this.profiles = CollectionUtils.cast(document.getAbstractFieldByName(FIELD_PROFILES).getValue(), IProfile.class);
            } else if (PAGE_DOCUMENTS_CHOICE.equals(pageName)) {
                AbstractField fdlDocuments = document.getAbstractFieldByName(FIELD_DOCUMENTS);
                // The documents selector returns generic resources. The "id" value of each one is
                // converted and loaded as a workflow instance, in selection order.
                Collection<GenericResource> genericResources = CollectionUtils.cast(fdlDocuments.getValue(), GenericResource.class);
                Collection<IWorkflowInstance> arrWorkflowInstances = new ArrayList<>();
                for (GenericResource genericResource : genericResources) {
                    arrWorkflowInstances.add(getWorkflowModule().getWorkflowInstance(getWorkflowModule().convertId(genericResource.getValue("id"))));
                }
                workflowInstances = CollectionUtils.cast(arrWorkflowInstances, IWorkflowInstance.class);
            }
            return true;
        } catch (Exception e) {
            // Errors go to the navigator, and returning false keeps the wizard on the current
            // page.
            getNavigator().processErrors(e);
            return false;
        }
    }

    /**
     * Replaces the given users by the substitute in the given roles of each workflow instance,
     * writing into one shared collector. Each instance's workflow values are recalculated right
     * after its own replacement. An empty resources collection returns an empty report.
     */
    public IReport delegateResources(Collection<? extends IOperatorRole> roles, Collection<? extends IWorkflowInstance> resources, Collection<? extends IUser> users,
                                     IUser substitute) {

        ReplacementImpl replacementImpl = new ReplacementImpl();
        ReportCollector reportCollector = new ReportCollector();
        for (IWorkflowInstance wi : resources) {
            replacementImpl.replaceInWorkflowInstance(reportCollector, (WorkflowInstance) wi, CollectionUtils.cast(roles, OperatorRole.class),
                    CollectionUtils.cast(users, User.class), (User) substitute, getLanguage());
            ((WorkflowInstance) wi).calculateWorkflowValues();
        }
        return reportCollector;
    }

}
