/*
 * Adds a check-out, undo and check-in cycle to a workflow document form. onAfterLoad reads field
 * names, state values and labels from configuration keys built from the workflow container and
 * current task names, registers a JavaScript endpoint, and adds the checkout-and-download and undo
 * buttons. Clicking checkout runs checkOutAndDownloadRenderer, which marks the document checked
 * out by the logged-on user, saves it and streams the attachment to the browser. The undo listener
 * and the configured check-in action in onAfterSubmit clear those fields again, each writing its
 * own DocumentState value. manageButtons shows or hides the buttons after each change, and
 * onAfterLoad must run first because every other method reads the field names it sets.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.utils.StreamUtils;
import com.jallera.kit.utils.ConfigurationUtils;
import com.jallera.kit.utils.JavaScriptEndPointUtils;
import com.jallera.kit.utils.JavaScriptUtils;
import com.jallera.ui.utils.AjaxCallableUtils;
import com.jallera.ui.widgets.JavaScriptEndPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.Validate;
import org.codehaus.jettison.json.JSONObject;

public class CheckOutAndDownloadDocumentExtension extends BaseDocumentExtension implements JavaScriptEndPoint.Callback {

  private static final Logger LOG = Logger.getLogger(CheckOutAndDownloadDocumentExtension.class);

  /**
   * Used both as the endpoint name and as the target of the button's JavaScript call, so the two
   * stay in step only by sharing this constant.
   */
  private static final String TARGET_NAME = "CHKOADWDOCEX";
  /**
   * Every configuration key read in onAfterLoad starts with this prefix followed by the workflow
   * container name.
   */
  public static final String PUBLISH_BEHAVIOR_PREFIX = "vdoc.kit.behaviors.publish.";
  /**
   * Fallback field names passed to ConfigurationUtils.getAndCheckFieldName when the matching
   * configuration key yields nothing.
   */
  private static final String FIELD_ISCHECKEDOUT = "";
  private static final String FIELD_CHECKEDOUTBY = "";
  private static final String FIELD_CHECKEDOUTDATE = "";
  public static final String FIELD_ATTACHMENT = "";
  public static final String FIELD_NEW_ATTACHMENT = "";

  private static final String BUTTON_CHECKOUTANDDOWNLOAD = "checkoutanddownload";
  private static final String BUTTON_UNDOCHECKOUT = "undocheckout";

  /**
   * Resolved in onAfterLoad; the listener, renderer, onAfterSubmit and manageButtons all read
   * these, so they are only usable after a load.
   */
  private String isCheckoutFieldName;
  private String checkedOutByFieldName;
  private String checkedOutDateFieldName;
  private String attachmentFieldName;
  /**
   * When true the renderer requires exactly one attachment, when false at least one; in both cases
   * only the first attachment is downloaded.
   */
  private boolean simpleAttachmentValue = true;
  private String newAttachmentFieldName;
  /**
   * Name of the task action treated as check-in, both in onAfterSubmit and when manageButtons
   * looks up its button.
   */
  private String actionCheckin;
  /**
   * Set to true in the renderer's finally block once a download attempt ends, whether or not
   * streaming succeeded.
   */
  private boolean downloaded = false;

  private JavaScriptEndPoint endPoint;
  
  /**
   * Values written to the "DocumentState" field on checkout, undo and check-in respectively.
   */
  private String checkoutDocumentStateValue;
  private String undoCheckoutDocumentStateValue;
  private String checkinDocumentStateValue;


  @SuppressWarnings("unchecked")
  public boolean onAfterLoad() {

    IConfiguration configuration = getWorkflowInstance().getCatalog().getConfiguration();

    // ======================================================
    // Getting container and task current instance names
    String workflowContainerName = getWorkflowInstance().getWorkflow().getWorkflowContainer().getName();
    // Stays empty when the user has no current task instance, so task-level keys then contain two
    // dots, e.g. "vdoc.kit.behaviors.publish.Contracts..event.timeout" instead of
    // "vdoc.kit.behaviors.publish.Contracts.Review.event.timeout".
    String taskName = "";
    ITaskInstance taskInstance = getWorkflowInstance().getCurrentTaskInstance(
        getWorkflowModule().getLoggedOnUserContext());
    if (taskInstance != null) {
      taskName = taskInstance.getTask().getName();
    }

    // ======================================================
    String checkoutAndDownloadButtonLabelConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + ".buttons." + BUTTON_CHECKOUTANDDOWNLOAD + ".label";
    // The configured value is a label key, not the label text; CtlLocalizedText resolves it when
    // the button is drawn.
    String checkoutAndDownloadButtonLabelKey = ConfigurationUtils.getStringUserProperty(
        configuration,
        checkoutAndDownloadButtonLabelConfigurationKey,
        "LG_CHECKOUTANDDOWNLOAD_BUTTON_TITLE");

    String undoButtonLabelConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + ".buttons." + BUTTON_UNDOCHECKOUT + ".label";
    String undoButtonLabelKey = ConfigurationUtils.getStringUserProperty(
        configuration,
        undoButtonLabelConfigurationKey,
        "LG_UNDOCHECKOUT_BUTTON_TITLE");

    String attachmentFieldConfigurationKey = CheckOutAndDownloadDocumentExtension.PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName
        + ".fields.attachment.name";
    attachmentFieldName = ConfigurationUtils.getAndCheckFieldName(configuration, getWorkflowInstance(),
        attachmentFieldConfigurationKey, CheckOutAndDownloadDocumentExtension.FIELD_ATTACHMENT);
    // Validate.notEmpty throws IllegalArgumentException on null or empty, which stops the load
    // with the key name in the message.
    Validate.notEmpty(attachmentFieldName, "The '" + attachmentFieldConfigurationKey + "' key should not be null!");

    String simpleAttachmentFieldConfigurationKey = CheckOutAndDownloadDocumentExtension.PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName
        + ".fields.simpleattachment.name";
    // Defaults to true, so single-attachment mode ends only when the key is explicitly set to
    // false.
    if (!getWorkflowInstance().getCatalog().getConfiguration()
        .getBooleanUserProperty(simpleAttachmentFieldConfigurationKey, true)) {
      simpleAttachmentValue = false;
    }

    String newAttachmentFieldConfigurationKey = CheckOutAndDownloadDocumentExtension.PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName
        + ".fields.newattachment.name";
    newAttachmentFieldName = ConfigurationUtils.getAndCheckFieldName(configuration,
        getWorkflowInstance(), newAttachmentFieldConfigurationKey,
        CheckOutAndDownloadDocumentExtension.FIELD_NEW_ATTACHMENT);
    Validate.notEmpty(newAttachmentFieldName, "The '" + newAttachmentFieldConfigurationKey + "' key should not be null!");

    // ======================================================
    // Getting field name
    String isCheckoutFieldConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + ".fields.ischeckedout.name";
    isCheckoutFieldName = ConfigurationUtils.getAndCheckFieldName(configuration,
        getWorkflowInstance(), isCheckoutFieldConfigurationKey, FIELD_ISCHECKEDOUT);
    Validate.notEmpty(isCheckoutFieldName, "The '" + isCheckoutFieldConfigurationKey + "' key should not be null!");

    // ======================================================
    // Getting field name
    String checkedOutByFieldConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + ".fields.checkedoutby.name";
    checkedOutByFieldName = ConfigurationUtils.getAndCheckFieldName(configuration,
        getWorkflowInstance(), checkedOutByFieldConfigurationKey, FIELD_CHECKEDOUTBY);
    Validate.notEmpty(checkedOutByFieldName, "The '" + checkedOutByFieldConfigurationKey + "' key should not be null!");

    // ======================================================
    // Getting field name
    String checkedOutDateFieldConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + ".fields.checkedoutdate.name";
    checkedOutDateFieldName = ConfigurationUtils.getAndCheckFieldName(configuration,
        getWorkflowInstance(), checkedOutDateFieldConfigurationKey, FIELD_CHECKEDOUTDATE);
    Validate.notEmpty(checkedOutDateFieldName, "The '" + checkedOutDateFieldConfigurationKey + "' key should not be null!");
    
    // ======================================================
    // Getting action name
    String checkinActionConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".buttons.checkinAction.name";
    // Task-specific key with "Publish" as default; it must match an action name for onAfterSubmit
    // and manageButtons to react.
    actionCheckin = ConfigurationUtils.getStringUserProperty(
        configuration,
        checkinActionConfigurationKey,
        "Publish");
    Validate.notEmpty(actionCheckin, "The '" + checkinActionConfigurationKey + "' key should not be null!");

    // ======================================================
    // Getting event name
    String eventNameConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".event.name";
    String eventNameValue = ConfigurationUtils.getStringUserProperty(
        configuration,
        eventNameConfigurationKey,
        "close");

    // ======================================================
    // Getting event message label
    String eventMessageLabelConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".event.message.label";
    String eventMessageLabelKey = ConfigurationUtils.getStringUserProperty(
        configuration,
        eventMessageLabelConfigurationKey,
        "LG_INFORM_CLOSING_DOCUMENT");


    // ======================================================
    // Getting timeout
    String eventTimeoutConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".event.timeout";
    // Default 10, handed unchanged to the JavaScriptEndPoint constructor.
    int eventTimeoutValue = ConfigurationUtils.getIntegerUserProperty(
        configuration,
        eventTimeoutConfigurationKey,
        10);

    // ============================================================
    String checkoutDocumentStateValueConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".checkoutanddownload.fields.documentstate.value";
    checkoutDocumentStateValue = ConfigurationUtils.getStringUserProperty(configuration,
        checkoutDocumentStateValueConfigurationKey, "");
    // These three state values have no fallback, so each must be configured per container and task
    // or loading fails with IllegalArgumentException.
    Validate.notEmpty(checkoutDocumentStateValue,
        "The '" + checkoutDocumentStateValueConfigurationKey + "' key should not be null!");

    // ============================================================
    String undoCheckoutDocumentStateValueConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".undocheckout.fields.documentstate.value";
    undoCheckoutDocumentStateValue = ConfigurationUtils.getStringUserProperty(configuration,
        undoCheckoutDocumentStateValueConfigurationKey, "");
    Validate.notEmpty(undoCheckoutDocumentStateValue,
        "The '" + undoCheckoutDocumentStateValueConfigurationKey + "' key should not be null!");

    // ============================================================
    String checkinDocumentStateValueConfigurationKey = PUBLISH_BEHAVIOR_PREFIX
        + workflowContainerName + "." + taskName + ".checkin.fields.documentstate.value";
    checkinDocumentStateValue = ConfigurationUtils.getStringUserProperty(configuration,
        checkinDocumentStateValueConfigurationKey, "");
    Validate.notEmpty(checkinDocumentStateValue,
        "The '" + checkinDocumentStateValueConfigurationKey + "' key should not be null!");

    
    // ======================================================
    endPoint = new JavaScriptEndPoint(TARGET_NAME, this, eventTimeoutValue);
    // The endpoint is added to button container 1 so JavaScript calls aimed at TARGET_NAME are
    // routed to processEvent.
    getResourceController().getButtonContainer(1).add(endPoint);

    // An empty label key gives an empty message; otherwise the key is resolved to its static
    // string and embedded in the JavaScript call below.
    String message = StringUtils.isEmpty(eventMessageLabelKey)?
        "":getWorkflowModule().getStaticString(eventMessageLabelKey);

    CtlButton checkOutAndDownloadButton = new CtlButton(BUTTON_CHECKOUTANDDOWNLOAD,
        new CtlLocalizedText(checkoutAndDownloadButtonLabelKey));
    checkOutAndDownloadButton.setOnclick(
        AjaxCallableUtils.buildJavaScriptCall(TARGET_NAME,
            eventNameValue,
            "{message: \"" + message + "\"}") + ";");
    // The button's output comes from checkOutAndDownloadRenderer, opened in a new window so the
    // download does not replace the form.
    checkOutAndDownloadButton.setTarget("_blank");
    checkOutAndDownloadButton.setCustomRenderer(checkOutAndDownloadRenderer);

    CtlButton undoCheckOutButton = new CtlButton(BUTTON_UNDOCHECKOUT,
        new CtlLocalizedText(undoButtonLabelKey));
    undoCheckOutButton.addActionListener(new ActionListener() {

      public void onClick(ActionEvent actionEvent) {
        // Unboxing requires the checked-out field to hold a non-null Boolean; a null value throws
        // NullPointerException here.
        boolean isCheckedOut = (Boolean) getWorkflowInstance().getValue(isCheckoutFieldName);
        // The state is flipped, not forced to false; from checked out (true) it becomes false and
        // the user and date fields are cleared.
        isCheckedOut = !isCheckedOut;

        getWorkflowInstance().setValue(isCheckoutFieldName, isCheckedOut);
        getWorkflowInstance().setValue(checkedOutByFieldName,
            (isCheckedOut ? getWorkflowModule().getLoggedOnUser() : null));
        getWorkflowInstance().setValue(checkedOutDateFieldName,
            (isCheckedOut ? new Date() : null));
        getWorkflowInstance().setValue("DocumentState", undoCheckoutDocumentStateValue);
        getWorkflowInstance().save(getWorkflowModule().getLoggedOnUserContext());

        // Buttons are recomputed before the reload so the page reflects the saved state.
        manageButtons(isCheckedOut);
        JavaScriptUtils.callReload();
      }
    });

    // Each addFirst puts the button in front, so the checkout button ends up
    // before the undo button.
    getResourceController().getButtonContainer(2).addFirst(undoCheckOutButton);
    getResourceController().getButtonContainer(2).addFirst(checkOutAndDownloadButton);

    // is checked-out
    boolean isCheckedOut = (Boolean) getWorkflowInstance().getValue(
        isCheckoutFieldName);
    // hide/show button(s)
    manageButtons(isCheckedOut);

    // The fields and buttons must exist before manageButtons runs above, since it looks the
    // buttons up by name and calls setHidden on the result.
    return super.onAfterLoad();
  }

  @Override
  public boolean onAfterSubmit(IAction action) {
    // Only the configured check-in action is handled; any other action passes straight to the base
    // class.
    if (actionCheckin.equals(action.getName())) {
      Collection<IAttachment> attachments = (Collection<IAttachment>) getWorkflowInstance().getValue(attachmentFieldName);
      boolean noAttachment = ((attachments == null) || (attachments.size() == 0));
      boolean isCheckedOut = (Boolean) getWorkflowInstance().getValue(isCheckoutFieldName);
      // Check-in is allowed when the document is checked out or has no attachment; e.g. one
      // attachment and not checked out throws, while zero attachments resets the fields and saves.
      if (isCheckedOut || noAttachment) {
        getWorkflowInstance().setValue(isCheckoutFieldName, Boolean.FALSE);
        getWorkflowInstance().setValue(checkedOutByFieldName, null);
        getWorkflowInstance().setValue(checkedOutDateFieldName, null);
        getWorkflowInstance().setValue("DocumentState", checkinDocumentStateValue);
        getWorkflowInstance().save(getWorkflowModule().getLoggedOnUserContext());
      } else {
        // Throwing here aborts the submit with this message instead of calling the base
        // implementation.
        throw new SDKException("Not cheched out!");
      }
    }
    return super.onAfterSubmit(action);
  }

  public void onPropertyChanged(IProperty property) {

    if (attachmentFieldName.equals(property.getName())) {

    }
    super.onPropertyChanged(property);
  }

  @SuppressWarnings("unchecked")
  private void manageButtons(boolean isCheckedOut) {

    
    // If another user holds the system lock, both custom buttons are hidden and nothing else is
    // changed, including the check-in button.
    boolean isLocked = getWorkflowInstance().isLocked(getWorkflowModule().getLoggedOnUserContext());
    if (isLocked) {
      Collection<IUser> systemLockedByUsers = getWorkflowInstance().lockedBy(getWorkflowModule().getLoggedOnUserContext());
      if (!systemLockedByUsers.contains(getWorkflowModule().getLoggedOnUser())) {
        getResourceController().getButton(BUTTON_UNDOCHECKOUT, 2).setHidden(true);
        getResourceController().getButton(BUTTON_CHECKOUTANDDOWNLOAD, 2).setHidden(true);
        return;
      }
    }
    
    Collection<IAttachment> attachments = (Collection<IAttachment>) getWorkflowInstance().getValue(attachmentFieldName);
    // With no attachment there is nothing to download, so only the check-in action button is
    // shown.
    if (attachments == null || attachments.size() == 0) {
      IAction action = getCurrentActionByName(actionCheckin);
      if (action != null) {
        // The action's button is found by the action's label, not its name, in container 2.
        CtlButton button = getResourceController().getButton(action.getLabel(), 2);
        if (button != null) {
          button.setHidden(false);
        }
      }
      getResourceController().getButton(BUTTON_UNDOCHECKOUT, 2).setHidden(true);
      getResourceController().getButton(BUTTON_CHECKOUTANDDOWNLOAD, 2).setHidden(true);
    } else {
      // The checkout button is visible exactly when the document is not checked out.
      getResourceController().getButton(BUTTON_CHECKOUTANDDOWNLOAD, 2).setHidden(isCheckedOut);
      if (isCheckedOut) {
        IUser checkedOutBy = (IUser) getWorkflowInstance().getValue(checkedOutByFieldName);
        // Undo and check-in are hidden when nobody is recorded or when the recorder is another
        // user and the current one is not a manager; e.g. checked out by someone else but viewed
        // by a sysadmin shows both.
        boolean hideButtons = checkedOutBy == null
            || (!checkedOutBy.equals(getWorkflowModule().getLoggedOnUser()) && !isManager());
        getResourceController().getButton(BUTTON_UNDOCHECKOUT, 2).setHidden(hideButtons);
        IAction action = getCurrentActionByName(actionCheckin);
        if (action != null) {
          CtlButton button = getResourceController().getButton(action.getLabel(), 2);
          if (button != null) {
            button.setHidden(hideButtons);
          }
        }
      } else {
        // Not checked out with attachments present: the user must check out before undo or
        // check-in appears.
        getResourceController().getButton(BUTTON_UNDOCHECKOUT, 2).setHidden(true);
        IAction action = getCurrentActionByName(actionCheckin);
        if (action != null) {
          CtlButton button = getResourceController().getButton(action.getLabel(), 2);
          if (button != null) {
            button.setHidden(true);
          }
        }
      }
    }

  }

  /**
   * A sysadmin qualifies at once; otherwise the result depends on the workflow's security
   * controller accepting the permission check with the arguments shown.
   */
  private boolean isManager() {
    try {
      if (getWorkflowModule().getLoggedOnUser().isSysadmin()) {
        return true;
      }

      ISecurityController securityController = getWorkflowModule().getSecurityController(getWorkflowInstance());

      if (securityController.checkPermission(getWorkflowModule().getLoggedOnUser(), 0, new int[] { 2 })) {
        return true;
      }

    } catch (WorkflowModuleException e) {
      // The checked WorkflowModuleException is wrapped so callers such as manageButtons need no
      // throws clause.
      throw new SDKException(e);
    }
    return false;
  }

  /**
   * Scans the instance history and returns true at the first event whose source name and event
   * name both match; false when none does.
   */
  private boolean checkIfActionExecutedAtLeastOnce(String taskName, String actionName) {
    Collection<? extends IResourceHistory.IEvent> events = getWorkflowInstance().getHistory().getEvents();
    for (IResourceHistory.IEvent event : events) {
      if (event.getSourceName().equals(taskName) && event.getName().equals(actionName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when the logged-on user has no current task instance, so callers must check
   * before using the action.
   */
  public IAction getCurrentActionByName(String actionName) {
    ITaskInstance taskInstance = getWorkflowInstance().getCurrentTaskInstance(
        getWorkflowModule().getLoggedOnUserContext());
    if (taskInstance == null) {
      return null;
    }
    ITask task = taskInstance.getTask();
    return task.getAction(actionName);
  }

  /**
   * Looks the task up in the workflow definition by name rather than using the current task
   * instance; null when the task does not exist.
   */
  public IAction getActionByName(String taskName, String actionName) {
    ITask task = getWorkflowInstance().getWorkflow().getTask(taskName);
    if (task == null) {
      return null;
    }
    return task.getAction(actionName);
  }

  /**
   * Runs when the checkout button is rendered: it validates, records the checkout, saves, then
   * writes the first attachment's bytes as the HTTP response.
   */
  protected IRenderer checkOutAndDownloadRenderer = new IRenderer() {

    public void doRender(IExecutionContext ec) throws IOException {

      // Refuses a second checkout; the exception is thrown before any field is changed or saved.
      boolean isCheckedOut = (Boolean) getWorkflowInstance().getValue(isCheckoutFieldName);
      if (isCheckedOut) {
        throw new SDKException("Already checked out!");
      }

      Collection<IAttachment> attachments = (Collection<IAttachment>)getWorkflowInstance().getValue(attachmentFieldName);

      // Multi-attachment mode needs at least one attachment, e.g. zero attachments fails here.
      if (!simpleAttachmentValue && attachments.size()<1){
        String errorMessage = "The '"+attachmentFieldName+"' field should have at least one attachment!";
        LOGGER.error(errorMessage);
        throw new SDKException(errorMessage);
      }

      // Single-attachment mode needs exactly one, e.g. two attachments fail here even though the
      // first could be downloaded.
      if (simpleAttachmentValue && attachments.size()!=1){
        String errorMessage = "The '"+attachmentFieldName+"' field should have only one attachment!";
        LOGGER.error(errorMessage);
        throw new SDKException(errorMessage);
      }

      // After the check above this is always false becoming true, so the user and date are set.
      isCheckedOut = !isCheckedOut;

      getWorkflowInstance().setValue(isCheckoutFieldName, isCheckedOut);
      getWorkflowInstance().setValue(checkedOutByFieldName,
          (isCheckedOut ? getWorkflowModule().getLoggedOnUser() : null));
      getWorkflowInstance().setValue(checkedOutDateFieldName,
          (isCheckedOut ? new Date() : null));
      getWorkflowInstance().setValue("DocumentState", checkoutDocumentStateValue);
      // The save comes after the attachment count checks above, so the new state is persisted
      // only when the checks pass.
      getWorkflowInstance().save(getWorkflowModule().getLoggedOnUserContext());

      // Buttons are updated before the response is written, so the form's state changes even if
      // the download later fails.
      manageButtons(isCheckedOut);

      // Only the first attachment in iteration order is sent.
      IAttachment attachment = attachments.iterator().next();
      OutputStream output = null;

      try {
        // Headers must be set before getOutputStream is used, since they cannot change once
        // content is written.
        ec.getResponse().setContentType("application/force-download");
        ec.getResponse().setHeader("Content-Transfer-Encoding", "binary");
        // The attachment name is placed inside quotes in the header to give the browser its file
        // name.
        ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + attachment.getName() + "\";");

        output = ec.getResponse().getOutputStream();
        // The whole content is held as a byte array and copied to the response stream.
        ByteArrayInputStream bais = new ByteArrayInputStream(attachment.getContent());
        try {
          StreamUtils.Copy(bais, output);
        } finally {
          // Both streams are closed in the finally so they are released even when the copy throws.
          StreamUtils.CloseSafe(output);
          StreamUtils.CloseSafe(bais);
        }
      } catch (IOException e) {

        // When the client aborted the download, the connection is broken and
        // no error can be displayed anymore.

        if (!e.toString().contains("ClientAbortException")) {
          // Any other IOException is logged and an error page is rendered into the same response.
          LOGGER.error(e);
          Navigator.getNavigator().doRenderError(ec, e);
        }
      } finally {
        // Runs on success and on failure alike, so downloaded reports an attempt, not a completed
        // transfer.
        setDownloaded(true);
      }

    }
  };

  /**
   * Both accessors synchronize on the extension instance, so a value written by setDownloaded is
   * seen by a later isDownloaded call from another thread.
   */
  public synchronized boolean isDownloaded() {
    return downloaded;
  }

  public synchronized void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  /**
   * Endpoint callback: all handling is delegated to JavaScriptEndPointUtils with this class's
   * logger, the instance, the user context and the resource controller.
   */
  public String processEvent(String eventName, JSONObject eventParam) {
    return JavaScriptEndPointUtils.processEvent(LOG, getWorkflowInstance(),
        getWorkflowModule().getLoggedOnUserContext(),
        getResourceController(), eventName, eventParam);
  }

}
