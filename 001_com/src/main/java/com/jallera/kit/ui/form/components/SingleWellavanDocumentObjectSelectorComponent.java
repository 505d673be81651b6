package com.jallera.kit.ui.form.components;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;

/**
 * UI field component to select a Moov'Apps document object item.
 */
public class SingleWellavanDocumentObjectSelectorComponent extends SelectorInputComponent
{
  private static final Logger LOG = Logger.getLogger(SingleWellavanDocumentObjectSelectorComponent.class);


  /**
   * External connection to use
   */
  private IProtocolSupport externalConnection;

  /**
   * Scope of selectable items
   */
  private IProtocolSupport scope;

  /**
   * Selectable level
   */
  private String selectableLevel;

  /**
   * Set the selector parameters
   */
  @Override
  protected void initAdditionalParameters()
  {
    // The screen and method parameters are added before the parent's initAdditionalParameters
    // runs.
    addParameter("screen", "wellavanDocumentItem");
    addParameter("method", "select");

    super.initAdditionalParameters();
  }

  /**
   * @return the externalConnection
   */
  public IProtocolSupport getExternalConnection()
  {
    return externalConnection;
  }

  /**
   * @param externalConnection the externalConnection to set
   */
  public void setExternalConnection(IProtocolSupport externalConnection)
  {
    this.externalConnection = externalConnection;
  }

  /**
   * @return the scope
   */
  public IProtocolSupport getScope()
  {
    return scope;
  }

  /**
   * @param scope the scope to set
   */
  public void setScope(IProtocolSupport scope)
  {
    this.scope = scope;
  }

  /**
   * @return the selectableLevel
   */
  public String getSelectableLevel()
  {
    return selectableLevel;
  }

  /**
   * @param selectableLevel the selectableLevel to set
   */
  public void setSelectableLevel(String selectableLevel)
  {
    this.selectableLevel = selectableLevel;
  }
}
