/*
 * Stand-in for Oracle's platform security (oracle.security.jps), which is not served: only what
 * com.midadex.edf.util.OcsPasswordCredential calls.
 */
package oracle.security.jps;

public class JpsException extends Exception {

	private static final long serialVersionUID = 1L;

	public JpsException(String message) {
		super(message);
	}
}
