/*
 * Stand-in for commons-httpclient (no served version has the members the WebDAV plugins call):
 * a username and password for HTTP Basic authentication.
 */
package org.apache.commons.httpclient;

public class Credentials {

	private final String user;
	private final String password;

	public Credentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * The value of an Authorization header for these credentials.
	 */
	String basicAuthorization() {
		return "Basic " + java.util.Base64.getEncoder()
				.encodeToString((user + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
