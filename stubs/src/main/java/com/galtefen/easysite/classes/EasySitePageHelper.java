/* Stand-in for the host platform, which is not available here: builds the widgets of a form as a site's page shows it. */
package com.galtefen.easysite.classes;

import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.*;
import com.galtefen.vdp.workflow.domain.Workflow;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EasySitePageHelper {

	/**
	 * A new block of the design's components, each a new input component of its property's type
	 * (or of the design's class attribute), not bound to any document: it keeps its own value.
	 */
	public static IBlock getFormWidget(Element rootBlock, Form form) {
		ResourceDefinition definition = form.getOwner() instanceof Workflow ? ((Workflow) form.getOwner()).getResourceDefinition() : (ResourceDefinition) form.getOwner();
		ListBlock block = new ListBlock();
		NodeList components = rootBlock.getElementsByTagName("component");
		for (int i = 0; i < components.getLength(); i++) {
			Element element = (Element) components.item(i);
			Property property = definition.getProperty(element.getAttribute("name"));
			if (property == null) {
				continue;
			}
			BaseInputComponent component;
			try {
				component = element.hasAttribute("class") ? (BaseInputComponent) Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance() : create(property);
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No component class " + element.getAttribute("class"), e);
			}
			component.setProperty(property);
			component.init(null, element);
			block.addChild(component);
		}
		return block;
	}

	/** The input component of the property's type (see the type codes of Property). */
	private static BaseInputComponent create(Property property) {
		int element = property.getElementType();
		switch (property.getType()) {
			case 1:
				return element == 2 ? new SingleUserInputComponent() : element == 3 ? new SingleGroupInputComponent() : element == 4 ? new SingleLocalizationInputComponent()
						: element == 5 ? new SingleOrganizationInputComponent() : element == 6 ? new SingleStorageDataInputComponent() : new LongInputComponent();
			case 2:
				return new FloatInputComponent();
			case 3:
				return property.getList() != null ? new ComboBoxInputComponent() : new TextInputComponent();
			case 4:
				return new DateInputComponent();
			case 6:
				return new PeriodInputComponent();
			case 12:
				return new CheckboxInputComponent();
			case 13:
				return new DoubleInputComponent();
			case 14:
				return new NumberInputComponent();
			case 16:
				return new BigDecimalInputComponent();
			case 100:
				return element == 1 ? new FileInputComponent() : element == 2 ? new MultipleUserInputComponent() : element == 3 ? new MultipleGroupInputComponent()
						: element == 4 ? new MultipleLocalizationInputComponent() : element == 5 ? new MultipleOrganizationInputComponent()
								: element == 6 ? new MultipleStorageDataInputComponent() : new MultipleListInputComponent();
			default:
				return new FieldInputComponent();
		}
	}
}
