/*
 * Fills the loaded workflow instance's values from the request parameters. A ModuleException is
 * reported through the navigator, and returning false then skips the base onAfterLoad.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.utils.ResourceUtils;

public class InitWorkflowInstanceValuesExtension extends BaseDocumentExtension {

  private static final Logger LOG = Logger.getLogger(InitWorkflowInstanceValuesExtension.class);

  @Override
  public boolean onAfterLoad() {
    try {
      ResourceUtils.initResourceValuesFromRequestParameters(this.getWorkflowModule(), this.getWorkflowInstance());
    } catch (ModuleException e) {
      Navigator.getNavigator().processErrors(e, true);
      return false;
    }
    return super.onAfterLoad();
  }

}
