/*
 * JTA synchronization that carries the arguments of one CreateFileService run and, when the
 * transaction finishes, calls the service's afterCompletion so uploads are deleted after a
 * rollback. register attaches it as an interposed synchronization only when a registry is found
 * and the transaction is active.
 */
package com.jallera.kit.connectors.services.md;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.io.IOException;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import org.w3c.dom.Element;

public class CreateFileSynchronization implements Synchronization {
  private CreateFileService service;
  private IContext context;
  int eventType;
  String eventName;
  Element customElement;

  public CreateFileSynchronization(CreateFileService service, IContext context, int eventType, String eventName, Element customElement) {
    this.service = service;
    this.context = context;
    this.eventType = eventType;
    this.eventName = eventName;
    this.customElement = customElement;
  }

  public static void register(CreateFileSynchronization synchronization) throws IOException {
    // Only registered while a transaction is active
    TransactionSynchronizationRegistry txr = TransactionHelper.findTransactionSynchronizationRegistry();
    if (txr != null) {
      int txStatus = txr.getTransactionStatus();
      if (txStatus == Status.STATUS_ACTIVE) {
        txr.registerInterposedSynchronization(synchronization);
      }
    }
  }

  @Override
  public void beforeCompletion() {
    // do nothing
  }

  @Override
  public void afterCompletion(int status) {
    // Only STATUS_ROLLEDBACK counts as not committed; any other status, such as STATUS_UNKNOWN, is
    // passed as committed and skips the deletion.
    this.service.afterCompletion(context, eventType, eventName, customElement, Status.STATUS_ROLLEDBACK != status);
  }
}
