/*
 * Stand-in for the WebDAV client library (no served version fits the plugins): one property of a
 * PROPFIND response.
 */
package org.apache.webdav.lib;

public interface Property {

	/** The namespace URI of the property element, such as DAV: */
	String getNamespaceURI();

	/** The qualified name of the property element as the server wrote it, such as a:href */
	String getName();

	/** The text of the property element. */
	String getPropertyAsString();
}
