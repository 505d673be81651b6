/* Stand-in for the host platform, which is not available here: the screen of a process document or
 * a storage resource, with its extensions. The top container (1) holds the actions of the current
 * task then save, saveandclose, history and close (a storage resource: save, saveandclose,
 * close); the ribbon (2), the form's lower button bar, holds the actions of the current task too,
 * each button named by its action's label. Setting a field calls its change listeners and the
 * extensions' onPropertyChanged; save, submit and close run the extensions' hooks around the
 * host's own work, and an extension that answers false stops it. Save and submit write to the
 * resource the values of the form's fields that changed since the screen opened. */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.document.extensions.BaseResourceExtension;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.Request;

public class ProcessResourceController implements IResourceController {

	private static final Map<IResource, ProcessResourceController> OPEN = new WeakHashMap<>();

	private final ProcessResource resource;
	private final List<BaseResourceExtension> extensions = new ArrayList<>();
	private final NamedContainer top = new NamedContainer("top");
	private final NamedContainer ribbon = new NamedContainer("ribbon");
	private final Map<String, Boolean> bodyBlocks = new LinkedHashMap<>();
	/** The values of the form's fields as the resource last held them (when the screen opened, then at each save). */
	private final Map<String, Object> stored = new java.util.HashMap<>();
	private boolean deleted;

	public ProcessResourceController(ProcessResource resource) {
		this.resource = resource;
		OPEN.put(resource, this);
		resource.getDocument().getFields().forEach(field -> stored.put(field.getName(), field.getValue()));
		if (resource.getDocument().getContainer() == null) {
			// The screen that shows the document.
			resource.getDocument().setContainer(new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument(resource.getDocument()));
		}
		if (resource instanceof ProcessWorkflowInstance) {
			ITaskInstance current = ((ProcessWorkflowInstance) resource).getCurrentTaskInstance(null);
			if (current != null) {
				for (Action action : ((Task) current.getTask()).getActions()) {
					top.add(button(action.getName(), () -> submit(action)));
					ribbon.add(button(action.getLabel(), () -> submit(action)));
				}
			}
		}
		top.add(button("save", this::save));
		top.add(button("saveandclose", () -> {
			if (save()) {
				close();
			}
		}));
		if (resource instanceof ProcessWorkflowInstance) {
			top.add(new CtlButton("history", new CtlText("History")));
		}
		top.add(button("close", this::close));
	}

	/** The screen open on the resource, or null. */
	public static ProcessResourceController of(IResource resource) {
		return OPEN.get(resource);
	}

	private static CtlButton button(String name, Runnable work) {
		CtlButton button = new CtlButton(name, new CtlText(name));
		button.addActionListener(event -> work.run());
		return button;
	}

	public ProcessResource getResource() {
		return resource;
	}

	/** Adds an extension, as the host does from the definition's configuration. */
	public void addExtension(BaseResourceExtension extension) {
		extension.setResourceController(this);
		extensions.add(extension);
	}

	/** Adds an extension of that class, unless the screen has one. */
	public void addExtensionClass(String className) {
		if (extensions.stream().noneMatch(extension -> extension.getClass().getName().equals(className))) {
			try {
				addExtension((BaseResourceExtension) Class.forName(className).getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create the extension " + className, e);
			}
		}
	}

	/** Loads the screen: each extension's onAfterLoad, until one answers false. */
	public boolean load() {
		return extensions.stream().allMatch(BaseResourceExtension::onAfterLoad);
	}

	/** The user sets a field: its change listeners, then each extension's onPropertyChanged. */
	public void setValue(String name, Object value) {
		Object old = resource.getValue(name);
		resource.setValue(name, value);
		Widget widget = getDefaultWidget(name);
		if (widget != null) {
			widget.fireChange(old, value);
		}
		fireOnPropertyChanged(resource.getDefinition().getProperty(name));
	}

	/** Each extension's onPropertyChanged. */
	public void fireOnPropertyChanged(IProperty property) {
		extensions.forEach(extension -> extension.onPropertyChanged(property));
	}

	/** Each document extension's onBeforeSubmit, until one answers false. */
	public boolean fireOnBeforeSubmit(IAction action) {
		return extensions.stream().allMatch(extension -> !(extension instanceof BaseDocumentExtension) || ((BaseDocumentExtension) extension).onBeforeSubmit(action));
	}

	public boolean fireOnAfterSubmit(IAction action) {
		return extensions.stream().allMatch(extension -> !(extension instanceof BaseDocumentExtension) || ((BaseDocumentExtension) extension).onAfterSubmit(action));
	}

	/** Runs the button's action, as a click does. */
	public void execute(CtlButton button) {
		button.click();
	}

	/** Clicks the button of that name, in either container. */
	public void click(String name) throws Exception {
		Component found = top.get(name) != null ? top.get(name) : ribbon.get(name);
		if (!(found instanceof CtlButton)) {
			throw new IllegalArgumentException("The screen has no button " + name);
		}
		CtlButton button = (CtlButton) found;
		com.jallera.ui.widgets.JavaScriptEndPoint.run(button.getOnclick());
		java.util.List<String> page = com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getRootNavigator().getMessages();
		int shown = page.size();
		if (button.getCustomRenderer() != null) {
			button.getCustomRenderer().doRender(Request.start(null));
		}
		else {
			button.click();
		}
		// The page runs the scripts the click asked for: those that call an end point call it back.
		for (String message : new java.util.ArrayList<>(page.subList(Math.min(shown, page.size()), page.size()))) {
			if (message.startsWith("script: ")) {
				com.jallera.ui.widgets.JavaScriptEndPoint.run(message.substring("script: ".length()));
			}
		}
	}

	/** Saves: each extension's onBeforeSave, the resource, each extension's onAfterSave. */
	public boolean save() {
		if (!extensions.stream().allMatch(BaseResourceExtension::onBeforeSave)) {
			return false;
		}
		writeForm();
		resource.save(Modules.getWorkflowModule().getLoggedOnUserContext());
		return extensions.stream().allMatch(BaseResourceExtension::onAfterSave);
	}

	/** Submits the action: onBeforeSubmit, the document saved and its task ended with the action, onAfterSubmit. */
	public boolean submit(IAction action) {
		if (!fireOnBeforeSubmit(action)) {
			return false;
		}
		ProcessWorkflowInstance instance = (ProcessWorkflowInstance) resource;
		writeForm();
		instance.save(Modules.getWorkflowModule().getLoggedOnUserContext());
		((ProcessWorkflowModule) Modules.getWorkflowModule()).end(Modules.getWorkflowModule().getLoggedOnUserContext(), instance.getCurrentTaskInstance(null), action, null);
		return fireOnAfterSubmit(action);
	}

	/** Writes to the resource the values that the form's fields took since the resource last held them (a value the kit set on a field). */
	private void writeForm() {
		for (com.galtefen.vdp.ui.framework.document.AbstractField field : resource.getDocument().getFields()) {
			if (!java.util.Objects.equals(stored.get(field.getName()), field.getValue())) {
				resource.setValue(field.getName(), field.getValue());
			}
			stored.put(field.getName(), field.getValue());
		}
	}

	public boolean close() {
		return extensions.stream().allMatch(BaseResourceExtension::onBeforeClose);
	}

	@Override
	public String getName() {
		return resource.getName();
	}

	@Override
	public NamedContainer getButtonContainer(int index) {
		return index == 2 ? ribbon : top;
	}

	@Override
	public Widget getDefaultWidget(String fieldName) {
		return resource.getDocument().getDefaultWidget(fieldName);
	}

	@Override
	public void showBodyBlock(String name, boolean show) {
		bodyBlocks.put(name, show);
	}

	@Override
	public void alert(String message) {
		Navigator.getNavigator().getRootNavigator().showAlertBox(message);
	}

	@Override
	public void delete() {
		resource.delete(Modules.getWorkflowModule().getLoggedOnUserContext());
		deleted = true;
	}

	/** The screen as the launcher prints it. */
	public List<String> list() {
		List<String> lines = new ArrayList<>();
		lines.add("screen of " + resource.getName() + (deleted ? " (deleted)" : ""));
		top.list(lines, "  ");
		ribbon.list(lines, "  ");
		bodyBlocks.forEach((name, shown) -> lines.add("  body block " + name + (shown ? " shown" : " hidden")));
		for (IProperty property : resource.getDefinition().getProperties()) {
			resource.getDocument().getDefaultWidget(property.getName()).list(lines, "  ");
		}
		return lines;
	}

	@Override
	public CtlButton getButton(String name, int index) {
		Component found = getButtonContainer(index).get(name);
		return found instanceof CtlButton ? (CtlButton) found : null;
	}

	@Override
	public CtlButton getTopButton(String name) {
		return (CtlButton) top.get(name);
	}

	@Override
	public CtlButton getBottomButton(String name) {
		return (CtlButton) top.get(name);
	}
}
