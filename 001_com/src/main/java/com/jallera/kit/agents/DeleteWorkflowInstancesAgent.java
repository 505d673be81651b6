/*
 * Deletes workflow instances chosen by the agent's XML configuration. execute reads each deletion
 * element and looks up its organization, project and catalog through the sysadmin context. For
 * each container named in that element, it builds a view controller query from the element's
 * constraint children plus a required day-count cutoff, evaluates the query and deletes the
 * returned instances. It writes per-container counts of deleted and failed instances to the
 * report. getStatus turns a status name into the numeric sys_Status value used in that query. Any
 * failure outside the per-instance delete loop stops the whole run with an SDKException.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.agent.base.BaseAgent;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * Agent used to delete workflow instances of given containers matching the configured constraints
 *
 */
public class DeleteWorkflowInstancesAgent extends BaseAgent {

    private static final Logger LOG = Logger.getLogger(DeleteWorkflowInstancesAgent.class);

    /**
     * Child element names read from the agent configuration: deletion elements hold the target,
     * and constraint elements under them hold the filters.
     */
    private static final String CONSTRAINT_TAG = "constraint";
    private static final String DELETION_TAG = "deletion";
    /**
     * Attribute names a constraint element may carry; the date field and day count are only used
     * when both are present on the same element.
     */
    private static String CONSTRAINT_DOCUMENTSTATE = "documentState";
    private static String CONSTRAINT_PROCESSSTATE = "processState";
    private static String CONSTRAINT_LESSTHANNBOFDAYS = "lessThanNbOFDays";
    private static String CONSTRAINT_DATEFIELD = "dateField";
    /**
     * Status names accepted by getStatus, compared after upper-casing the configured value.
     */
    private static String STATUS_NAME_TERMINATED = "TERMINATED";
    private static String STATUS_NAME_STARTED = "STARTED";
    private static String STATUS_NAME_ABORTED = "ABORTED";
    private static String STATUS_NAME_DRAFT = "DRAFT";
    /**
     * Numeric value returned for DRAFT; only status values above it add a sys_Status equals
     * constraint.
     */
    private static int STATUS_DRAFT = 0;


    /**
     * Attribute names on each deletion element; the containers attribute holds a semicolon
     * separated list.
     */
    private static String CONFIG_STATUS = "status";
    private static String CONFIG_ORGANIZATION = "organization";
    private static String CONFIG_CATALOG = "catalog";
    private static String CONFIG_PROJECT = "project";
    private static String CONFIG_WORKFLOW_CONTAINERS = "workflowContainers";

    /*
     * (non-Javadoc)
     *
     * @see com.galtefen.vdoc.sdk.agent.base.BaseAgent#execute()
     */
    @Override
    protected void execute() {
        // The sysadmin context is used for every lookup, query and delete below.
        IContext context = getWorkflowModule().getSysadminContext();

        Element agentConfiguration;
        String statusAttValue = "";
        String dateFieldAttValue = "";
        String documentStateAttValue = "";
        String processStateAttValue = "";
        String lessThanNbOFDaysAttValue = "";
        List<Element> constraintList;
        int nbDocOK = 0;
        int nbDocKO = 0;
        IWorkflowContainer workflowContainer = null;

        try {
            agentConfiguration = super.getConfiguration();

            List<Element> deletionList = XMLUtils.selectChildNodes(agentConfiguration, DELETION_TAG);

            // Each deletion element is handled on its own, with new state collections and a new
            // calendar.
            for (Element deletionNode : deletionList) {
                Collection<String> cDocumentStateValues = new ArrayList<String>();
                Collection<String> cProcessStateValues = new ArrayList<String>();
                Calendar calNow = Calendar.getInstance();
                // Cleared so a date constraint from the previous deletion element does not carry
                // over; if this element has none, the empty value fails the integer parse below.
                dateFieldAttValue = "";
                lessThanNbOFDaysAttValue = "";

                String organizationAttValue = deletionNode.getAttribute(CONFIG_ORGANIZATION);
                Validate.notNull(organizationAttValue, CONFIG_ORGANIZATION);
                String projectAttValue = deletionNode.getAttribute(CONFIG_PROJECT);
                Validate.notNull(projectAttValue, CONFIG_PROJECT);
                String catalogAttValue = deletionNode.getAttribute(CONFIG_CATALOG);
                Validate.notNull(catalogAttValue, CONFIG_CATALOG);
                String workflowContainersAttValue = deletionNode.getAttribute(CONFIG_WORKFLOW_CONTAINERS);
                Validate.notNull(workflowContainersAttValue, CONFIG_WORKFLOW_CONTAINERS);

                IOrganization organization = getDirectoryModule().getOrganization(context, organizationAttValue.trim());
                Validate.notNull(organization, "organization not found for configuration key organization");

                IProject project = getProjectModule().getProject(context, projectAttValue.trim(), organization);
                Validate.notNull(project, "project do not exist");

                ICatalog catalog = getWorkflowModule().getCatalog(context, catalogAttValue.trim(), project);
                Validate.notNull(catalog, "catalog do not exist");

                // For example "Requests; Orders" gives "Requests" and " Orders", and the second is
                // trimmed before lookup; an unknown name fails the run through Validate.
                String[] workflowContainerNameList = workflowContainersAttValue.split(";");
                for (String workflowContainerName : workflowContainerNameList) {
                    workflowContainerName = workflowContainerName.trim();
                    workflowContainer = getWorkflowModule().getWorkflowContainer(context, catalog, workflowContainerName);
                    Validate.notNull(workflowContainer, "workflowContainer do not exist");

                    printInfo(" -> " + workflowContainer.getName());

                    // A new view controller for each container, so the constraints built for one
                    // container's query are not added again to the next.
                    IViewController viewController = getWorkflowModule().getViewController(context);
                    // Stays -1 when no status constraint is given or the name is not recognised;
                    // the delete loop then treats the instances as non-draft.
                    int nbStatus = -1;

                    constraintList = XMLUtils.selectChildNodes(deletionNode, CONSTRAINT_TAG);

                    for (Element constraintNode : constraintList) {
                        // Each constraint element is matched by its first attribute in this order:
                        // status, the date pair, documentState, processState. An element with both
                        // status and documentState only applies the status.
                        if (constraintNode.hasAttribute(CONFIG_STATUS)) {
                            statusAttValue = constraintNode.getAttribute(CONFIG_STATUS);
                            if (StringUtils.isNotEmpty(statusAttValue)) {
                                nbStatus = getStatus(statusAttValue);
                                // DRAFT (0) and unknown names (-1) add no status filter; drafts
                                // are narrowed later by their history instead.
                                if (nbStatus > STATUS_DRAFT) {
                                    viewController.addEqualsConstraint("sys_Status", nbStatus);
                                }
                            }
                        } else if (constraintNode.hasAttribute(CONSTRAINT_DATEFIELD) && constraintNode.hasAttribute(CONSTRAINT_LESSTHANNBOFDAYS)) {
                            // Only recorded here; the cutoff constraint is added after all
                            // constraints are read.
                            dateFieldAttValue = constraintNode.getAttribute(CONSTRAINT_DATEFIELD);
                            lessThanNbOFDaysAttValue = constraintNode.getAttribute(CONSTRAINT_LESSTHANNBOFDAYS);
                        } else if (constraintNode.hasAttribute(CONSTRAINT_DOCUMENTSTATE)) {
                            documentStateAttValue = constraintNode.getAttribute(CONSTRAINT_DOCUMENTSTATE);

                            // DocumentState -> InConstraint Array
                            String[] documentStateAttValueTab = documentStateAttValue.split(";");
                            for (String documentStateValue : documentStateAttValueTab) {
                                documentStateValue = documentStateValue.trim();
                                if (StringUtils.isNotEmpty(documentStateValue)) {
                                    cDocumentStateValues.add(documentStateValue);
                                }
                            }

                            if (cDocumentStateValues != null && !cDocumentStateValues.isEmpty()) {
                                // Instances match when their DocumentState is any of the collected
                                // values.
                                viewController.addInConstraint("DocumentState", cDocumentStateValues);
                            }

                        } else if (constraintNode.hasAttribute(CONSTRAINT_PROCESSSTATE)) {
                            processStateAttValue = constraintNode.getAttribute(CONSTRAINT_PROCESSSTATE);

                            // ProcessState -> InConstraint Array
                            String[] processStateAttValueTab = processStateAttValue.split(";");
                            for (String processStateValue : processStateAttValueTab) {
                                processStateValue = processStateValue.trim();
                                if (StringUtils.isNotEmpty(processStateValue)) {
                                    cProcessStateValues.add(processStateValue);
                                }
                            }

                            if (cProcessStateValues != null && !cProcessStateValues.isEmpty()) {
                                // Instances match when their ProcessState is any of the collected
                                // values.
                                viewController.addInConstraint("ProcessState", cProcessStateValues);
                            }
                        }
                    }

                    Validate.notNull(dateFieldAttValue, "dateField should not be null");
                    Validate.notNull(lessThanNbOFDaysAttValue, "lessThanNbOFDays should not be null and should be an integer");
                    //Check if is an integer
                    try {
                        // With a value of 30, the cutoff is the current time minus 30 days, so
                        // only instances whose date field is at or before that moment are
                        // returned. A negative value moves the cutoff into the future.
                        int nbDay = Integer.parseInt(lessThanNbOFDaysAttValue);
                        Date now = new Date();
                        // Resets the calendar to now, because the same calendar serves every
                        // container of this deletion element; without it each container would
                        // subtract the days again.
                        calNow.setTime(now);
                        calNow.add(Calendar.DATE, -nbDay);
                        viewController.addLessOrEqualsConstraint(dateFieldAttValue, calNow.getTime());
                    } catch (NumberFormatException nfe) {
                        // A missing or non-integer day count stops the run, since the catch at the
                        // end rethrows it.
                        throw new SDKException("lessThanNbOFDays should not be null and should be an integer");
                    }

                    // Runs the combined query: status, states and date cutoff together.
                    Collection<IWorkflowInstance> cDocs = viewController.evaluate(workflowContainer);

                    // Counters restart for each container, so the totals printed below are per
                    // container.
                    nbDocOK = 0;
                    nbDocKO = 0;

                    printInfo("");

                    for (IWorkflowInstance doc : cDocs) {
                        try {
                            // For the DRAFT status, only instances with no history events are
                            // deleted; the rest are skipped and counted in neither total.
                            if (nbStatus == 0) { // DRAFT
                                if (doc.getHistory() == null || doc.getHistory().getEvents() == null || doc.getHistory().getEvents().size() == 0) {
                                    // Document with no events -> delete
                                    printInfo(" -- ref : " + doc.getValue("sys_Reference") + " deleted");
                                    doc.delete(context);
                                    nbDocOK++;
                                }

                            } else {
                                printInfo(" -- ref : " + doc.getValue("sys_Reference") + " deleted");
                                doc.delete(context);
                                nbDocOK++;
                            }
                        } catch (Exception ex) {
                            printInfo(" -- deletion failed: " + ex);
                            nbDocKO++;
                        }
                    }

                    if (workflowContainer != null) {
                        printInfo("");
                        printInfo(
                                "Number of documents deleted on " + workflowContainer.getLabel() + " process: " + String.valueOf(nbDocOK));
                        printInfo(
                                "Number of documents not deleted on " + workflowContainer.getLabel() + " process: " + String.valueOf(nbDocKO));
                    }
                }
            }

        } catch (Exception e) {
            // Any configuration, lookup or query error ends the agent run as an SDKException.
            throw new SDKException(e);
        }

        return;
    }

    /**
     * Maps a name, ignoring case, to the sys_Status value used in the query: STARTED 2, TERMINATED
     * 32, ABORTED 128, DRAFT 0, and -1 for anything else.
     */
    private int getStatus(String status) {
        if (status.toUpperCase().equals(STATUS_NAME_STARTED)) {
            return 2;
        } else if (status.toUpperCase().equals(STATUS_NAME_TERMINATED)) {
            return 32;
        } else if (status.toUpperCase().equals(STATUS_NAME_ABORTED)) {
            return 128;
        } else if (status.toUpperCase().equals(STATUS_NAME_DRAFT)) {
            return STATUS_DRAFT;
        }
        return -1;
    }

}
