/* Stand-in for the host platform, which is not available here: a wizard screen: its pages in order, the page on show, its Previous, Next, Cancel and Terminate buttons, and the provider that decides the pages and fills them. */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtlAbstractWizard extends CtlAbstractNavigation {

	private final String name;
	private final Map<String, CtlWizardPage> pages = new LinkedHashMap<>();
	private final CtlButton previousButton = button("previous", this::previous);
	private final CtlButton nextButton = button("next", this::next);
	private final CtlButton cancelButton = button("cancel", this::cancel);
	private final CtlButton terminateButton = button("terminate", this::terminate);
	private BaseWizardProvider provider;
	private ISection currentSection;
	private boolean closed;

	/** A wizard of those pages, in that order; the Terminate button is hidden until a page shows it. */
	public CtlAbstractWizard(String name, String... pageNames) {
		this.name = name;
		for (String pageName : pageNames) {
			pages.put(pageName, new CtlWizardPage(pageName));
			pages.get(pageName).setWizard(this);
		}
		terminateButton.setHidden(true);
	}

	private CtlButton button(String buttonName, Runnable work) {
		CtlButton button = new CtlButton(buttonName, new CtlText(buttonName));
		button.addActionListener(event -> handle(() -> guarded(work)));
		return button;
	}

	/** An error of the provider is shown to the user, as the host does; the wizard stays where it is. */
	private static void guarded(Runnable work) {
		try {
			work.run();
		}
		catch (RuntimeException e) {
			Navigator.getNavigator().processErrors(e, true);
		}
	}

	public String getName() {
		return name;
	}

	/** The page of that name, or null. */
	public CtlWizardPage getPage(String pageName) {
		return pages.get(pageName);
	}

	public List<CtlWizardPage> getPages() {
		return new ArrayList<>(pages.values());
	}

	public BaseWizardProvider getProvider() {
		return provider;
	}

	public void setProvider(BaseWizardProvider provider) {
		this.provider = provider;
	}

	/** The page on show, or null before the start. */
	public ISection getCurrentSection() {
		return currentSection;
	}

	public boolean isClosed() {
		return closed;
	}

	public CtlButton getPreviousButton() {
		return previousButton;
	}

	public CtlButton getNextButton() {
		return nextButton;
	}

	public CtlButton getCancelButton() {
		return cancelButton;
	}

	public CtlButton getTerminateButton() {
		return terminateButton;
	}

	/** Opens the wizard: the provider prepares its data (false closes the wizard), then its first page shows. */
	public void start() {
		handle(() -> guarded(() -> {
			if (!provider.prepareData()) {
				closed = true;
				return;
			}
			ISection first = provider.getFirst(null);
			if (first != null) {
				show(first);
			}
		}));
	}

	/** Next: the page the provider gives after the current one shows (the same page stays). */
	private void next() {
		if (!provider.validate(true, currentSection)) {
			return;
		}
		ISection next = provider.getNext(currentSection);
		if (next != null && next != currentSection) {
			show(next);
		}
	}

	private void previous() {
		ISection previous = provider.getPrevious(currentSection);
		if (previous != null && previous != currentSection) {
			show(previous);
		}
	}

	private void cancel() {
		if (provider.cancel()) {
			closed = true;
		}
	}

	private void terminate() {
		if (provider.terminate()) {
			closed = true;
		}
	}

	/** The page shows and the provider fills it. */
	private void show(ISection section) {
		currentSection = section;
		provider.activate(section);
	}

	/** The wizard as the launcher prints it: the page on show and the buttons. */
	public void list(List<String> lines, String indent) {
		lines.add(indent + "wizard " + name + (closed ? " (closed)" : ""));
		if (currentSection instanceof CtlWizardPage) {
			((CtlWizardPage) currentSection).list(lines, indent + "  ");
		}
		for (CtlButton button : new CtlButton[] { previousButton, nextButton, cancelButton, terminateButton }) {
			button.list(lines, indent + "  ");
		}
	}
}
