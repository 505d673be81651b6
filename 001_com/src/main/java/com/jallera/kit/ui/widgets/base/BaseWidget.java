/*
 * Abstract widget base that loads template files from the custom/controls folder under the default
 * storage root, either wrapped in a TemplateWriter or read as plain text, and keeps a string
 * attribute map that subclasses fill through addAttribute.
 */
package com.jallera.kit.ui.widgets.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.Template;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWidget extends Widget
{
	private static final Logger LOG = Logger.getLogger(BaseWidget.class);

	protected Map<String, String> attributes = new HashMap<String, String>();

	protected final TemplateWriter getTemplateWriter(String relativePath) throws RenderException
	{
		Template template = TemplateFactory.create(PathUtils.normalize(Constants.DEFAULT_STORAGE + "/custom/controls/" + relativePath));

		return new TemplateWriter(template);
	}

	protected final String getTemplateAsString(String relativePath) throws RenderException
	{
		FileInputStream is = null;
		ByteArrayOutputStream os = null;

		try
		{
			is = new FileInputStream(PathUtils.normalize(Constants.DEFAULT_STORAGE + "/custom/controls/" + relativePath));
			os = new ByteArrayOutputStream();
			StreamUtils.CopySafe(is, os);

			// Bytes are decoded with the platform default charset, and an empty file gives an
			// empty string.
			return os.toString();
		}
		catch (FileNotFoundException e)
		{
			throw new RenderException(e);
		}
		finally
		{
			StreamUtils.CloseSafe(is);
			StreamUtils.CloseSafe(os);
		}
	}

	public void addAttribute(String key, String value)
	{
		// A repeated key replaces the value stored earlier.
		attributes.put(key, value);
	}
}
