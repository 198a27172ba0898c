/*
 * Stand-in for commons-httpclient (no served version has the members the WebDAV plugins call):
 * holds the key ring that every request takes its credentials from.
 */
package org.apache.commons.httpclient;

public class HttpClient {

	private static KeyRing keyRing = new KeyRing();

	public static void setKeyRing(KeyRing ring) {
		keyRing = ring;
	}

	/**
	 * The Authorization header for a host and realm, or null without credentials for them.
	 */
	public static String authorization(String host, String realm) {
		Credentials credentials = keyRing.getCredentials(host, realm);
		return credentials == null ? null : credentials.basicAuthorization();
	}
}
