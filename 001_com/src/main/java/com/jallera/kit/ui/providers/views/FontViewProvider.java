/*
 * Lists the icon-font classes found in a CSS file as a selectable four-column paragraph view, each
 * line pairing an i element carrying the class with the class name. init reads relativePath and
 * fileName from the view's XML element and registers the stylesheet as a CSS dependency of the
 * current navigation so the glyphs render. init must run before getObjects, which parses the same
 * stylesheet from disk through CssUtils.parseFontSelectors. fetchLine then turns each returned
 * name into a line.
 */
package com.jallera.kit.ui.providers.views;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlParagraphView;
import com.galtefen.vdp.utils.PathUtils;
import com.jallera.kit.utils.CssUtils;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Element;

public class FontViewProvider extends BaseViewProvider implements ICollectionViewProvider<String>
{
	// ----------------------------------------------------------------------------------------
	// Name of columns
	// ----------------------------------------------------------------------------------------
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_LABEL = "label";

	// ----------------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------------
	protected String relativePath;
	protected String fileName;
	protected boolean isUniqueFile;

	// ----------------------------------------------------------------------------------------
	// Builders
	// ----------------------------------------------------------------------------------------

	public FontViewProvider(INavigateContext context, CtlAbstractView view)
	{
		super(context, view);
	}

	// ----------------------------------------------------------------------------------------
	// Initialization
	// ----------------------------------------------------------------------------------------
	@Override
	public void init()
	{
		super.init();

		Element viewElement = ((XMLView) this.view).getElement();
		this.relativePath = viewElement.getAttribute("relativePath");
		this.fileName = viewElement.getAttribute("fileName");
		// When relativePath itself ends in .css, in any case, it names the stylesheet; otherwise
		// it is a folder and fileName is appended, so /css/fonts/ plus icons.css gives
		// /css/fonts/icons.css. Missing attributes come back from the DOM as empty strings.
		this.isUniqueFile = this.relativePath.toLowerCase().endsWith(".css");

		((CtlAbstractNavigation) getNavigator().getCurrentNavigation())
				.addCssDependency(this.relativePath + (!this.isUniqueFile ? this.fileName : ""));

		this.isSelectable = true;

		// Display the fonts on four columns
		((CtlParagraphView) this.getListView()).setNbColumns(4);
	}

	// ----------------------------------------------------------------------------------------
	// Methods
	// ----------------------------------------------------------------------------------------
	public Collection<String> getObjects()
	{
		try
		{
			// The stylesheet is located on disk two levels above the default storage folder and
			// the path is normalized; the same file-name rule as in init applies.
			String folderPath = PathUtils.normalize(Constants.DEFAULT_STORAGE + "/../.." + this.relativePath);
			return CssUtils.parseFontSelectors(folderPath + (!this.isUniqueFile ? this.fileName : ""));
		}
		catch (IOException e)
		{
			// An IOException from reading or parsing is rethrown wrapped in SDKException, since
			// getObjects declares no checked exceptions.
			throw new SDKException(e);
		}
	}

	@Override
	public ViewModelItem fetchLine(String fontName)
	{
		// The font name serves as the line's identifier and, as the i tag's class, lets the
		// stylesheet draw the glyph in the icon column.
		ViewModelItem line = new ViewModelItem(fontName);
		// Font icon
		CtlHtmlTag tag = new CtlHtmlTag("i");
		tag.addAttribute("class", fontName);
		line.setValue(COLUMN_ICON, tag);

		// Font name
		line.setValue(COLUMN_LABEL, fontName);

		return line;
	}
}
