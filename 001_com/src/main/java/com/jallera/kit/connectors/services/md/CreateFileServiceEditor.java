/*
 * Sets up the editor form of the file-creation service. It passes the parent context as scope to
 * the attachment and parent-element selectors and ties the library selector to the current
 * connection. It also builds a mapping component from the resource definition's properties to the
 * chosen library's metadata. Listeners on the parent-element choice and library fields rerun that
 * setup when the user changes them, and a library change also clears the existing mapping. The
 * mapping entry is hidden while no library is chosen or when the library offers no metadata
 * targets.
 */
package com.jallera.kit.connectors.services.md;

import com.galtefen.studio.expressions.components.MappingComponent;
import com.galtefen.vdoc.connector.ui.providers.mapping.TableCreationMappingProvider;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.IMappingProvider;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.ResourceDefinitionForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.wellavan.document.bean.metadata.MetadataMappingConfigurationBean;
import com.wellavan.document.connectors.ui.providers.mapping.MetadataMappingProvider;
import com.jallera.kit.connectors.services.md.base.ExtendedServiceConnectorEditor;

import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/**
 * Specific implementation of a ServiceConnectorEditor. This class is
 * responsible for the custom code associated with the "CreateFileService"
 * connector.
 *
 */
public class CreateFileServiceEditor extends ExtendedServiceConnectorEditor {

	private static final long serialVersionUID = 5400613202781664928L;

	public static final String FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING = "fldResourceDefinitionPropertiesMappingComponent";
	
	@Override
	public boolean onAfterLoad() {

		SelectorField elementNameField = (SelectorField) getResourceController().getDefaultWidget("fldAttachment");
		elementNameField.getParameters().put("scope", this.getParentContextUri());

		AbstractField parentElementChoices = getDocument().getAbstractFieldByName("fldParentElementChoices");
		// Without the parent element choices field the editor returns false. This happens before
		// any library or mapping setup, and super.onAfterLoad is never reached.
		if (parentElementChoices == null) {
			return false;
		}
		
		// Applied once with the stored value so the form matches the saved choice, then again on
		// each change through the listener below.
		this.onParentElementChoices((String) parentElementChoices.getValue());
		
		parentElementChoices.addChangeListener( new ChangeListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onChange(ChangeEvent event) {
				String options = (String) ((AbstractField) event.getSource()).getValue();
				CreateFileServiceEditor.this.onParentElementChoices(options);
			}

		});

		SelectorField parentElementField = (SelectorField) getResourceController().getDefaultWidget("fldParentElementField");
		parentElementField.getParameters().put("scope", this.getParentContextUri());

		SelectorField librarySelector = (SelectorField) getResourceController().getDefaultWidget("fldLibrarySelector");		
		// The connection name ties the library selector to this service's connection definition.
		librarySelector.getParameters().put("connection-name", getConnectionDefinition().getName());
		librarySelector.getParameters().put("selectable-level", 0);

		AbstractField librarySelectorField = this.getDocument().getAbstractFieldByName(CreateFileService.FIELD_LIBRARY);
		// The first call, made at load time, passes true. The listener passes false for changes
		// made by the user.
		onLibraryChange(librarySelectorField.getValue(), true);
		librarySelectorField.addChangeListener(new ChangeListener() {

			private static final long serialVersionUID = 6547424105593802654L;

			@Override
			public void onChange(ChangeEvent event) {
				CreateFileServiceEditor.this.onLibraryChange(((AbstractField) event.getSource()).getValue(), false);
				
				MappingComponent<?, ?> mappingComponent = (MappingComponent<?,?>) CreateFileServiceEditor.this.getResourceController().getDefaultWidget(FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING);
				// Clearing the stored mapping before rebuilding stops mappings aimed at the
				// previous library's metadata from carrying over to the new library.
				mappingComponent.getAbstractField().setValue(null);
				CreateFileServiceEditor.this.initMappingComponent();
			}
		});
		
		this.initMappingComponent();

		return super.onAfterLoad();
	}

	
	/**
	 * Reads the library from the edited resource. With none, the mapping entry is hidden.
	 * Otherwise the source side is the parent context's table creation and the target side is the
	 * library's metadata.
	 */
	private void initMappingComponent() {
		ExtendedWellavanDocumentLibrary library = (ExtendedWellavanDocumentLibrary) getResource().getValue(CreateFileService.FIELD_LIBRARY);
		if(library == null) {
			this.getSheet().getPage("inputManagement").getSubSectionByName("settings").getEntryByName(FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING).setHidden(true);
		} else {
			this.getSheet().getPage("inputManagement").getSubSectionByName("settings").getEntryByName(FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING).setHidden(false);
			MappingComponent<?, ?> mappingComponent = (MappingComponent<?,?>) getResourceController().getDefaultWidget(FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING);
			IMappingProvider<?> sourceMappingProvider = mappingComponent.createSourceProvider(TableCreationMappingProvider.class.getName(), this.getTableCreation());
			mappingComponent.setSourceMappingProvider(sourceMappingProvider);
			MetadataMappingConfigurationBean metadataMappingConfigurationBean = new MetadataMappingConfigurationBean();
			metadataMappingConfigurationBean.setConnectionDefinition(getConnectionDefinition());
			metadataMappingConfigurationBean.setLibraryId(library.getId());
			IMappingProvider<?> targetMappingProvider = mappingComponent.createTargetProvider(MetadataMappingProvider.class.getName(), metadataMappingConfigurationBean);
			// A library that exposes no metadata values leaves the entry hidden and the component
			// without a target provider.
			if(targetMappingProvider.getValues().isEmpty()) {
				this.getSheet().getPage("inputManagement").getSubSectionByName("settings").getEntryByName(FIELD_RESOURCE_DEFINITION_PROPERTIES_MAPPING).setHidden(true);
			} else {
				mappingComponent.setTargetMappingProvider(targetMappingProvider);
				mappingComponent.updateControl();
			}
		}
	}
	
	/**
	 * Walks from the object the editor belongs to (a workflow, resource definition, task,
	 * transition inlet or form) to its resource definition. A property parent, or any other kind,
	 * yields null.
	 */
	protected final ITableCreation getTableCreation() {
		ResourceDefinition definition = null;
		Object parentContext = this.getParentContext();
		if (parentContext instanceof IWorkflow) {
			definition = (ResourceDefinition) ((Workflow)parentContext).getResourceDefinition();
		} else if (parentContext instanceof IResourceDefinition) {
			definition = (ResourceDefinition) parentContext;
		} else if (parentContext instanceof Task) {
			definition = (ResourceDefinition) ((Task)parentContext).getWorkflow().getResourceDefinition();
		} else if (parentContext instanceof TransitionInlet) {
			definition = ((ResourceDefinition)((TransitionInlet)parentContext).getTask().getWorkflow().getResourceDefinition());
		} else if (parentContext instanceof Form) {
			// ResourceDefinitionForm is tested inside the Form branch because it reaches its
			// resource definition directly instead of through a workflow.
			if (parentContext instanceof ResourceDefinitionForm) {
				definition = ((ResourceDefinitionForm)parentContext).getResourceDefinition();
			} else {
				definition = ((Form)parentContext).getWorkflow().getResourceDefinition();
			}
		} else if (parentContext instanceof IProperty) {
			return null;
		}
		return (ITableCreation) definition;
	}

}
