/*
 * Stand-in for commons-httpclient (no served version has the members the WebDAV plugins call):
 * credentials by host and realm, with default ones for any host.
 */
package org.apache.commons.httpclient;

import java.util.HashMap;
import java.util.Map;

public class KeyRing {

	private final Map<String, Credentials> credentials = new HashMap<String, Credentials>();

	public void setCredentials(Credentials credentials) {
		this.credentials.put("", credentials);
	}

	public void setCredentials(String host, Credentials credentials) {
		this.credentials.put(host, credentials);
	}

	public void setCredentials(String host, String realm, Credentials credentials) {
		this.credentials.put(host + "\n" + realm, credentials);
	}

	/**
	 * The host and realm's credentials, else the host's, else the default ones; null if none.
	 */
	Credentials getCredentials(String host, String realm) {
		Credentials found = credentials.get(host + "\n" + realm);
		if (found == null) {
			found = credentials.get(host);
		}
		return found != null ? found : credentials.get("");
	}
}
