/*
 * Stand-in for the WebDAV client library (no served version fits the plugins): the DAV:resourcetype
 * of a resource.
 */
package org.apache.webdav.lib.properties;

public class ResourceTypeProperty {

	private final boolean collection;

	public ResourceTypeProperty(boolean collection) {
		this.collection = collection;
	}

	public boolean isCollection() {
		return collection;
	}
}
