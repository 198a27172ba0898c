/*
 * Stand-in for an Exchange server, which can't be had: a small WebDAV server on 127.0.0.1 that
 * serves a local folder's tree to PROPFIND (Depth 0 or 1), writing properties with Exchange's
 * prefixes (a: for DAV:, e: for urn:schemas:httpmail:). The property elements in a sidecar file
 * X.props are added to file X's properties; sidecar files are not listed. With USER:PASSWORD a
 * request without those Basic credentials gets 401 with a Basic challenge for REALM.
 *
 * Usage: java -cp CLASSPATH stubs.ExchangeServer PORT FOLDER [USER:PASSWORD [REALM]]
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ExchangeServer {

	private final File root;
	private final String authorization;
	private final String realm;

	ExchangeServer(File root, String credentials, String realm) {
		this.root = root;
		this.authorization = credentials == null ? null
				: "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		this.realm = realm;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: ExchangeServer PORT FOLDER [USER:PASSWORD [REALM]]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null,
				args.length > 3 ? args[3] : "Exchange");
		System.out.println("ExchangeServer serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, File folder, String credentials, String realm) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExchangeServer handler = new ExchangeServer(folder, credentials, realm);
		server.createContext("/", handler::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		// The body is read and dropped, so every property is sent whatever the PROPFIND asked for,
		// where a WebDAV server answers only the properties a prop request names.
		exchange.getRequestBody().readAllBytes();
		if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
			reply(exchange, 401, null);
			return;
		}
		// Only PROPFIND is served, where the server imitated also answers other methods such as
		// GET.
		if (!exchange.getRequestMethod().equals("PROPFIND")) {
			reply(exchange, 405, null);
			return;
		}
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (!file.exists() || file.getName().endsWith(".props")) {
			reply(exchange, 404, null);
			return;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<a:multistatus xmlns:a=\"DAV:\" xmlns:e=\"urn:schemas:httpmail:\">\n");
		String href = base + uri(path.endsWith("/") || !file.isDirectory() ? path : path + "/");
		response(body, file, href);
		File[] children = file.listFiles();
		// Any Depth but 0, a missing header or infinity included, lists one level, while RFC 4918
		// reads a missing Depth as infinity.
		if (children != null && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
			for (File child : children) {
				if (!child.getName().endsWith(".props")) {
					response(body, child, href + uri(child.getName()) + (child.isDirectory() ? "/" : ""));
				}
			}
		}
		body.append("</a:multistatus>\n");
		reply(exchange, 207, body.toString());
	}

	private static void response(StringBuilder body, File file, String href) throws IOException {
		body.append("<a:response><a:href>").append(xml(href)).append("</a:href><a:propstat>")
				.append("<a:status>HTTP/1.1 200 OK</a:status><a:prop>")
				.append("<a:href>").append(xml(href)).append("</a:href>")
				.append("<a:displayname>").append(xml(file.getName())).append("</a:displayname>");
		if (file.isDirectory()) {
			body.append("<a:resourcetype><a:collection/></a:resourcetype>");
		} else {
			body.append("<a:resourcetype/><a:getcontentlength>").append(file.length()).append("</a:getcontentlength>");
			File sidecar = new File(file.getPath() + ".props");
			if (sidecar.isFile()) {
				body.append(new String(Files.readAllBytes(sidecar.toPath()), StandardCharsets.UTF_8));
			}
		}
		body.append("</a:prop></a:propstat></a:response>\n");
	}

	private static String uri(String path) {
		try {
			return new URI(null, null, path, null).toASCIIString();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (body != null) {
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
