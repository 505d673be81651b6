/*
 * Editor extension for the single document-object selector that links its configuration fields.
 * onAfterLoad restricts the external connection selector widget to the "wellavan-document"
 * connection system. It then registers a change listener on that field and copies the chosen
 * connection's name into the scope selector's "connection-name" parameter. initConnectionName runs
 * once at load and again on every connection change, so the scope selector always follows the
 * current connection.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;

/**
 * Links the editor fields: the connection selector gets the wellavan-document connection system
 * name, and the scope selector gets the name of the chosen connection.
 */
public class SingleWellavanDocumentObjectSelectorComponentEditor extends BaseFieldEditorExtension
{
  /**
   * Field containing the external connection selector
   */
  public static final String FIELD_EXTERNAL_CONNECTION = "externalConnection";

  /**
   * Field containing the scope selector
   */
  public static final String FIELD_SCOPE = "scope";

  private static final Logger LOG = Logger
      .getLogger(SingleWellavanDocumentObjectSelectorComponentEditor.class);

  /**
   * The connection system parameter is set on the selector widget before the listener is added and
   * before the scope parameter is filled in.
   */
  @Override
  public boolean onAfterLoad()
  {
    SelectorField selector = (SelectorField) (Object) getDocument().getAbstractFieldByName(FIELD_EXTERNAL_CONNECTION).getDefaultWidget();
    selector.getParameters().put("connectionsystemsname", "wellavan-document");

    AbstractField externalConnectionField = getDocument().getAbstractFieldByName(FIELD_EXTERNAL_CONNECTION);
    if (externalConnectionField != null)
    {
      externalConnectionField.addChangeListener(fldExternalConnection);
    }

    initConnectionName();

    return super.onAfterLoad();
  }

  private final ChangeListener fldExternalConnection = new ChangeListener()
  {
    @Override
    public void onChange(ChangeEvent changeEvent)
    {
      initConnectionName();
    }
  };

  /**
   * Reads the chosen connection definition and stores its name as "connection-name" on the scope
   * selector's parameters. Nothing is written when the scope field has no selector widget.
   */
  private void initConnectionName()
  {
    IConnectionDefinition connectionDefinition =
        (IConnectionDefinition) getDocument().getAbstractFieldByName(FIELD_EXTERNAL_CONNECTION).getValue();

    SelectorField scopeSelector = (SelectorField) (Object) getDocument().getAbstractFieldByName(FIELD_SCOPE)
        .getDefaultWidget();
    if (connectionDefinition != null && scopeSelector != null)
    {
      scopeSelector.getParameters().put("connection-name", connectionDefinition.getName());
    }
    else if (scopeSelector != null)
    {
      // With no connection chosen the parameter is set to null, so the scope selector no longer
      // carries the name of a previously chosen connection.
      scopeSelector.getParameters().put("connection-name", null);
    }
  }
}
