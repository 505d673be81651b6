/*
 * Base for JSON endpoints. parseRequest turns the incoming request into a JSONObject kept in a
 * field. doProcess later reads that field, lets a subclass act on an optional command, and writes
 * the subclass's JSON answer with no-cache and cross-origin headers. parseRequest must run first
 * on the same instance, because doProcess answers with an error body while the field is null.
 * Every failure in doProcess becomes an object with status error, built by buildErrorResponse,
 * which also logs the stack trace from getThrowableAsString.
 */
package com.jallera.kit.controller.base;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.utils.Maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/*
 * Generic JSON service for vdoc
 */
public abstract class JSONExtendedController extends BaseController {
	private static final Logger LOGGER = Logger.getLogger(JSONExtendedController.class);
	
	/**
	 * Written by parseRequest and read by doProcess. Each parse replaces it.
	 */
	private JSONObject jsonRequest = null;
	
	public JSONExtendedController() {
		super();
	}
	
	/**
	 * Called only when the parsed request has a command key, and always before buildResponse.
	 */
	abstract protected void processCommand(String command, JSONObject parameters) throws IOException, JSONException;
	
	@Override
	public IExecutionContext doProcess(IExecutionContext context) throws IOException {
		try {
			if (jsonRequest == null) {
				// This lands in the catch below, which writes an error JSON body instead of
				// propagating.
				throw new Exception("Unable to extract JSON request!");
			}
			
			if (jsonRequest.has("command")) {
				processCommand(jsonRequest.getString("command"), jsonRequest);
			}
			
			context.getResponse().setContentType("text/json");
			HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest)context.getRequest().getNativeRequest(),
						(HttpServletResponse)context.getResponse().getNativeResponse());
			context.getResponse().addHeader("Access-Control-Allow-Headers", "X-Requested-With, Content-Type, X-Codingpedia, Authorization");
			context.getResponse().addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
			context.getResponse().addHeader("Access-Control-Allow-Origin", "*");
			context.getResponse().addHeader("Access-Control-Allow-Credentials", "true");
			
			OutputStream output = context.getResponse().getOutputStream();
			// buildResponse gets the same object that processCommand got, so any changes
			// processCommand made to it are visible here.
			JSONObject jsonDocument = buildResponse(jsonRequest);
			
			output.write(jsonDocument.toString().getBytes("UTF-8"));
            output.flush();
            output.close();
		} catch (Exception e1) {
			try {
				OutputStream output = context.getResponse().getOutputStream();
				JSONObject jsonError = buildErrorResponse(e1);
				
				output.write(jsonError.toString().getBytes("UTF-8"));
	            output.flush();
	            output.close();
			} catch (Throwable ignore) {
			}
		}
		
		return context;
	}
	
	protected JSONObject buildErrorResponse(String message) throws JSONException {
		return buildErrorResponse(null, message);
	}
	
	protected JSONObject buildErrorResponse(Throwable e) throws JSONException {
		return buildErrorResponse(e, null);
	}
	
	/**
	 * A non-empty message wins over the throwable's localized message. With no throwable, the
	 * message is used as given and nothing is logged.
	 */
	protected JSONObject buildErrorResponse(Throwable e, String message) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("status", "error");
		if (e != null) {
			root.put("message", com.galtefen.vdoc.sdk.utils.StringUtils.isEmpty(message) ? e.getLocalizedMessage() : message);
			LOGGER.error(getThrowableAsString(e, "UTF-8"));
		} else {
			root.put("message", message);
		}
		
		return root;
	}
	
	/**
	 * Prints the stack trace into an in-memory buffer and decodes it with the given encoding,
	 * falling back to toString when the trace is empty. A null throwable, or an encoding the
	 * platform rejects, yields an empty string.
	 */
	public String getThrowableAsString(Throwable throwable, String encoding) {
		if (throwable == null) {
			return "";
		}

		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(os, true);
			throwable.printStackTrace(pw);

			String stackTrace = os.toString(encoding);

			if (stackTrace == null || stackTrace.equalsIgnoreCase("")) {
				stackTrace = throwable.toString();
			}

			return stackTrace;
		} catch (IOException e) {
			return "";
		}
	}
	
	abstract protected JSONObject buildResponse(JSONObject parameters) throws JSONException;
	
	public void parseRequest(IExecutionContext.IRequest request) throws IOException {
		try {
			JSONObject jsonStream = readStream(request.getInputStream());
			
			// A command parameter short-circuits the rest: the body is still read, but the request
			// object holds only the command.
			String command = request.getParameter("command");
			if (StringUtils.isNotEmpty(command)) {
				jsonRequest = new JSONObject();
				jsonRequest.put("command", command);
			} else {
				Map<String, String> rebuiltParamters = new HashMap<String, String>();
				
				for (Map.Entry<String, Object> entry : request.getParameterMap().entrySet()) {
					Object value = entry.getValue();
					
					if (value instanceof String) {
						rebuiltParamters.put(entry.getKey(), (String)value);
					} else if (value instanceof String[]) {
						// Multi-valued parameters keep only their first value, so a=x&a=y becomes
						// a: x.
						rebuiltParamters.put(entry.getKey(), ((String[])value)[0]);
					}
				}
				
				jsonRequest = new JSONObject(rebuiltParamters);
				jsonRequest.put("requestUrl", request.getRequestURL());
				jsonRequest.put("requestUri", request.getRequestURI());
				jsonRequest.put("requestMethod", ((HttpServletRequest)request.getNativeRequest()).getMethod());
				if (StringUtils.isNotEmpty(request.getHeader("HeaderMethod"))) {
					jsonRequest.put("requestHeaderMethod", request.getHeader("HeaderMethod"));
				}
				// The parsed body sits under stream, beside the flattened parameters and the URL,
				// URI and method entries.
				jsonRequest.put("stream", jsonStream);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected JSONObject readStream(InputStream input) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String stringDocument = null;
		
		try {
	        byte[] buffer = new byte[16384];
	        int count;
	        
	        // Reads the whole body into memory in 16 KB chunks before decoding it as UTF-8.
	        while ((count = input.read(buffer)) != -1) {
	        	baos.write(buffer, 0, count);
	        }
	        
	        stringDocument = baos.toString("UTF-8");
	        
	        // The first character picks the format. An empty body gives an empty object, a JSON
	        // array is wrapped as the value of body, and a JSON object is parsed directly.
	        // Anything else is handed to Maps.asMap with & and = as separators.
	        if (StringUtils.isEmpty(stringDocument)) {
	        	return new JSONObject();
	        } else if (stringDocument.startsWith("[")) {
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("body", new JSONArray(stringDocument));
	        	return jsonObject;
	        } else if (stringDocument.startsWith("{")) {
	        	return new JSONObject(stringDocument);
	        } else {
	        	return new JSONObject(Maps.asMap(stringDocument, "&", "="));
	        }
		} finally {
			// The request input stream is closed whatever the outcome, and errors while closing
			// are ignored.
			try {
	            input.close();
	            baos.close();
			} catch (Exception ignore) {
			}
		}
	}
}
