/*
 * Stand-in for commons-httpclient (no served version has the members the WebDAV plugins call):
 * an HTTP failure.
 */
package org.apache.commons.httpclient;

import java.io.IOException;

public class HttpException extends IOException {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
