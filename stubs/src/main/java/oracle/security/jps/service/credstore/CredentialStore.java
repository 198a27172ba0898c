/*
 * Stand-in for Oracle's platform security (oracle.security.jps), which is not served: a credential
 * store read from a properties file holding MAP.KEY.username and MAP.KEY.password entries.
 */
package oracle.security.jps.service.credstore;

import java.util.Properties;

public class CredentialStore {

	private final Properties properties;

	public CredentialStore(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Returns null when the store holds no username for the map and key.
	 */
	public PasswordCredential getCredential(String map, String key) throws CredStoreException {
		String prefix = map + "." + key + ".";
		String username = properties.getProperty(prefix + "username");
		if (username == null) {
			return null;
		}
		return new PasswordCredential(username, properties.getProperty(prefix + "password", "").toCharArray());
	}
}
