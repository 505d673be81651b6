/*
 * Assigns a configured workflow task to a series of operators one after another, driven by
 * configuration keys built from SERIAL_BEHAVIOR_PREFIX, the workflow container name and the task
 * name. The three overridden hooks share state through two workflow fields: a collection of
 * remaining operators and a single assigned operator. When the extension picks operators for the
 * task, onEvaluateOperators offers the first remaining operator, or the assigned operator after a
 * reassign. onTerminateTaskInstance removes that first operator when the task ends through the
 * accept or reassign transition. onCreateTaskInstance puts the assigned operator at the head of
 * the collection after a reassign, so a reassigned person is served before the rest of the series.
 */
package com.jallera.kit.extensions.workflow;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.workflow.extensions.BaseWorkflowExtension;
import com.galtefen.vdp.activity.domain.BaseManualTaskInstance;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.WorkflowInstanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * {@link BaseWorkflowExtension} implementation for the serial behavior.
 */
public class SerialBehaviorWorkflowExtension extends BaseWorkflowExtension {

	private static final Logger LOG = Logger.getLogger(SerialBehaviorWorkflowExtension.class);
	
	/**
	 * Every configuration key read here starts with this prefix, e.g. "vdoc.kit.behaviors.serial."
	 * + container + ".tasks" for the list of serial tasks.
	 */
	public static final String SERIAL_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.serial.";

	public static final String SERIAL_BEHAVIOR_TASKS = "";
	
	public static final String SERIAL_BEHAVIOR_INCOMING_ACTION_NAMES = "";
	
	public static final String SERIAL_BEHAVIOR_ACCEPT_ACTION_NAME = "";
	
	public static final String FIELD_REMAINING_OPERATORS = "";
	
	public static final String FIELD_ASSIGNED_OPERATOR = "";
	
	public static final String FIELD_ACTIVATE_SERIAL_BEHAVIOR = "";

	/**
	 * Implementation of this default behavior for the serial behavior:
	 * 
	 *  For a (incoming action / accept action), select the next operator from the list of remaining operators.
	 *  
	 *  For a reassign, select the assigned operator.
	 */
	@Override
	public List<IUser> onEvaluateOperators(ITaskInstance taskInstance, List<IUser> users) {
		IWorkflowInstance workflowInstance = taskInstance.getWorkflowInstance();
		IConfiguration configuration = workflowInstance.getCatalog().getConfiguration();
		String workflowContainerName = workflowInstance.getWorkflow().getWorkflowContainer().getName();
		
		// The container-level key lists the serial task names; when it is empty the behavior is
		// off and the caller's users are returned untouched, without calling the parent hook.
		String tasksConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + "tasks";
		String tasksName = ConfigurationUtils.getStringUserProperty(configuration, tasksConfigurationKey, "");
		if (StringUtils.isEmpty(tasksName)) {
			return users;
		}
		
		// Names are separated by ";" and compared exactly, so "Review;Approval" yields ["Review",
		// "Approval"] and a name written with surrounding spaces never matches.
		List<String> tasksNameList = Arrays.asList(tasksName.split(";"));
        
		for (String taskNameItem : tasksNameList) {

			// Task behavior to be applied only for the found task.
			if (!taskNameItem.equals(taskInstance.getTask().getName())) {
				continue;
			}
	
	        // Per-task keys share the shape prefix + container + "." + task + ".fields." or
	        // ".actions." + suffix; this one names the boolean workflow field that switches the
	        // behavior on for a given instance.
	        String activateSerialBehaviorFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + taskNameItem
	        		+ ".fields." + "activateserialbehavior.name";
	        String activateSerialBehaviorFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
	        		activateSerialBehaviorFieldConfigurationKey, "");
	        Validate.notNull(activateSerialBehaviorFieldName, "The '" + activateSerialBehaviorFieldConfigurationKey + "' key should not be null!");
			
			// A null or false value stops the loop, so the parent hook decides the operators as
			// usual.
			Boolean activateSerialBehavior = (Boolean) workflowInstance.getValue(activateSerialBehaviorFieldName);
			if (!Boolean.TRUE.equals(activateSerialBehavior)) {
				break;
			}
			
	        String remainingOperatorsFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
	        		+ "." + taskNameItem + "." + "fields." + "remainingoperators.name";
	        String remainingOperatorsFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
	        		remainingOperatorsFieldConfigurationKey, "");
	        Validate.notNull(remainingOperatorsFieldName, "The '" + remainingOperatorsFieldConfigurationKey + "' key should not be null!");
	        
	        
	        String incomingActionsConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
	        		+ "." + taskNameItem + "." + "actions" + "." + "incoming.names";
	        // The lookup supplies "" as default, so the following null check only fails if the
	        // utility returns null; an empty value splits to [""] and then matches no real action
	        // name.
	        String incomingActionsNames = ConfigurationUtils.getStringUserProperty(configuration, incomingActionsConfigurationKey, "");
	        Validate.notNull(incomingActionsNames, "The '" + incomingActionsConfigurationKey + "' key should not be null!");
	        
	        String[] incomingActions = incomingActionsNames.split(";");
	        
	        String acceptActionConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
	        		+ "." + taskNameItem + "." + "actions" + "." + "accept.name";
	        String acceptActionName = ConfigurationUtils.getStringUserProperty(configuration, acceptActionConfigurationKey, "");
	        Validate.notNull(acceptActionName, "The '" + acceptActionConfigurationKey + "' key should not be null!");	        
	        
			String reassignActionConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
	        		+ "." + taskNameItem + "." + "actions" + "." + "reassign.name";
			// Read without a default: the reassign feature counts as active only when this key has
			// a non-empty value, and only then is the assigned-operator field name resolved.
			String reassignActionName = configuration.getStringUserProperty(reassignActionConfigurationKey);
			boolean isReassignOptionActive = (!StringUtils.isEmpty(reassignActionName));
	        
	        String assignedOperatorFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
	        		+ "." + taskNameItem + "." + "fields" + "." + "assignedoperator.name";
	        String assignedOperatorFieldName = null;
	        if (isReassignOptionActive) {
	        	assignedOperatorFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
	        			assignedOperatorFieldConfigurationKey, "");
	        }
			
	        
	    	// Which branch runs depends on the name of the last action taken on the workflow
	    	// instance.
	    	String lastActionName = WorkflowInstanceUtils.getLastActionName(workflowInstance);
	    	
	    	// An incoming action or the accept action selects the next operator in the series;
	    	// matching is exact and case-sensitive.
	    	if (StringUtils.isNotEmpty(lastActionName) && (containsAction(incomingActions, lastActionName) || acceptActionName.equals(lastActionName))) {
				
				@SuppressWarnings("unchecked")
				Collection<IUser> remainingOperators = (Collection<IUser>) workflowInstance.getValue(remainingOperatorsFieldName);
				
				// With remaining operators [A, B, C], A is added to the users list; with null or
				// an empty collection no one is added.
				if (remainingOperators != null && remainingOperators.size() > 0) {
					// The first one from the list of remaining operators becomes the next one to assign the task to.
					IUser nextOperator = remainingOperators.iterator().next();
					users.add(nextOperator);
				}
				
				// Returns straight away, so the parent hook is skipped for incoming and accept
				// actions.
				return users;
	    	} else if (isReassignOptionActive && StringUtils.isNotEmpty(lastActionName) && reassignActionName.equals(lastActionName)) {
				// The "reassigned to" operator.
				IUser assignedOperator = (IUser) workflowInstance.getValue(assignedOperatorFieldName);
				// The value of the assigned-operator field is added as is, and control then falls
				// through to the parent hook with the enlarged list.
				users.add(assignedOperator);
	        }
		}
		
		// Reached when the task is not listed, when the behavior is inactive for this instance, or
		// after the reassign branch.
		return super.onEvaluateOperators(taskInstance, users);
	}
	
    /**
     * True only when one of the configured names equals the given action name exactly.
     */
    private boolean containsAction(String actionsNames[], String actionName) {
    	return Arrays.asList(actionsNames).contains(actionName);
    }
	
	/**
	 * Implementation of this default behavior for serial/incoming behavior: 
	 * 
	 * If the last action was a reassign action, put the assigned operator in front of the remaining operators.
	 */
	@Override
	public void onCreateTaskInstance(ITaskInstance taskInstance) {
		// Only manual task instances take part; any other instance type returns early and the
		// parent hook is not called.
		if (taskInstance == null || ! (taskInstance instanceof BaseManualTaskInstance)) {
			return;
        }
		
		IWorkflowInstance workflowInstance = taskInstance.getWorkflowInstance();
		IConfiguration configuration = workflowInstance.getCatalog().getConfiguration();
		String workflowContainerName = workflowInstance.getWorkflow().getWorkflowContainer().getName();
		
		String tasksConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + "tasks";
		String tasksName = ConfigurationUtils.getStringUserProperty(configuration, tasksConfigurationKey, "");
		if (StringUtils.isEmpty(tasksName)) {
			return;
		}
		
		List<String> tasksNameList = Arrays.asList(tasksName.split(";"));
        
		for (String taskNameItem : tasksNameList) {

			// Task behavior to be applied only for the found task.
			if (!taskNameItem.equals(taskInstance.getTask().getName())) {
				continue;
			}
	
	        String activateSerialBehaviorFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + taskNameItem
	        		+ ".fields." + "activateserialbehavior.name";
	        String activateSerialBehaviorFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
	        		activateSerialBehaviorFieldConfigurationKey, "");
	        // Unlike onEvaluateOperators, notEmpty also rejects an empty field name, throwing
	        // IllegalArgumentException with the key in its message.
	        Validate.notEmpty(activateSerialBehaviorFieldName, "The '" + activateSerialBehaviorFieldConfigurationKey + "' key should not be null!");
			
			Boolean activateSerialBehavior = (Boolean) workflowInstance.getValue(activateSerialBehaviorFieldName);
			if (Boolean.TRUE.equals(activateSerialBehavior)) {
	        
		        String remainingOperatorsFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "fields" + "." + "remainingoperators.name";
		        String remainingOperatorsFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
		        		remainingOperatorsFieldConfigurationKey, "");
		        Validate.notEmpty(remainingOperatorsFieldName, "The '" + remainingOperatorsFieldConfigurationKey + "' key should not be null!");
		        
				String reassignActionConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "actions" + "." + "reassign.name";
				String reassignActionName = configuration.getStringUserProperty(reassignActionConfigurationKey);
				boolean isReassignOptionActive = (!StringUtils.isEmpty(reassignActionName));
		        
		        String assignedOperatorFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "fields" + "." + "assignedoperator.name";
		        String assignedOperatorFieldName = null;
		        if (isReassignOptionActive) {
		        	assignedOperatorFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
		        			assignedOperatorFieldConfigurationKey, "");
		        }
		        
		    	String lastActionName = WorkflowInstanceUtils.getLastActionName(workflowInstance);
		    	
		    	// Only a reassign is handled here; after incoming or accept actions the remaining
		    	// operators are left unchanged.
		    	if (StringUtils.isNotEmpty(lastActionName) && isReassignOptionActive && reassignActionName.equals(lastActionName)) { //handle only reassign	
					
					// A new list is built, so the stored collection is replaced rather than
					// modified in place.
					ArrayList<IUser> arrUsers = new ArrayList<IUser>();
					
					if (isReassignOptionActive) {
						// Add the "reassigned to" operator.
						IUser assignedOperator = (IUser) workflowInstance.getValue(assignedOperatorFieldName);
						// With assigned operator X and remaining [B, C], the list becomes [X, B,
						// C], so X is the first operator offered.
						arrUsers.add(assignedOperator);
					}
					
					@SuppressWarnings("unchecked")
					Collection<IUser> remainingOperators = (Collection<IUser>) workflowInstance.getValue(remainingOperatorsFieldName);
					if (remainingOperators != null) {
						arrUsers.addAll(remainingOperators);
					}
					
					// The new value is stored under the remaining-operators field and saved so
					// that later hooks read the updated series.
					workflowInstance.setValue(remainingOperatorsFieldName, arrUsers);
					// Saves under the logged-on user's context and falls back to the sysadmin
					// context when there is none.
					IContext loggedOnUserContext = getWorkflowModule().getLoggedOnUserContext();
					if (loggedOnUserContext == null) {
						loggedOnUserContext = getWorkflowModule().getSysadminContext();
					}
					workflowInstance.save(loggedOnUserContext);
		    	}
			}
			// The loop ends after the first matching task name, whether or not the behavior was
			// active, so a name listed twice is processed once.
			break;
		}
		
		super.onCreateTaskInstance(taskInstance);
	}
	
	

	/**
	 * Advances the series when a listed, active manual task ends: the first remaining operator is
	 * dropped once that operator has acted through the accept transition or the reassign
	 * transition.
	 */
	@Override
	public void onTerminateTaskInstance(ITaskInstance taskInstance, String transitionName) {
		if (taskInstance == null || ! (taskInstance instanceof BaseManualTaskInstance)) {
			return;
        }
		
		IWorkflowInstance workflowInstance = taskInstance.getWorkflowInstance();
		IConfiguration configuration = workflowInstance.getCatalog().getConfiguration();
		String workflowContainerName = workflowInstance.getWorkflow().getWorkflowContainer().getName();
		
		String tasksConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + "tasks";
		String tasksName = ConfigurationUtils.getStringUserProperty(configuration, tasksConfigurationKey, "");
		if (StringUtils.isEmpty(tasksName)) {
			return;
		}
		
		List<String> tasksNameList = Arrays.asList(tasksName.split(";"));
        
		for (String taskNameItem : tasksNameList) {

			// Task behavior to be applied only for the found task.
			if (!taskNameItem.equals(taskInstance.getTask().getName())) {
				continue;
			}
	
	        String activateSerialBehaviorFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName + "." + taskNameItem
	        		+ ".fields." + "activateserialbehavior.name";
	        String activateSerialBehaviorFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
	        		activateSerialBehaviorFieldConfigurationKey, "");
	        Validate.notEmpty(activateSerialBehaviorFieldName, "The '" + activateSerialBehaviorFieldConfigurationKey + "' key should not be null!");
			
			Boolean activateSerialBehavior = (Boolean) workflowInstance.getValue(activateSerialBehaviorFieldName);
			if (Boolean.TRUE.equals(activateSerialBehavior)) {
	        
		        String remainingOperatorsFieldConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "fields" + "." + "remainingoperators.name";
		        String remainingOperatorsFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, workflowInstance,
		        		remainingOperatorsFieldConfigurationKey, "");
		        Validate.notEmpty(remainingOperatorsFieldName, "The '" + remainingOperatorsFieldConfigurationKey + "' key should not be null!");
		        
		        String acceptActionConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "actions" + "." + "accept.name";
		        String acceptActionName = ConfigurationUtils.getStringUserProperty(configuration, acceptActionConfigurationKey, "");
		        // The accept action name is mandatory here; an empty value throws
		        // IllegalArgumentException before any field is changed.
		        Validate.notEmpty(acceptActionName, "The '" + acceptActionConfigurationKey + "' key should not be null!");	        
		        
				String reassignActionConfigurationKey = SERIAL_BEHAVIOR_PREFIX + workflowContainerName
		        		+ "." + taskNameItem + "." + "actions" + "." + "reassign.name";
				String reassignActionName = configuration.getStringUserProperty(reassignActionConfigurationKey);
				boolean isReassignOptionActive = (!StringUtils.isEmpty(reassignActionName));
				
		    	// The condition holds when the transition equals the accept action, or when the
		    	// reassign option is active and the transition equals the reassign action.
		    	if (isReassignOptionActive && reassignActionName.equals(transitionName) || acceptActionName.equals(transitionName)) {				
					
					@SuppressWarnings("unchecked")
					Collection<IUser> remainingOperators = (Collection<IUser>) workflowInstance.getValue(remainingOperatorsFieldName);
					// With nothing left to remove, the break skips saving and leads to the parent
					// hook.
					if (remainingOperators == null || remainingOperators.isEmpty()) {
						break;
					}
					// Clone the remaining operators.
					Collection<IUser> copyRemainingOperators = new ArrayList<IUser>(remainingOperators);
					// Remove the first one from the list of remaining operators.
					IUser nextOperator = copyRemainingOperators.iterator().next();
					// remove drops the first element equal to nextOperator, which is the head
					// here, so [A, B, C] becomes [B, C].
					copyRemainingOperators.remove(nextOperator);
					workflowInstance.setValue(remainingOperatorsFieldName, copyRemainingOperators);
					IContext loggedOnUserContext = getWorkflowModule().getLoggedOnUserContext();
					if (loggedOnUserContext == null) {
						loggedOnUserContext = getWorkflowModule().getSysadminContext();
					}
					// Saved with the same logged-on or sysadmin context fallback as in
					// onCreateTaskInstance.
					workflowInstance.save(loggedOnUserContext);
		    	}
			}
			break;
		}
		
		super.onTerminateTaskInstance(taskInstance, transitionName);
	}
}
