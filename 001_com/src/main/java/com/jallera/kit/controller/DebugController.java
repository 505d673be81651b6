/*
 * Dumps every request header and parameter to the error log, hiding values whose names look
 * sensitive, then redirects the caller to the application's base URL. doProcess needs the native
 * request to be a servlet request. It walks the header names and then the parameter names, passing
 * each value through mask. It then sends the redirect and builds a result before handing over to
 * the base controller.
 */
package com.jallera.kit.controller;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/*
 * Logs the request headers and parameters, then redirects to the base URL
 */
public class DebugController extends BaseController {
	
	public DebugController() {
		super();
	}
	
	/**
	 * Left empty, so this controller reads everything from the native request inside doProcess.
	 */
	public void parseRequest(IExecutionContext.IRequest iRequest) throws IOException {		
	}

	@Override
	public IExecutionContext doProcess(IExecutionContext ec) throws IOException {
		if (!(ec.getRequest().getNativeRequest() instanceof HttpServletRequest)) {
			LOGGER.error("Native request is not a javax.servlet.http.HttpServletRequest class!");
			
			// Returning here skips both the logging and the redirect.
			return ec;
		}
		
		HttpServletRequest request = (HttpServletRequest)ec.getRequest().getNativeRequest();
		
		LOGGER.error("HEADERS");
		
		Enumeration e = request.getHeaderNames();
		if (e != null) {
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				// A null name ends the loop early, so any names after it are not logged.
				if (key == null) break;
				
				LOGGER.error(key + " : " + mask(key, request.getHeader(key)));
			}
		}
		
		LOGGER.error("PARAMETERS");
		
		e = request.getParameterNames();
		if (e != null) {
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				if (key == null) break;
				
				LOGGER.error(key + " : " + mask(key, request.getParameter(key)));
			}
		}
		
		ec.getResponse().sendRedirect(ec.getRequest().getBaseUrl());
		
		Result result = new BaseController.Result(this, "23", "OK");
		result.setDetail("Done");
		super.buildResponse(ec, result);
		
		return super.doProcess(ec);
	}

	/**
	 * Matches by substring, ignoring case: a header named Set-Cookie lowercases to set-cookie,
	 * contains cookie, and is logged as eight asterisks. Any other name returns its value
	 * unchanged.
	 */
	private static String mask(String key, String value) {
		String k = key.toLowerCase(Locale.ROOT);
		if (k.contains("cookie") || k.contains("authorization") || k.contains("password")) {
			return "********";
		}
		return value;
	}
}
