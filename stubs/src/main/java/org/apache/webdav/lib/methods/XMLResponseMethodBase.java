/*
 * Stand-in for the WebDAV client library (no served version fits the plugins): reads a 207
 * multistatus body into one Response per response element, with the JDK's namespace-aware DOM
 * parser.
 */
package org.apache.webdav.lib.methods;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.webdav.lib.Property;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Here only a static parser of multistatus bodies, where the library's class is the base of the
 * HTTP methods that send requests and read these bodies.
 */
public class XMLResponseMethodBase {

	static final String DAV = "DAV:";

	public static List<Response> parse(byte[] multistatus) throws IOException {
		NodeList elements;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			elements = factory.newDocumentBuilder().parse(new ByteArrayInputStream(multistatus))
					.getElementsByTagNameNS(DAV, "response");
		} catch (Exception e) {
			throw new IOException("Malformed multistatus response: " + e.getMessage(), e);
		}
		List<Response> responses = new ArrayList<Response>();
		for (int i = 0; i < elements.getLength(); i++) {
			responses.add(new Response((Element) elements.item(i)));
		}
		return responses;
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && DAV.equals(node.getNamespaceURI())
					&& (localName == null || localName.equals(node.getLocalName()))) {
				found.add((Element) node);
			}
		}
		return found;
	}

	static int statusCode(Element status) {
		String[] parts = status.getTextContent().trim().split("\\s+");
		return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
	}

	public static class Response {

		private final String href;
		private int statusCode;
		private final List<Property> properties = new ArrayList<Property>();
		private boolean collection;

		Response(Element response) {
			List<Element> hrefs = children(response, "href");
			href = hrefs.isEmpty() ? "" : hrefs.get(0).getTextContent().trim();
			List<Element> status = children(response, "status");
			if (!status.isEmpty()) {
				statusCode = statusCode(status.get(0));
			}
			for (Element propstat : children(response, "propstat")) {
				List<Element> propstatStatus = children(propstat, "status");
				int code = propstatStatus.isEmpty() ? 200 : statusCode(propstatStatus.get(0));
				if (statusCode == 0 || (code / 100 == 2 && statusCode / 100 != 2)) {
					statusCode = code;
				}
				if (code / 100 != 2) {
					continue;
				}
				for (Element prop : children(propstat, "prop")) {
					for (Node node = prop.getFirstChild(); node != null; node = node.getNextSibling()) {
						if (node instanceof Element) {
							addProperty((Element) node);
						}
					}
				}
			}
		}

		private void addProperty(final Element element) {
			if (DAV.equals(element.getNamespaceURI()) && "resourcetype".equals(element.getLocalName())) {
				collection = !children(element, "collection").isEmpty();
			}
			properties.add(new Property() {
				public String getNamespaceURI() {
					return element.getNamespaceURI();
				}

				public String getName() {
					return element.getNodeName();
				}

				public String getPropertyAsString() {
					return element.getTextContent();
				}
			});
		}

		public String getHref() {
			return href;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public Enumeration<Property> getProperties() {
			return Collections.enumeration(properties);
		}

		public boolean isCollection() {
			return collection;
		}
	}
}
