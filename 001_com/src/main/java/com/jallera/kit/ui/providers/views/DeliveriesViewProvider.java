package com.jallera.kit.ui.providers.views;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseViewProvider;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.core.providers.ICollectionModelViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * View provider class that list all the current Web Factory installation deliveries.
 */
public class DeliveriesViewProvider extends BaseViewProvider implements ICollectionModelViewProvider
{
	private static final Logger LOG = Logger.getLogger(DeliveriesViewProvider.class);

	/**
	 * Column name in the collection model component, containing the delivery file name.
	 */
	public static final String COLUMN_NAME = "name";
	/**
	 * Column name in the collection model component, containing the delivery version and product
	 * version.
	 */
	public static final String COLUMN_VERSION = "version";
	/**
	 * Column name in the collection model component, containing the delivery title.
	 */
	public static final String COLUMN_TITLE = "title";
	/**
	 * Column name in the collection model component, containing the delivery description.
	 */
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * Name of the Web Factory add-on that describes the Web Factory installation deliveries.
	 */
	public static final String ADDONS_FILE_NAME = "deliveries.xml";
	/**
	 * Suffix to use for files describing the deliveries.
	 */
	public static final String DELIVERY_SUFFIX = "-delivery.xml";

	public DeliveriesViewProvider(INavigateContext context, CtlAbstractView view)
	{
		super(context, view);
	}

	/**
	 * Builds one line per "*-delivery.xml" file found directly in the custom storage "resources"
	 * folder.
	 */
	public List<ViewModelItem> getModelItems()
	{
		List<ViewModelItem> items = new ArrayList<ViewModelItem>();
		try
		{
			File rootFile = new File(new StringBuilder()
				.append(EJBConstants.WEB_STORAGE_CUSTOM_FOLDER)
				.append(File.separator)
				.append("resources")
				.toString());
			// listFiles gives no ordering guarantee, so row order depends on the file system.
			File[] files = rootFile.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					return name.endsWith(DELIVERY_SUFFIX);
				}
			});
			Document document = null;
			Element delivery;
			ViewModelItem line;
			String name;
			String productVersion;
			// listFiles returns null when the resources folder does not exist
			if (files != null)
			{
				for (File deliveryFile : files)
				{
					if (!deliveryFile.isDirectory())
					{
						// Files that do not parse into a document are skipped.
						document = DomReader.stdReadFile(deliveryFile.getAbsolutePath());
						if (document != null)
						{
							delivery = document.getDocumentElement();
							line = new ViewModelItem();
							// The filter guarantees the suffix is present. For example,
							// "hr-delivery.xml" gives the name "hr".
							name = deliveryFile.getName()
								.substring(0, deliveryFile.getName().indexOf(DELIVERY_SUFFIX));
							productVersion = DomHelper.getAttributeString(delivery, "product-version");
							if (StringUtils.isNotEmpty(productVersion))
							{
								// For example, version "2.1" with product version "16.0" gives
								// "2.1 (16.0)".
								productVersion = " (" + productVersion + ")";
							}

							line.setValue(COLUMN_NAME, name);
							line.setValue(COLUMN_VERSION, DomHelper.getAttributeString(delivery, "version") + productVersion);
							line.setValue(COLUMN_TITLE, getChildText(delivery, "title"));
							line.setValue(COLUMN_DESCRIPTION, getChildText(delivery, "description"));

							items.add(line);
						}
					}
				}
			}
			// This covers a missing or empty folder as well as a folder where no file parsed.
			if (items.size() == 0)
			{
				getView().setNoElementMessage(new CtlLocalizedText("LG_NO_DELIVERIES"));
			}
		}
		catch (Throwable t)
		{
			// Any error is reported through the navigator. The lines built before it are still
			// returned, and the no-element message is not set.
			getNavigator().processErrors(t, true);
		}
		return items;
	}

	/**
	 * Returns the text content of the first child element with the given name, or an empty string
	 * when there is no such child.
	 */
	private static String getChildText(Element parent, String childName)
	{
		Element child = DomHelper.selectFirstChildElement(parent, childName);
		return child != null ? child.getTextContent() : "";
	}
}
