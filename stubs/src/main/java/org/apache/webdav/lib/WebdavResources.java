/*
 * Stand-in for the WebDAV client library (no served version fits the plugins): the members of a
 * collection.
 */
package org.apache.webdav.lib;

import java.util.Enumeration;
import java.util.List;

public class WebdavResources {

	private final List<WebdavResource> resources;

	WebdavResources(List<WebdavResource> resources) {
		this.resources = resources;
	}

	public Enumeration<WebdavResource> getResources() {
		return java.util.Collections.enumeration(resources);
	}
}
