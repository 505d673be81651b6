/*
 * Extends the server configuration sheet so that activating a section can do extra work. When the
 * "deliveries" section is activated, it takes the provider of the view shown on that page and
 * loads that provider once. It then marks the global section as loaded. When the "advanced"
 * section is activated and a portal configuration flag is on, it adds two entries to that page.
 * Each entry holds a navigation button, one for exporting translations and one for importing them.
 */
package com.jallera.kit.ui.providers.sheets;

import com.galtefen.vdoc.configuration.ui.providers.sheets.ServerConfigurationProvider;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;

/**
 * Extended version of the server configuration sheet provider, which adds a few enhancements.
 */
public class ExtendedServerConfigurationProvider extends ServerConfigurationProvider {
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(ExtendedServerConfigurationProvider.class);

    /** The deliveries provider (null by default). */
    protected IViewProvider deliveriesProvider = null;

    /**
     * The core class constructor.
     *
     * @param context
     *            The context.
     * @param document
     *            The document.
     * @param sheet
     *            The sheet.
     */
    public ExtendedServerConfigurationProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet sheet) {
        super(context, document, sheet);
    }

    @Override
    public void activate(ISection section) {
        super.activate(section);
        // Section names are compared exactly. Any other section gets only the parent's activation.
        if (section.getName().equals("deliveries")) {
            // The null check means the provider is initialised and its columns and items are
            // loaded at most once per sheet provider. If the page content is not a
            // CtlAbstractView, nothing is loaded and the field stays null, so the next activation
            // tries again.
            if (deliveriesProvider == null && getSheet().getPage("deliveries").getContent() instanceof CtlAbstractView) {
                deliveriesProvider = ((CtlAbstractView) getSheet().getPage("deliveries").getContent()).getProvider();
                deliveriesProvider.init();
                deliveriesProvider.getColumns();
                deliveriesProvider.getItems();
            }
            // This inherited flag is set on every activation of "deliveries", even when no
            // provider was found.
            isGlobalSectionLoaded = true;
        } else if (section.getName().equals("advanced")) {
            // These entries are built on every activation of "advanced" while the flag is on, not
            // only on the first one.
            if (areTranslationWizardsVisible()) {
                /*
                 * Export translations.
                 */
                CtlNavigationButton button = new CtlNavigationButton("translationsExport", new CtlLocalizedText("LG_SERVER_TRANSLATIONS_EXPORT"));
                // The click goes to the sheet's navigation listener. The button carries the class
                // name "translations", the method name "export" and no object name.
                button.addActionListener(getSheet().getNavigationActionListener());
                button.setStyle(2);
                button.setClassName("translations");
                button.setMethodName("export");
                button.setObjectName(null);
                CtlContainer container = new CtlContainer();
                container.add(new CtlLocalizedText("LG_SERVER_TRANSLATIONS_INFO"));
                container.add("<br />");
                container.add(button);
                // The entry goes on the page looked up by the "tab_advanced" and "advanced" names,
                // with its own localized label and the container of text, line break and button.
                this.abstractSheet.getPage("tab_advanced", "advanced").addEntry("translationsExport", new CtlLocalizedText("LG_SERVER_TRANSLATIONS_EXPORT_ENTRY"),
                        container);

                /*
                 * Import translations.
                 */
                button = new CtlNavigationButton("translationsImport", new CtlLocalizedText("LG_SERVER_TRANSLATIONS_IMPORT"));
                // The button and container variables are reused for the import entry. It is set up
                // the same way as the export entry, except for its name, its texts and the method
                // name "import".
                button.addActionListener(getSheet().getNavigationActionListener());
                button.setStyle(2);
                button.setClassName("translations");
                button.setMethodName("import");
                button.setObjectName(null);
                container = new CtlContainer();
                container.add(new CtlLocalizedText("LG_SERVER_TRANSLATIONS_INFO"));
                container.add("<br />");
                container.add(button);
                this.abstractSheet.getPage("tab_advanced", "advanced").addEntry("translationsImport", new CtlLocalizedText("LG_SERVER_TRANSLATIONS_IMPORT_ENTRY"),
                        container);
            }
        }
    }

    /**
     * Returns <code>true</code> if translation wizards are visible.
     *
     * By default, this feature is hidden. It is enabled by the
     * <code>vdoc.kit.extensions.translation.wizards.visible</code> portal configuration property.
     *
     * @return <code>true</code> if translation wizards are visible, <code>false</code> otherwise.
     */
    private boolean areTranslationWizardsVisible() {
        // The default of false is kept whenever reading the property throws, so the wizards stay
        // hidden.
        boolean areTranslationWizardsVisible = false;
        try {
            // Throwable is caught, so any failure of the lookup, not only a missing property,
            // leaves the result false.
            areTranslationWizardsVisible = Modules.getPortalModule().getConfiguration().getBooleanProperty("vdoc.kit.extensions.translation.wizards.visible");
        } catch (Throwable t) {
            // do nothing : by default, this feature is hidden.
        }
        return areTranslationWizardsVisible;
    }
}
