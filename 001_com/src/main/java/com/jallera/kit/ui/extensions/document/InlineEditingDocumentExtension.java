/*
 * Coordinates inline edits of resources held in linked-resource array properties with the owning
 * document's lifecycle. onPropertyChanged records the resource behind each cell edit in
 * resourcesToSave. onBeforeSave saves those resources, unlocks their documents and empties the
 * list before the main save continues. onBeforeClose unlocks the workflow instances of all linked
 * elements in every linked-resource array property.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.extensions.events.CellEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InlineEditingDocumentExtension extends BaseDocumentExtension {

	private static final Logger LOG = Logger.getLogger(InlineEditingDocumentExtension.class);

	/**
	 * Shared between onPropertyChanged, which fills it, and onBeforeSave, which drains it; the
	 * contains check keeps one entry per resource by equals.
	 */
	List<IResource> resourcesToSave = new ArrayList<IResource>();

	@Override
	public boolean onAfterLoad() {
		return super.onAfterLoad();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onBeforeClose() {
		IContext context = getWorkflowModule().getLoggedOnUserContext();

		IResourceDefinition resourceDefinition = getWorkflowInstance().getDefinition();
		for (IProperty property : resourceDefinition.getProperties()) {
			// 100: array type, 7: element type of linked resources
			if (property.getType() == 100 && property.getElementType() == 7) {
				// A null value (no linked elements) is skipped; elements of any class other than
				// the two checked below are left untouched.
				Collection<Object> resources = CollectionUtils.cast(getWorkflowInstance().getValue(property.getName()),
						Object.class);
				if (resources != null) {
					for (Object r : resources) {
						if (r instanceof ProcessWorkflowInstance) {
							ProcessWorkflowInstance d = (ProcessWorkflowInstance) r;
							d.getDocument().getWorkflowInstance().unlock(context);
						} else if (r instanceof ProcessLinkedResource) {
							ProcessLinkedResource d = (ProcessLinkedResource) r;
							d.getDocument().getWorkflowInstance().unlock(context);
						}
					}
				}

			}
		}

		return super.onBeforeClose();
	}

	// Execute before save
	@SuppressWarnings("deprecation")
	@Override
	public boolean onBeforeSave() {

		IContext context = getWorkflowModule().getLoggedOnUserContext();

		// Save external resource modified by inline editing
		try {
			for (IResource r : resourcesToSave) {
				r.save(context);
				// Only storage resources are unlocked, and only after their own save succeeded.
				if (r instanceof ProcessStorageResource) {
					ProcessStorageResource sr = (ProcessStorageResource) r;
					sr.getDocument().getWorkflowInstance().unlock(context);
				}
			}
		} finally {
			// The list is cleared even if a save throws, so an edit that failed to save is not
			// retried on the next save; the exception still propagates and super.onBeforeSave is
			// not reached.
			resourcesToSave.clear();
		}

		return super.onBeforeSave();
	}

	@Override
	public void onPropertyChanged(IProperty property) {
		// Record external resource to save
		if (property.getType() == 100 && property.getElementType() == 7) {
			// A null cell event means the change did not come from an inline cell edit, and
			// nothing is recorded.
			CellEvent cellEvent = CellEvent.getCellEvent();
			if (cellEvent != null) {
				IResource eventResource = cellEvent.getResource();
				if (!resourcesToSave.contains(eventResource)) {
					resourcesToSave.add(eventResource);
				}
			}
		}
		super.onPropertyChanged(property);
	}
}
