/*
 * Stand-in for the WebDAV client library (no served version fits the plugins): a resource on a
 * WebDAV server, read with PROPFIND over the JDK's HTTP client. A 401 with a Basic challenge is
 * answered once with credentials from the key ring set on org.apache.commons.httpclient.HttpClient.
 */
package org.apache.webdav.lib;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.apache.webdav.lib.methods.XMLResponseMethodBase.Response;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

public class WebdavResource {

	private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newBuilder()
			.version(java.net.http.HttpClient.Version.HTTP_1_1).build();
	/**
	 * Every PROPFIND asks for allprop, whatever the caller; the library also lets callers name the
	 * properties they want.
	 */
	private static final String ALLPROP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<propfind xmlns=\"DAV:\"><allprop/></propfind>";
	private static final Pattern REALM = Pattern.compile("realm=\"([^\"]*)\"");

	private final URI uri;
	private boolean exists;
	private boolean collection;

	/**
	 * Asks the server for the resource itself; a 404 leaves it not existing.
	 */
	public WebdavResource(String url) throws HttpException, IOException {
		uri = URI.create(url);
		List<Response> self = propfind(0);
		exists = self != null;
		collection = exists && !self.isEmpty() && self.get(0).isCollection();
	}

	private WebdavResource(URI uri, Response response) {
		this.uri = uri;
		this.exists = true;
		this.collection = response.isCollection();
	}

	public static int getDefaultDepth() {
		return 0;
	}

	public boolean exists() {
		return exists;
	}

	public String getHttpURL() {
		return uri.toString();
	}

	/**
	 * The name is the last segment of the URL path, with a trailing slash dropped, where the
	 * library takes it from the server's DAV:displayname property.
	 */
	public String getDisplayName() {
		String path = trimSlash(uri.getPath());
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public ResourceTypeProperty getResourceType() {
		return new ResourceTypeProperty(collection);
	}

	public Enumeration<Response> propfindMethod(int depth) throws HttpException, IOException {
		List<Response> responses = propfind(depth);
		if (responses == null) {
			throw new HttpException("PROPFIND of " + uri + " returned status 404");
		}
		return Collections.enumeration(responses);
	}

	/**
	 * One resource per member of this collection, the collection itself left out.
	 */
	public WebdavResources getChildResources() throws HttpException, IOException {
		List<WebdavResource> children = new ArrayList<WebdavResource>();
		for (Enumeration<Response> e = propfindMethod(1); e.hasMoreElements();) {
			Response response = e.nextElement();
			URI child = uri.resolve(response.getHref());
			if (!trimSlash(child.getPath()).equals(trimSlash(uri.getPath()))) {
				children.add(new WebdavResource(child, response));
			}
		}
		return new WebdavResources(children);
	}

	/**
	 * The names of this collection's members, or null when they can't be read.
	 */
	public String[] list() {
		try {
			List<String> names = new ArrayList<String>();
			for (Enumeration<WebdavResource> e = getChildResources().getResources(); e.hasMoreElements();) {
				names.add(e.nextElement().getDisplayName());
			}
			return names.toArray(new String[0]);
		} catch (IOException e) {
			return null;
		}
	}

	private static String trimSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/**
	 * The responses of a PROPFIND, or null for a 404.
	 */
	private List<Response> propfind(int depth) throws HttpException, IOException {
		HttpResponse<byte[]> response = send(depth, null);
		// Only the realm of a challenge is read, and one retry is made with a Basic header, while
		// commons-httpclient, which the library sends through, also answers Digest and NTLM
		// challenges.
		if (response.statusCode() == 401) {
			Matcher realm = REALM.matcher(response.headers().firstValue("WWW-Authenticate").orElse(""));
			String authorization = HttpClient.authorization(uri.getHost(), realm.find() ? realm.group(1) : null);
			if (authorization != null) {
				response = send(depth, authorization);
			}
		}
		if (response.statusCode() == 404) {
			return null;
		}
		if (response.statusCode() != 207) {
			throw new HttpException("PROPFIND of " + uri + " returned status " + response.statusCode());
		}
		return XMLResponseMethodBase.parse(response.body());
	}

	private HttpResponse<byte[]> send(int depth, String authorization) throws IOException {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri)
				.method("PROPFIND", HttpRequest.BodyPublishers.ofString(ALLPROP))
				.header("Depth", String.valueOf(depth))
				.header("Content-Type", "text/xml; charset=utf-8");
		if (authorization != null) {
			request.header("Authorization", authorization);
		}
		try {
			return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
