/*
 * A form field component that lets the user draw a signature on a browser canvas and stores it in
 * the field as one PNG attachment. render emits a template plus on-load script that binds a
 * SignaturePad to clear and save buttons, and these post events back through a JavaScriptEndPoint.
 * processEvent handles those events, and updateSignature turns the posted base64 data URL into a
 * new attachment set as the field value. updateControl goes the other way: it base64-encodes the
 * first stored attachment into data, which render replays into the pad. updateValue does nothing
 * because the event handlers already write the field.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.impl.WorkflowModuleImpl;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.jallera.kit.ui.form.components.base.ExtendedFieldComponent;
import com.jallera.ui.widgets.JavaScriptEndPoint;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class SignatureComponent extends ExtendedFieldComponent implements JavaScriptEndPoint.Callback {

  private static final Logger LOG = Logger.getLogger(SignatureComponent.class);

  /**
   * Prefixed to the widget id to name the endpoint; the generated script calls callAjax_ plus this
   * same name, so both must stay in step.
   */
  private static final String TARGET_NAME = "SIGNATURE";
  public static final String SAVE_SIGNATURE_EVENT = "savesignatureevent";
  public static final String CLEAR_SIGNATURE_EVENT = "clearsignatureevent";
  /**
   * Appended to the field name to form the attachment file name, e.g. field "sig" gives "sig.png".
   */
  public static final String SAVE_EXTENSION_SIGNATURE_FILE_NAME = ".png";

  private JavaScriptEndPoint endPoint;
  /**
   * Raw base64 of the stored PNG without a data-URL prefix, set by updateControl and read by
   * render; null when the field holds no attachment.
   */
  private String data;

  @Override
  protected void initAdditionalParameters() {
  }

  @Override
  public void afterInit() {
    super.afterInit();
  }

  @Override
  public boolean isEmpty() {
    // Only a null value counts as empty here; an empty collection does not.
    return (getField().getValue() == null);
  }

  @Override
  public Object getValidationObject() {
    return null;
  }

  @Override
  public boolean validate(boolean checkMandatory) {
    boolean ret = super.validate(checkMandatory);
    // When mandatory values are checked, a null value or an empty attachment collection fails even
    // if the superclass passed. Otherwise the superclass result stands.
    if (checkMandatory && (getField().getValue() == null || CollectionUtils.isEmpty(CollectionUtils.cast(getField().getValue(), IAttachment.class)))) {
      inform(getStaticString("LG_MANDATORY_VALUE"));
      return false;
    }
    return ret;
  }

  @Override
  public void updateValue() {
    // Value already set by processEvent
  }

  @Override
  public void updateControl() {
    Object oldValue = getField().getValue();
    // Only the first element of a non-empty collection is used; any other value, or a first
    // element that is not an attachment, falls through and clears data.
    if (oldValue != null && oldValue instanceof Collection && CollectionUtils.isNotEmpty((Collection<?>) oldValue)) {
      Object objectValue = ((Collection<?>) oldValue).iterator().next();
      if (objectValue instanceof IAttachment) {
        byte[] bytes = ((IAttachment) objectValue).getContent();
        byte[] encodeByte = Base64.encodeBase64(bytes);
        data = new String(encodeByte);
        return;
      }
    }
    data = null;
  }

  @Override
  public IWritable render() throws RenderException {
    if (isHidden()) {
      return null;
    }

    setId(getNavigator().registerWidget(this));

    // The endpoint is built on the first render only and reused by later renders.
    if (endPoint == null) {
      endPoint = new JavaScriptEndPoint(TARGET_NAME + getId(), this, 100);
    }

    CtlContainer mainContainer = new CtlContainer();

    mainContainer.add(endPoint);

    addScriptDependency("/resources/addons/vdoc.kit/js/signature_pad.js");
    addScriptDependency("/resources/addons/vdoc.kit/js/app.js");
    addCssDependency("/resources/addons/vdoc.kit/css/signature-pad.css");

    TemplateWriter tw = getTemplateWriter("signature.html");

    tw.setEntry("id", getId());
    tw.setEntry("clearlabel", getStaticString("LG_SIGNATURE_CLEAR_BUTTON"));
    tw.setEntry("savelabel", getStaticString("LG_SIGNATURE_SAVE_BUTTON"));
    tw.setEntry("fillsignature", getStaticString("LG_SIGNATURE_FILL_LABEL"));
    StringBuffer scriptBuffer = new StringBuffer();

    // Every script variable carries the widget id as a suffix so that several signature fields on
    // one page do not overwrite each other's variables.
    scriptBuffer.append("var wrapper_" + getId() + " = document.getElementById(\"signature-pad" + getId() + "\");");
    scriptBuffer.append("var clearButton_" + getId() + " = wrapper_" + getId() + ".querySelector(\"[data-action=clearsignature]\");");
    scriptBuffer.append("var saveButton_" + getId() + " = wrapper_" + getId() + ".querySelector(\"[data-action=savesignature]\");");
    scriptBuffer.append("var canvas_" + getId() + " = wrapper_" + getId() + ".querySelector(\"canvas\");");
    scriptBuffer.append("window.onresize = function () { resizeCanvas(canvas_" + getId() + "); };");
    scriptBuffer.append("resizeCanvas(canvas_" + getId() + ");");

    scriptBuffer.append("var signaturePad_" + getId() + " = new SignaturePad(canvas_" + getId() + ");");

    // When read-only, the template's readstyle entry is set to display:none and no button handlers
    // are attached. The pad is still created so that a stored signature can be drawn.
    if (!isEditable()) {
      tw.setEntry("readstyle", "display:none");
    }
    else {
      scriptBuffer.append("clearButton_" + getId() + ".addEventListener(\"click\", function (event) {");
      scriptBuffer.append("  signaturePad_" + getId() + ".clear();");
      // Clearing the pad also sends the clear event with a null payload, so the server-side value
      // is dropped at once.
      scriptBuffer.append("  callAjax_" + TARGET_NAME + getId() + "(\"" + CLEAR_SIGNATURE_EVENT + "\",null);");
      scriptBuffer.append("});");

      scriptBuffer.append("saveButton_" + getId() + ".addEventListener(\"click\", function (event) {");
      scriptBuffer.append("  if (signaturePad_" + getId() + ".isEmpty()) { alert(\"" + getStaticString("LG_SIGNATURE_FILL_LABEL") + "\"); }");
      scriptBuffer.append("  else { ");
      // An empty pad only triggers an alert. Otherwise the pad's data URL is wrapped as
      // {"jsonUrl": ...} and sent with the save event, where updateSignature reads it.
      scriptBuffer.append("    callAjax_" + TARGET_NAME + getId() + "(\"" + SAVE_SIGNATURE_EVENT + "\",JSON.parse('{\"jsonUrl\":\"'+signaturePad_" + getId() + ".toDataURL()+'\"}'));");
      scriptBuffer.append("}});");
    }

    if (StringUtils.isNotEmpty(data)) {
      // The data URL prefix is added here because data holds bare base64.
      scriptBuffer.append("signaturePad_" + getId() + ".fromDataURL(\"data:image/png;base64," + data + "\");");
    }

    if (includeErrorInfo) {
      tw.setEntry("errorMessage", renderErrorInfo());
    }

    // The script is run on load because it looks up the rendered elements by id.
    this.getRootNavigator().addRenderScriptOnLoad(scriptBuffer.toString());
    mainContainer.add(tw);
    return mainContainer;
  }

  @Override
  public String processEvent(String eventName, JSONObject jsonObject) {
    // Unknown event names are ignored, and every call returns the same no-op javascript URL.
    if (SAVE_SIGNATURE_EVENT.equals(eventName)) {
      updateSignature(jsonObject);
    }
    else if (CLEAR_SIGNATURE_EVENT.equals(eventName)) {
      // Clearing nulls both the underlying resource value and the field value.
      getField().getDocument().getResource().setValue(getField().getName(), null);
      getField().setValue(null);
    }
    return "javascript:void(0);";
  }

  private void updateSignature(JSONObject jsonObject) {
    InputStream inputStream = null;
    IWorkflowModule workflowModule = Modules.getWorkflowModule();
    try {
      // A payload without jsonUrl makes get throw JSONException, which is rethrown as SDKException
      // below.
      String urlImage = (String) jsonObject.get("jsonUrl");
      if (StringUtils.isNotEmpty(urlImage)) {
        IResource resource = getField().getDocument().getResource();
        // The old value is cleared on the resource before the new attachment is set on the field.
        resource.setValue(getField().getName(), null);
        // Keeps everything after the first comma, e.g. "data:image/png;base64,AAAA" gives "AAAA".
        // With no comma, indexOf returns -1, so the whole string is decoded.
        String imageDataBytes = urlImage.substring(urlImage.indexOf(",") + 1);
        inputStream = new ByteArrayInputStream(Base64.decodeBase64(imageDataBytes.getBytes()));
        IAttachment newAttachment = null;
        // An attachment is only created when the module is a WorkflowModuleImpl; otherwise the
        // field ends up holding an empty collection.
        if (workflowModule instanceof WorkflowModuleImpl) {
          newAttachment = ((WorkflowModuleImpl) workflowModule).createAttachment(workflowModule.getLoggedOnUserContext(), getField().getName()
            + SAVE_EXTENSION_SIGNATURE_FILE_NAME, inputStream);
        }
        Collection<IAttachment> newAttachments = new ArrayList<IAttachment>();
        if (newAttachment != null) {
          newAttachments.add(newAttachment);
        }
        getField().setValue(newAttachments);
      }
    }
    catch (JSONException e) {
      throw new SDKException(e);
    }
    finally {
      // Runs on every path, exceptions included, so the stream is closed and the workflow module
      // is released.
      StreamUtils.CloseSafe(inputStream);
      Modules.releaseModule(workflowModule);
    }
  }
}
