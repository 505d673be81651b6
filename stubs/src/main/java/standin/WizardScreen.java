/* Stand-in for the host platform, which is not available here: opens a wizard screen as the host does (its provider created by class name with the navigation's parameters) and lets the launcher or a test drive it: set fields, click its buttons, list its pages. */
package standin;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class WizardScreen {

	private final CtlAbstractWizard wizard;
	private int messagesListed;

	private WizardScreen(CtlAbstractWizard wizard) {
		this.wizard = wizard;
		this.messagesListed = Navigator.getNavigator().getRootNavigator().getMessages().size();
	}

	/**
	 * Opens the wizard the navigation goes to: a wizard of those pages, in that order, whose
	 * provider (the class named) is created as the host does, with the navigation's parameters;
	 * the provider prepares its data and its first page shows. An error of the provider shows in
	 * the listing, as the host shows it to the user.
	 */
	public static WizardScreen open(NavigateContext navigation, String providerClassName, String... pageNames) throws ReflectiveOperationException {
		CtlAbstractWizard wizard = new CtlAbstractWizard(navigation.getClassName() + "/" + navigation.getMethodName(), pageNames);
		try {
			wizard.setProvider((BaseWizardProvider) Class.forName(providerClassName).getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractWizard.class)
					.newInstance(navigation, new AbstractDocument(), wizard));
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw e;
		}
		WizardScreen screen = new WizardScreen(wizard);
		wizard.start();
		return screen;
	}

	public CtlAbstractWizard getWizard() {
		return wizard;
	}

	public BaseWizardProvider getProvider() {
		return wizard.getProvider();
	}

	/** The name of the page on show, or null. */
	public String getPageName() {
		return wizard.getCurrentSection() == null ? null : wizard.getCurrentSection().getName();
	}

	public boolean isClosed() {
		return wizard.isClosed();
	}

	/** True when the page on show has a field of that name on show, that the user can set. */
	public boolean hasField(String name) {
		Component control = control(name);
		return control instanceof BaseInputComponent && !control.isHidden();
	}

	/** Sets a field of the page on show as the user does: the value (an element, a date, a number, a text, a file) turns into the field's type and its change listeners run. */
	public void set(String name, Object value) {
		if (!hasField(name)) {
			throw new IllegalArgumentException("The page " + getPageName() + " shows no field " + name);
		}
		((BaseInputComponent) control(name)).setValue(value);
	}

	private Component control(String name) {
		ISection section = wizard.getCurrentSection();
		Component content = section instanceof CtlWizardPage ? ((CtlWizardPage) section).getContent() : null;
		return content instanceof CustomSubFormController ? ((CustomSubFormController) content).getControl(name) : null;
	}

	public void next() {
		click(wizard.getNextButton());
	}

	public void previous() {
		click(wizard.getPreviousButton());
	}

	public void cancel() {
		click(wizard.getCancelButton());
	}

	public void terminate() {
		click(wizard.getTerminateButton());
	}

	/** Clicks the button, which must be on show. */
	private void click(CtlButton button) {
		if (wizard.isClosed() || button.isHidden()) {
			throw new IllegalStateException("The wizard shows no button " + button.getName());
		}
		button.click();
	}

	/** The wizard as the launcher prints it (the page on show and the buttons), then what the page was asked to show since the last listing (alerts, errors, scripts). */
	public List<String> list() {
		List<String> lines = new ArrayList<>();
		wizard.list(lines, "");
		List<String> messages = Navigator.getNavigator().getRootNavigator().getMessages();
		for (int i = Math.min(messagesListed, messages.size()); i < messages.size(); i++) {
			lines.add("  " + messages.get(i));
		}
		messagesListed = messages.size();
		return lines;
	}
}
