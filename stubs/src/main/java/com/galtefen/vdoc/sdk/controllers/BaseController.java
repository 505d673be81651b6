/* Stand-in for the host platform, which is not available here: base of the HTTP controllers. The host
 * creates the controller by its name in the address (.../navigation/NAME/...), calls parseRequest
 * with the request, then doProcess; by default doProcess writes the results built so far. */
package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseController {

	protected static final Logger LOGGER = Logger.getLogger(BaseController.class);

	private final List<Result> results = new ArrayList<>();

	/** Reads what the request carries, before doProcess. */
	public abstract void parseRequest(IExecutionContext.IRequest request) throws IOException;

	/** Writes the results built so far as XML, when there are some. */
	public IExecutionContext doProcess(IExecutionContext context) throws IOException {
		if (!results.isEmpty()) {
			context.getResponse().setContentType("text/xml");
			PrintWriter writer = context.getResponse().getWriter();
			writer.print("<results>");
			for (Result result : results) {
				writer.print("<result code=\"" + result.code + "\" status=\"" + result.status + "\">" + (result.detail == null ? "" : result.detail) + "</result>");
			}
			writer.print("</results>");
			writer.flush();
		}
		return context;
	}

	/** Adds a result to the response. */
	protected void buildResponse(IExecutionContext context, Result result) {
		results.add(result);
	}

	public IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	public IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public IProjectModule getProjectModule() {
		return Modules.getProjectModule();
	}

	public IPortalModule getPortalModule() {
		return Modules.getPortalModule();
	}

	/** A result of the controller: a code, a status and a detail. */
	public static class Result {

		private final String code;
		private final String status;
		private String detail;

		public Result(BaseController controller, String code, String status) {
			this.code = code;
			this.status = status;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}
	}
}
