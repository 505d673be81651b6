/* Stand-in for the host platform, which is not available here: the launcher's runner of what the workplace asks of the kit.
 * Team discussion button factory: the workplace asks it for the behaviour of the button on a process document (instance:ID,
 * for the logged-on user; option processUrl=TEXT, else the portal's baseUrl followed by document?uri= and the instance's protocol URI), then
 * whether the button shows, its title and description.
 * Steps of the screen of a browsing selector (see browseStep), run by Providers. */
package standin;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.ui.core.providers.base.AbstractBrowsableViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.wellavan.workplace.sdk.navigation.behaviors.ITeamDiscussionButtonBehavior;
import com.wellavan.workplace.team.navigation.behaviors.AbstractTeamDiscussionButtonBehaviorFactory;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DocumentModule {

	private final Consumer<String> print;

	public DocumentModule(Consumer<String> print) {
		this.print = print;
	}

	/** True for the kinds of class this runner runs. */
	public static boolean runs(Object kit) {
		return kit instanceof AbstractTeamDiscussionButtonBehaviorFactory;
	}

	/**
	 * A step on a browsing selector's screen: browse:LABEL opens the row of that label, up goes to the parent, pick:LABEL picks
	 * the row for the field that opened the selector. False for another step.
	 */
	static boolean browseStep(CtlAbstractView view, String[] step, Consumer<String> print) {
		if (!(view.getProvider() instanceof AbstractBrowsableViewProvider) || !List.of("browse", "up", "pick").contains(step[0])) {
			return false;
		}
		AbstractBrowsableViewProvider provider = (AbstractBrowsableViewProvider) view.getProvider();
		if ("up".equals(step[0])) {
			provider.browseUp();
			return true;
		}
		ViewModelItem row = null;
		for (CtlListView.Item item : view.getListView().getItems()) {
			if (step[1].equals(String.valueOf(item.getViewModelItem().getValue("label")))) {
				row = item.getViewModelItem();
			}
		}
		if (row == null) {
			throw new IllegalArgumentException("The screen has no row " + step[1]);
		}
		Object key = row.getKey();
		if ("pick".equals(step[0]) && row.getHiddenButtons().contains("checkbox")) {
			throw new IllegalArgumentException("The row " + step[1] + " has no checkbox: it cannot be picked");
		}
		if ("browse".equals(step[0])) {
			provider.browse(key);
		}
		else {
			provider.pick(key);
			print.accept("picked " + Store.describe(key) + (key instanceof IProtocolSupport ? " (" + ((IProtocolSupport) key).getProtocolURI() + ")" : ""));
		}
		return true;
	}

	/** Runs the kit class as the workplace runs its kind; returns what came back. */
	public Object run(Object kit, List<String> arguments, Map<String, String> options) throws Exception {
		AbstractTeamDiscussionButtonBehaviorFactory factory = (AbstractTeamDiscussionButtonBehaviorFactory) kit;
		IWorkflowInstance instance = (IWorkflowInstance) Values.parse(arguments.get(0));
		factory.setWorkflowInstance(instance);
		factory.setUser(Store.get().getLoggedOn());
		factory.setProcessUrl(options.containsKey("processUrl") ? options.get("processUrl")
				: Modules.getPortalModule().getConfiguration().getStringProperty("baseUrl", "http://localhost/") + "document?uri=" + instance.getProtocolURI());
		ITeamDiscussionButtonBehavior behavior = factory.getBehavior();
		boolean visible = behavior.isDiscussionButtonVisible();
		print.accept("discussion button on " + KitHost.describe(instance) + ": " + (visible ? "shown" : "hidden") + " (" + behavior.getClass().getSimpleName() + ")");
		if (visible) {
			print.accept("title: " + behavior.getTitle());
			print.accept("description: " + behavior.getDescription());
		}
		return visible;
	}
}
