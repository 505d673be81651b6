/* Stand-in for the host platform, which is not available here: the launcher's screens. It opens a
 * process document, a storage resource or a view with a kit extension on it, as the host does,
 * applies the steps of the command line and prints the screen, what the page was asked to show and
 * where it navigated. The host's copy screen (document/copy) creates the copy through the kit's copy
 * service, as the portal is configured to.
 *
 * Target: instance:ID, workflow:NAME (a new document), resource:ID, table:NAME (a new row),
 * view:NAME (option document=WORD embeds it in that document's form). Options: query=a=1&b=2 (the
 * request's parameters), site=true (a page of a site), views=NAME,NAME (views embedded in the
 * document's form, evaluated with the extensions their definitions name as the form builds),
 * viewer=FIELD (the kit's viewer app embedded in the form on that attachment field, as the portal's
 * viewer/app navigation in its BPM mode).
 * Steps: set:FIELD=WORD, click:BUTTON (on a view click:BUTTON@ROW, a row's button), select:ROW,ROW,
 * submit:ACTION, save, close; on a view embedded in a document, set:FIELD@ROW=WORD types in a row's
 * cell, save and close act on the document's screen, and the open form shows a table field's view
 * again after each step; once a view's button opened the batch wizard, set:FIELD=WORD, next,
 * previous, terminate and cancel act on its page. */
package standin;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdoc.sdk.document.extensions.BaseResourceExtension;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenuHandler;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class Screens {

	private final Consumer<String> print;
	/** The batch wizard the kit opened, whose page the next steps act on. */
	private WizardScreen wizard;

	Screens(Consumer<String> print) {
		this.print = print;
	}

	/** Opens the screen with the extension, applies the steps and prints the screen before and after. */
	Object run(Object extension, List<String> arguments, Map<String, String> options) throws Exception {
		RootNavigator root = Navigator.getNavigator().getRootNavigator();
		root.reset();
		root.setScreens(this::open);
		if (Boolean.parseBoolean(options.get("site"))) {
			root.setContainerFamily(Constants.ContainerFamily.EASYSITE);
		}
		Request.start(options.get("query"));
		Object target = Values.parse(arguments.get(0));
		List<String> steps = arguments.subList(1, arguments.size());
		if (extension instanceof BaseViewExtension) {
			View view = (View) target;
			CtlAbstractView screen = new CtlAbstractView(new XMLViewProvider(view, ViewHelper.unmarshallView(new ByteArrayInputStream(view.getXmlDefinition()))));
			if (options.containsKey("document")) {
				ProcessResource document = (ProcessResource) Values.parse(options.get("document"));
				screen.setDocument(document.getDocument());
				if (ProcessResourceController.of(document) == null) {
					// The form the view is embedded in is open.
					new ProcessResourceController(document);
				}
			}
			screen.addExtension((BaseViewExtension) extension);
			screen.open();
			screen.list().forEach(print);
			for (String step : steps) {
				viewStep(screen, step);
				if (screen.getProvider() instanceof BaseInputTableComponent && !"close".equals(step)) {
					screen.refreshItems();
				}
			}
			after(steps, screen.list());
			return screen;
		}
		ProcessResource resource = (ProcessResource) (target instanceof Workflow ? Modules.getWorkflowModule().createWorkflowInstance(context(), (Workflow) target, null)
				: target instanceof ResourceDefinition ? Modules.getWorkflowModule().createStorageResource(context(), (ResourceDefinition) target, null) : target);
		ProcessResourceController screen = new ProcessResourceController(resource);
		screen.addExtension((BaseResourceExtension) extension);
		Navigator.getNavigator().setCurrentNavigation(new CtlAbstractDocument(resource.getDocument()));
		// The screen on show: the document's form, opened with the request's parameters.
		Navigator.getNavigator().setRootWidget(new com.galtefen.vdp.ui.framework.composites.xml.XMLForm(resource.getName(), Navigator.getNavigator().getContext()));
		if (options.containsKey("viewer")) {
			NavigateContext viewer = new NavigateContext();
			viewer.setClassName("viewer");
			viewer.setMethodName("app");
			viewer.setParameter("bpmMode", "true");
			viewer.setParameter("attachmentFieldNames", options.get("viewer"));
			viewer.setParameter("workflowInstance", resource);
			viewer.setParameter("workflowInstanceProtocolUri", resource.getProtocolURI());
			Class.forName("com.jallera.kit.ui.providers.navigation.ViewerApp").getConstructor(INavigateContext.class).newInstance(viewer);
			print.accept("viewer app embedded on " + options.get("viewer"));
		}
		if (options.containsKey("views")) {
			for (String name : options.get("views").split(",")) {
				CtlAbstractView embedded = new CtlAbstractView(new XMLViewProvider(Store.get().find(View.class, name), null));
				embedded.setDocument(resource.getDocument());
				embedded.open();
				print.accept("embedded view " + name + ": " + embedded.getListView().getItems().size() + " rows");
			}
		}
		print.accept("onAfterLoad returned " + screen.load());
		screen.list().forEach(print);
		for (String step : steps) {
			documentStep(screen, step);
		}
		after(steps, screen.list());
		return screen;
	}

	private static IContext context() {
		return Modules.getWorkflowModule().getLoggedOnUserContext();
	}

	private void after(List<String> steps, List<String> screen) {
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			screen.forEach(print);
		}
		Navigator.getNavigator().getRootNavigator().getMessages().forEach(message -> print.accept("page: " + message));
		Store.get().getOutbox().list().forEach(print);
		Request response = Request.current();
		if (!response.getBody().isEmpty()) {
			print.accept("response (" + response.getContentType() + ", " + response.getHeaders() + "):");
			print.accept(response.getBody());
		}
	}

	private void documentStep(ProcessResourceController screen, String step) throws Exception {
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
			case "set":
				String[] assignment = parts[1].split("=", 2);
				screen.setValue(assignment[0], Values.parse(assignment[1]));
				break;
			case "click":
				screen.click(parts[1]);
				break;
			case "submit":
				print.accept("submit returned " + screen.submit(((ProcessWorkflowInstance) screen.getResource()).getCurrentTaskInstance(context()).getTask().getAction(parts[1])));
				break;
			case "save":
				print.accept("save returned " + screen.save());
				break;
			case "close":
				print.accept("close returned " + screen.close());
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + step);
		}
	}

	private void viewStep(CtlAbstractView screen, String step) throws Exception {
		String[] parts = step.split(":", 2);
		if (wizard != null && !wizard.isClosed()) {
			wizardStep(parts);
			return;
		}
		switch (parts[0]) {
			case "select":
				List<String> names = Arrays.asList(parts[1].split(","));
				screen.getListView().getItems().forEach(item -> item.setSelected(names.contains(item.getResource().getName())));
				break;
			case "click":
				String[] target = parts[1].split("@", 2);
				CtlButton button;
				if (target.length == 1) {
					button = screen.getButton(target[0]);
				}
				else {
					CtlListView.Item row = screen.getListView().getItems().stream().filter(item -> item.getResource().getName().equals(target[1])).findFirst()
							.orElseThrow(() -> new IllegalArgumentException("The view has no row " + target[1]));
					button = (CtlButton) cells(row).stream().filter(value -> value instanceof CtlButton && target[0].equals(((Component) value).getName())).findFirst().orElse(null);
				}
				if (button == null) {
					throw new IllegalArgumentException("The view has no button " + parts[1]);
				}
				if (button.getCustomRenderer() != null) {
					button.getCustomRenderer().doRender(Request.start(null));
				}
				else {
					button.click();
				}
				break;
			case "set":
				String[] assignment = parts[1].split("=", 2);
				String[] cell = assignment[0].split("@", 2);
				CtlListView.Item line = screen.getListView().getItems().stream().filter(item -> item.getResource().getName().equals(cell[1])).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("The view has no row " + cell[1]));
				BaseFieldComponent input = (BaseFieldComponent) cells(line)
						.stream().filter(value -> value instanceof BaseFieldComponent
								&& cell[0].equals(((BaseFieldComponent) value).getPropertyName()))
						.findFirst().orElseThrow(() -> new IllegalArgumentException("The row " + cell[1] + " has no input " + cell[0]));
				if (!input.isEditable()) {
					throw new IllegalArgumentException("The cell " + assignment[0] + " is read-only");
				}
				input.setValue(Values.parse(assignment[1]));
				break;
			case "save":
				print.accept("save returned " + ProcessResourceController.of(screen.getDocument().getResource()).save());
				break;
			case "close":
				print.accept("close returned " + ProcessResourceController.of(screen.getDocument().getResource()).close());
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + step);
		}
	}

	/** The widgets of a row's cells, and those their blocks and menus hold. */
	private static List<Object> cells(CtlListView.Item row) {
		List<Object> cells = new ArrayList<>();
		for (Object value : row.getViewModelItem().getValues().values()) {
			cells.add(value);
			if (value instanceof ListBlock) {
				cells.addAll(((ListBlock) value).getComponents());
			}
			if (value instanceof CtlPopupMenuHandler) {
				cells.addAll(((CtlPopupMenuHandler) value).getPopupMenu().getItems());
			}
		}
		return cells;
	}

	/** A step on the wizard's page on show: set:FIELD=WORD, next, previous, terminate, cancel. */
	private void wizardStep(String[] parts) {
		switch (parts[0]) {
			case "set":
				String[] assignment = parts[1].split("=", 2);
				wizard.set(assignment[0], Values.parse(assignment[1]));
				return;
			case "next":
				wizard.next();
				break;
			case "previous":
				wizard.previous();
				break;
			case "terminate":
				wizard.terminate();
				break;
			case "cancel":
				wizard.cancel();
				break;
			default:
				throw new IllegalArgumentException("Unknown wizard step " + parts[0]);
		}
		wizard.list().forEach(print);
	}

	/**
	 * A screen the kit navigates to: the stand-in opens the copy screen and the batch wizard
	 * (batch/transition, the kit's batch action wizard, as the portal is configured to); any other
	 * is only printed.
	 */
	private void open(NavigateContext context) {
		print.accept("navigated to " + context);
		if ("batch".equals(context.getClassName()) && "transition".equals(context.getMethodName())) {
			try {
				wizard = WizardScreen.open(context, "com.jallera.kit.ui.providers.wizards.BatchActionWizardProvider", "validation", "document", "summary");
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			wizard.list().forEach(print);
		}
		if ("document".equals(context.getClassName()) && "copy".equals(context.getMethodName())) {
			try {
				copy(context);
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The copy screen: a new document or row of the same definition, filled by the kit's copy service with the configured fields. */
	@SuppressWarnings("unchecked")
	private void copy(NavigateContext context) throws Exception {
		IWorkflowModule module = Modules.getWorkflowModule();
		ProcessResource from = (ProcessResource) Store.get().byProtocolURI((String) context.getParameter("resourceuri"));
		IResource to;
		String key;
		if (from instanceof ProcessWorkflowInstance) {
			Workflow workflow = ((ProcessWorkflowInstance) from).getWorkflow();
			to = module.createWorkflowInstance(context(), workflow, null);
			key = workflow.getWorkflowContainer().getName();
		}
		else {
			to = module.createStorageResource(context(), from.getDefinition(), null);
			key = from.getDefinition().getName();
		}
		Object fields = context.getParameter("fieldsToCopy");
		List<String> names = fields == null ? null : new ArrayList<>(fields instanceof String ? Arrays.asList(((String) fields).split(";")) : (List<String>) fields);
		Class.forName("com.jallera.kit.services.ResourceCopyService")
				.getMethod("copyResource", IWorkflowModule.class, IContext.class, com.galtefen.vdoc.sdk.interfaces.ICatalog.class, String.class, IResource.class, IResource.class, List.class)
				.invoke(null, module, context(), from.getCatalog(), "vdoc.kit.behaviors.resourcecopy." + key, from, to, names);
		to.save(context());
		print.accept("copy screen created " + to.getName() + " from " + from.getName() + (from instanceof ProcessStorageResource ? " with fields " + names : ""));
	}
}
