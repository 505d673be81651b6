/* Stand-in for the host platform, which is not available here: the host's transaction. */
package com.galtefen.vdoc.core.helpers;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import standin.Store;

public class TransactionHelper {

	public static void beginTransaction() {
		Store.get().beginTransaction();
	}

	public static void commitTransaction() {
		Store.get().commitTransaction();
	}

	public static void rollbackTransaction() {
		Store.get().rollbackTransaction();
	}

	/** The registry of the synchronizations of the host's transaction: they run when it commits or rolls back. */
	public static TransactionSynchronizationRegistry findTransactionSynchronizationRegistry() {
		return new TransactionSynchronizationRegistry() {
			private final Map<Object, Object> resources = new HashMap<>();

			@Override
			public int getTransactionStatus() {
				return Store.get().isTransactionActive() ? Status.STATUS_ACTIVE : Status.STATUS_NO_TRANSACTION;
			}

			@Override
			public void registerInterposedSynchronization(Synchronization synchronization) {
				if (!Store.get().isTransactionActive()) {
					throw new IllegalStateException("No transaction is active");
				}
				// beforeCompletion is never called here, unlike JTA, where the registry calls it
				// before the transaction completes.
				Store.get().onCompletion(committed -> {
					synchronization.afterCompletion(committed ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
				});
			}

			@Override
			public Object getTransactionKey() {
				return Store.get().isTransactionActive() ? Store.get() : null;
			}

			@Override
			public void putResource(Object key, Object value) {
				resources.put(key, value);
			}

			@Override
			public Object getResource(Object key) {
				return resources.get(key);
			}

			@Override
			public void setRollbackOnly() {
				// This stub throws, unlike JTA, where this marks the transaction for rollback.
				throw new UnsupportedOperationException("The stand-in's transaction ends by commit or rollback");
			}

			@Override
			public boolean getRollbackOnly() {
				return false;
			}
		};
	}
}
