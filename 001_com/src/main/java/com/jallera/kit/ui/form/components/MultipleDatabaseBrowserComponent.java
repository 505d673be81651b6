/*
 * Shows a collection field's selected resources in an embedded XML view and keeps the field value
 * and the view provider's selection in step. init builds the view and provider in initializeView,
 * then pushes the field value in through updateControl. updateValue copies the provider's
 * selection back into the field. render wraps the view in a div whose CSS class depends on whether
 * the field is editable. viewProvider is set only in initializeView, so isEmpty and updateValue
 * need init to have run first.
 */
package com.jallera.kit.ui.form.components;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.CtlView;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MultipleDatabaseBrowserComponent extends BaseFieldComponent {

	private static final Logger LOG = Logger.getLogger(MultipleDatabaseBrowserComponent.class);

	protected CtlView selectedItemView;

	protected MultipleDatabaseBrowserViewProvider viewProvider;

	/**
	 * init method
	 */
	@Override
	public void init(IAbstractField field, Element param) {
		super.init(field, param);
		initializeView();
		// Runs after initializeView, so viewProvider exists when updateControl is reached.
		aggregate.safeUpdateControl();
	}

	/** {@inheritDoc} */
	public void updateValue() {
		// A null selection is written to the field as a new empty list.
		Collection<IResource> arrItems = viewProvider.getSelectedItems();
		if ((arrItems != null) && arrItems.size() >= 0) {
			getField().setValue(arrItems);
		} else {
			getField().setValue(new ArrayList<IResource>());
		}
	}

	/** {@inheritDoc} */
	public void updateControl() {
		if (viewProvider != null) {
			Collection<IResource> arrItems = toResources(getField().getValue());
			if (arrItems == null) {
				arrItems = new ArrayList<IResource>();
			}
			viewProvider.setSelectedItems(arrItems);
		}
	}

	/**
	 * used to add additional parameters, hook method
	 */
	protected void initAdditionalParameters() {
	}

	/** {@inheritDoc} */
	public boolean isEmpty() {
		// Relies on init having set viewProvider and on the selection being non-null.
		return viewProvider.getSelectedItems().isEmpty();
	}

	/** {@inheritDoc} */
	public Object getValidationObject() {
		return null;
	}

	/** {@inheritDoc} */
	public IWritable render() throws RenderException {
		if (isHidden()) {
			return null;
		}
		// A stylesheet is added only when there is a current navigation, and which one depends on
		// the root navigator's container family.
		if (getNavigator().getCurrentNavigation() != null) {
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
				((CtlAbstractNavigation) getNavigator().getCurrentNavigation())
						.addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-site.css");
			} else {
				((CtlAbstractNavigation) getNavigator().getCurrentNavigation())
						.addCssDependency("/resources/addons/vdoc.kit/css/vdoc.kit-portal.css");
			}
		}
		CtlDiv div = new CtlDiv();
		if (isEditable()) {
			div.addAttribute("class", "cui-item-selector");
		} else {
			div.addAttribute("class", "cui-item-selector-readOnly");
		}
		div.addContent(selectedItemView);
		return div;
	}

	/**
	 * Builds the embedded view from a copy of the application's "iresources"/"select" screen, so
	 * the changes made here do not touch the shared screen definition. The "custom" element of the
	 * additional parameters adds its attributes and children to that copy. The provider is then
	 * initialised, given the field's current resources and linked to the field.
	 */
	protected void initializeView() {
		// initialize view using general binder
		Document newDoc = DomHelper.newDocument();
		// initialisation de la navigation
		Element viewElement = (Element) DomHelper.copy(getNavigator().getRootNavigator().getApplication()
				.getScreenElement("iresources", "select"), newDoc);
		if (!isEditable()) {
			// Dans le cas ou le champs est en lecture seule, nous retirons l'icone
			// de suppression en fonction
			Element imageElement = XMLUtils.selectChildElement(viewElement, "image");
			// Only the image child that selectChildElement returns is checked, and it is removed
			// only when it is named "delete".
			if ((imageElement != null) && "delete".equals(imageElement.getAttribute("name"))) {
				viewElement.removeChild(imageElement);
			}
		}
		// initialisation que depuis les parametres additionnels de la vdp
		Element selectedItemsElement = XMLUtils.selectChildElement(getAdditionalParametersNodesElement(), "custom");
		DomHelper.copyAttributes(selectedItemsElement, viewElement, newDoc);
		DomHelper.copyChildren(selectedItemsElement, viewElement, newDoc);

		// initialisation de la valeur
		Collection<IResource> arrItems = toResources(getField().getValue());
		selectedItemView = new XMLView(viewElement, getNavigator().getCurrentNavigation());
		selectedItemView.setEmbedded(true);
		// The cast assumes the screen definition declares this provider class; any other provider
		// fails with a ClassCastException.
		viewProvider = (MultipleDatabaseBrowserViewProvider) selectedItemView.getProvider();
		viewProvider.init();
		viewProvider.setSelectedItems(arrItems);
		// The field must be set here because the provider writes its selection back through
		// getAbstractField on delete and on browse.
		viewProvider.setAbstractField((AbstractField) getAbstractField());
		viewProvider.getColumns();
		viewProvider.getItems();
		// The browse button is removed after provider init, which has already tried to attach a
		// selector to it.
		if (!isEditable()) {
			// Dans le cas ou le champs est en lecture seule, il ne faut pas
			// afficher aucun bouton
			selectedItemView.removeButton("browse");
		}
	}

	/**
	 * Turns a field value into resources, judging the type by the first element only. A collection
	 * of CoreDocument is mapped to their workflow instances, so two documents give two instances.
	 * A collection of IResource is returned as the same instance. Empty collections,
	 * non-collections and other element types give a new empty list.
	 */
	public static Collection<IResource> toResources(Object objects) {
		Collection<IResource> arrItems = new ArrayList<IResource>();
		if (objects instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) objects;
			if ((collection.size() > 0) && (collection.iterator().next() instanceof CoreDocument)) {
				arrItems = new ArrayList<IResource>();
				for (CoreDocument document : (Collection<CoreDocument>) collection) {
					arrItems.add(document.getWorkflowInstance());
				}
			} else if ((collection.size() > 0) && (collection.iterator().next() instanceof IResource)) {
				arrItems = (Collection<IResource>) collection;
			}
		}
		return arrItems;
	}
}
