/*
 * Transaction listener that holds the arguments of one CreateFileService run and, once the
 * transaction ends, passes them with the commit flag to the service's afterCompletion, which
 * deletes the uploaded items when the flag is false.
 */
package com.jallera.kit.connectors.services.md;

import com.galtefen.vdoc.core.classes.TransactionListener;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import org.w3c.dom.Element;

public class CompletionListener extends TransactionListener {
  private CreateFileService service;
  private IContext context;
  int eventType;
  String eventName;
  Element customElement;

  public CompletionListener(CreateFileService service, IContext context, int eventType, String eventName, Element customElement) {
    this.service = service;
    this.context = context;
    this.eventType = eventType;
    this.eventName = eventName;
    this.customElement = customElement;
  }

  @Override
  public void beforeCompletion() {
    // Do nothing
  }

  @Override
  public void afterCompletion(boolean committed) {
    this.service.afterCompletion(context, eventType, eventName, customElement, committed);
  }
}
