/*
 * Sends a file from the upload directory as a forced download and then removes it. The guid
 * parameter is used twice: as the session attribute key that holds the file name shown to the
 * user, and as the file name on disk. After copying, the finally block drops the session entry and
 * deletes the file, so each guid can be downloaded only once.
 */
package com.jallera.kit.controller;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadController extends BaseController
{
	private final static Logger LOG = Logger.getLogger(DownloadController.class);

	public void parseRequest(IExecutionContext.IRequest request) throws IOException
	{

	}

	@Override
	public IExecutionContext doProcess(IExecutionContext ctx) throws java.io.IOException
	{
		File file = null;
		String guid = ctx.getRequest().getParameter("guid");
		String fileName = (String) ctx.getRequest().getSession().getAttribute(guid);
		if (StringUtils.isNotEmpty(guid))
		{
			// Only the last path element is used so the file stays inside the upload directory
			file = new File(Constants.UPLOAD_DIR + File.separator + new File(guid).getName());
		}
		// The stream is opened before the try, so if the file cannot be opened, the exception
		// leaves the method and both the session entry and the file stay in place.
		InputStream input = new FileInputStream(file);
		OutputStream output = ctx.getResponse().getOutputStream();
		try
		{
			ctx.getResponse().setContentType("application/force-download");
			ctx.getResponse().setHeader("Content-Transfer-Encoding", "binary");
			// The name in the header comes from the session, not from the file on disk.
			ctx.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\";");
			StreamUtils.Copy(input, output);
		}
		catch (Exception e)
		{
			LOG.error(e.getLocalizedMessage());
		}
		finally
		{
			StreamUtils.CloseSafe(input);
			StreamUtils.CloseSafe(output);
			ctx.getRequest().getSession().removeAttribute(guid);
			file.delete();
		}
		return ctx;
	}
}
