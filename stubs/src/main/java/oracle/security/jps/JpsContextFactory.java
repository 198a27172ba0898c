/*
 * Stand-in for Oracle's platform security (oracle.security.jps), which is not served: the context
 * factory reads the credential store from the plain properties file named by the system property
 * oracle.security.jps.config.
 */
package oracle.security.jps;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.security.jps.service.credstore.CredentialStore;

public class JpsContextFactory {

	public static JpsContextFactory getContextFactory() throws JpsException {
		return new JpsContextFactory();
	}

	public JpsContext getContext() throws JpsException {
		String path = System.getProperty("oracle.security.jps.config");
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(String.valueOf(path))) {
			properties.load(in);
		} catch (IOException e) {
			throw new JpsException("Cannot read JPS config file " + path + ": " + e.getMessage());
		}
		return new JpsContext(new CredentialStore(properties));
	}
}
