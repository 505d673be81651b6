package com.jallera.kit.connectors.services.valuation.helpers;

import com.aspose.words.Bookmark;
import com.aspose.words.ControlChar;
import com.aspose.words.DocumentBuilder;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.utils.AsposeUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes a value into a bookmark of a Word document, by its type: a picture attachment as the
 * picture, another attachment as its name, a collection as its items separated by the configured
 * separator (com.jallera.connector.aspose.collection.separator, ", " by default), and any other
 * value as ConverterHelper writes it (numbers, dates and periods with the configured formats,
 * directory objects by their label, list keys by their label). The value replaces the bookmark's
 * text, with its line ends as line breaks.
 */
public class BookmarkValues {

	private static final Logger LOG = Logger.getLogger(BookmarkValues.class);

	private static final String SEPARATOR_KEY = "com.jallera.connector.aspose.collection.separator";

	private BookmarkValues() {
	}

	/**
	 * Writes the value into the bookmark. The field name (null for a value that is no field, an
	 * action history say) gives the list whose labels stand for the keys.
	 */
	public static void setType(IResource resource, Object value, Bookmark bookmark, String fieldName, DocumentBuilder builder,
			IWorkflowModule workflowModule, String language) throws Exception {

		if (value == null || bookmark == null) {
			return;
		}

		if (value instanceof IAttachment) {
			bookmark.setText("");
			builder.moveToBookmark(bookmark.getName(), true, true);
			BufferedImage image = null;
			try (InputStream content = ((IAttachment) value).getInputStream()) {
				image = ImageIO.read(content);
			}
			if (image != null) {
				builder.insertImage(image);
			}
			else {
				builder.write(((IAttachment) value).getName());
			}
			return;
		}

		String text;
		if (value instanceof Collection) {
			String separator = workflowModule.getConfiguration().getStringProperty(SEPARATOR_KEY);
			if (separator == null || separator.isEmpty()) {
				separator = ", ";
			}
			List<String> items = new ArrayList<String>();
			for (Object item : (Collection<?>) value) {
				String itemText = item instanceof IAttachment ? ((IAttachment) item).getName()
						: ConverterHelper.convertToString(workflowModule, resource, item, fieldName, language);
				if (itemText != null) {
					items.add(itemText);
				}
			}
			text = String.join(separator, items);
		}
		else {
			text = ConverterHelper.convertToString(workflowModule, resource, value, fieldName, language);
		}

		bookmark.setText(text == null ? "" : AsposeUtils.fixStringValue(text).replace("\n", ControlChar.LINE_BREAK));
	}
}
