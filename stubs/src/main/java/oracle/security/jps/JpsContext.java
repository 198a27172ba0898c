/*
 * Stand-in for Oracle's platform security (oracle.security.jps), which is not served: a context
 * that holds one service, the credential store.
 */
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredentialStore;

public class JpsContext {

	private final CredentialStore store;

	JpsContext(CredentialStore store) {
		this.store = store;
	}

	public Object getServiceInstance(Class<?> serviceClass) {
		return serviceClass.isInstance(store) ? store : null;
	}
}
