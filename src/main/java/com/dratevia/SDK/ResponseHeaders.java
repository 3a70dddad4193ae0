/*
 * Plain holder for HTTP response headers, mapping each header name to its list of values.
 */
package com.dratevia.SDK;

import java.util.List;
import java.util.Map;

/**
 * http header
 */
 class ResponseHeaders {
	// headers
	Map<String, List<String>> headers;


	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}
	
}
