/*
 * Stand-in for Oracle's platform security (oracle.security.jps), which is not served.
 */
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

public class CredStoreException extends JpsException {

	private static final long serialVersionUID = 1L;

	public CredStoreException(String message) {
		super(message);
	}
}
