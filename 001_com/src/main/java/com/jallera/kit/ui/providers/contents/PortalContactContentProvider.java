/*
 * Fills a content widget with the details of one directory user, showing only the columns defined
 * by an XML "content" element found in the user extended definition under a search name. The
 * constructor takes that search name from the caller context. init turns each "column" child into
 * a model column and records its name in columnNames. loadContent then resolves the user from the
 * context's object name and sets a single item built for exactly those column names. init must
 * therefore run before loadContent, or the item is built from an empty column list.
 */
package com.jallera.kit.ui.providers.contents;

import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IBaseDirectoryModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.ui.core.providers.base.AbstractContentProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractContent;
import com.galtefen.vdp.ui.framework.composites.base.models.contents.ContentModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.jallera.kit.ui.providers.PortalContactHelperProvider;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class PortalContactContentProvider extends AbstractContentProvider {

    public static final String CLASS_NAME = "VDocKitPortalContact";

    public static final String METHOD_NAME = "display";

    protected String contentContactSearchName = "";

    protected IUser user = null;

    protected List<String> columnNames = new ArrayList<>();

    protected Element contentElement = null;

    protected IResourceDefinition userExtendedDefinition = null;

    public PortalContactContentProvider(INavigateContext context, CtlAbstractContent widget) {
        super(context, widget);

        // When there is no caller context or the parameter is empty, the search name stays the
        // empty string it was given at declaration.
        if (context.getCallerContext() != null && StringUtils.isNotEmpty(context.getCallerContext().getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME"))) {
            contentContactSearchName = context.getCallerContext().getParameterString("CONTEXT_CONTACT_VDOC_KIT_SEARCH_NAME");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init() {
        super.init();

        try {
            ContentModel itemList = (ContentModel) getModel();

            userExtendedDefinition = PortalContactHelperProvider.getUserExtendedDefinition();
            // A null result means no matching content definition, so the model is left with no
            // columns.
            contentElement = PortalContactHelperProvider.getElement(userExtendedDefinition, contentContactSearchName, "content");
            if (contentElement != null) {
                List<Element> columnElements = XMLUtils.selectChildNodes(contentElement, "column");
                for (Element elColumn : columnElements) {
                    ViewModelColumn column = XMLView.getColumn(this, elColumn);
                    // Column elements that XMLView cannot turn into a column are skipped, so
                    // columnNames only lists columns that were really added to the model.
                    if (column != null) {
                        column.setType(-1);
                        // columnNames keeps the order of the column elements, and loadContent
                        // passes this list so the item carries values for these columns only.
                        columnNames.add(column.getName());
                        itemList.addColumn(column);
                    }
                }
            }
        } catch (Exception e) {
            Navigator.getNavigator().processErrors(e, true);
        }
    }

    @Override
    public void loadContent() {

        IBaseDirectoryModule baseDirectoryModule = null;
        try {
            baseDirectoryModule = ModulesFactory.getDirectoryModule();

            // The context's object name is first converted by the directory module into an id,
            // then used to fetch the user shown in the item.
            user = baseDirectoryModule.getUser(baseDirectoryModule.convertId(context.getObjectName()));

            ((ContentModel) model).setItem(PortalContactHelperProvider.getItem(user, getNavigator(), columnNames, ""));
        } catch (Exception e) {
            getNavigator().processErrors(e, true);
        } finally {
            // The module is released in finally, so it is given back even when the user lookup or
            // item building throws.
            ModulesFactory.releaseModule(baseDirectoryModule);
        }

        // The parent's loading runs after the item is set, and it also runs when setting the item
        // failed.
        super.loadContent();
    }
}
