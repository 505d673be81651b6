/* Stand-in for the host platform, which is not available here: the host's HTTP client settings, handed on to Apache HttpClient. */
package com.galtefen.vdoc.core.http;

import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class HttpHelper {

	/** A builder of HTTP clients with the system's proxy and TLS settings. */
	public static HttpClientBuilder getHttpClientBuilder() {
		return HttpClients.custom().useSystemProperties();
	}
}
