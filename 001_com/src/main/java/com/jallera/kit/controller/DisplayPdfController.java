/*
 * Streams a stored attachment back to the browser as a PDF. doProcess decodes parameter a into a
 * protocol URI and resolves it through the workflow module. It then copies the attachment content
 * into the response output stream, which the finally block closes.
 */
package com.jallera.kit.controller;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import org.apache.commons.codec.binary.Base64;

public class DisplayPdfController extends BaseController
{
	private final static Logger LOG = Logger.getLogger(DisplayPdfController.class);

	@Override
	public IExecutionContext doProcess(IExecutionContext ctx) throws java.io.IOException
	{
		OutputStream out = null;
		try
		{
			String b64uri = ctx.getRequest().getParameter("a");
			if (b64uri == null)
			{
				// When a is missing, the method logs and returns without setting a content type or
				// writing a body.
				LOG.error("Error in DisplayPdfController.doProcess method : missing parameter a");
				return ctx;
			}
			// There are two decoding layers. Base64 yields bytes, which become text in the
			// platform default charset, and that text is then URL-decoded as UTF-8 to give the
			// URI.
			String uri = URLDecoder.decode(new String(Base64.decodeBase64(b64uri.getBytes())), "UTF-8");
			IAttachment attachment = (IAttachment) getWorkflowModule().getElementByProtocolURI(uri);
			ctx.getResponse().setContentType("application/pdf");
			out = ctx.getResponse().getOutputStream();
			attachment.getContent(out);
		}
		catch (IOException e)
		{
			LOG.error("Error in DisplayPdfController.doProcess method : " + e.getClass() + " - " + e.getMessage(), e);
		}
		catch (ModuleException e)
		{
			LOG.error(e);
		}
		finally
		{
			// out is still null if the failure came before the stream was obtained, so nothing is
			// closed in that case.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					LOG.error(e);
				}
			}
		}
		return ctx;
	}

	public void parseRequest(IExecutionContext.IRequest request) throws IOException
	{

	}

}
