/*
 * Reads a username and password from the Oracle JPS credential store. The constructor points the
 * JVM at the JPS configuration file and obtains the credential store service. getCredentials(key)
 * then looks up one entry in the map named by mapName and keeps it in the shared field pc.
 * getUsername and getPassword read from pc, so they must be called after getCredentials.
 */
package com.midadex.edf.util;

import java.util.logging.Logger;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

public class OcsPasswordCredential {

	private static final Logger log = Logger
			.getLogger(OcsPasswordCredential.class.getName());

	private static final String SECURITY_JPS_CONFIG = "oracle.security.jps.config";

	private String password;
	private String username;

	private PasswordCredential pc;
	private String mapName;
	private String jpsConfigPath;

	private CredentialStore store;
	
	public OcsPasswordCredential(String mapName, String jpsConfigPath) throws Exception {
		this.mapName = mapName;
		this.jpsConfigPath = jpsConfigPath;

		pc = null;

		// This is a JVM-wide system property, so it also affects any other JPS user in the same
		// process; it is set before the context is obtained.
		System.setProperty(SECURITY_JPS_CONFIG, this.jpsConfigPath);
		try {

			log.info("Trying to initialize the CredentialStore Utility");

			// Get the JPSContext through factory.
			log.info("Getting the JPS Context");
			JpsContextFactory ctxFactory = JpsContextFactory
					.getContextFactory();
			JpsContext ctx = ctxFactory.getContext();

			log.info("Getting an instance of JPS Context Service");
			store = (CredentialStore) ctx
					.getServiceInstance(CredentialStore.class);
		} catch (JpsException e) {
			log.severe("Failed to initialize the Credential Store : " + e);
			// Both catch blocks rethrow a plain Exception that carries only the message, so
			// callers see a single exception type.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.severe("Failed to initialize the Credential Store : " + e);
			throw new Exception(e.getMessage());
		}
	}

	public OcsPasswordCredential getCredentials(String key) {
		log.fine("Trying to retrieve the credential information from Credential store");

		try {
			// Each call replaces pc, so the getters always reflect the most recent successful
			// lookup.
			pc = (PasswordCredential) store.getCredential(this.mapName, key);

			if (pc == null) {
				log.fine("Empty credential information retrieved returned from Credential store");
			}

		} catch (CredStoreException e) {
			log.severe("Unable to retrieve the Password Credential" + e);
		}

		// Returning this lets calls chain, as in getCredentials(key).getPassword().
		return this;
	}

	public String getUsername() {

		// An empty string, not null, is returned when no credential was found or getCredentials
		// was never called.
		if (pc == null) {
			return "";
		}

		this.username = pc.getName();
		return this.username;
	}

	public String getPassword() {
		if (pc == null) {
			return "";
		}
		this.password = new String(pc.getPassword());
		return this.password;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getJpsConfigPath() {
		return jpsConfigPath;
	}

	public void setJpsConfigPath(String jpsConfigPath) {
		// Only the property and field change; the store obtained in the constructor stays in use.
		System.setProperty(SECURITY_JPS_CONFIG, jpsConfigPath);
		this.jpsConfigPath = jpsConfigPath;
	}

}
