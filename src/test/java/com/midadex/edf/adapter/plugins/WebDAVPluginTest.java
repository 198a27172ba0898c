/*
 * Runs the WebDAV and Exchange plugins under the host against a local HTTP server from
 * stubs.ExchangeServer that serves a temporary folder, then checks the records each walk prints.
 * Before each test the folder holds Inbox with note.txt and a sub folder containing deep.txt. Each
 * test starts its own server on port 0 and reads the bound port back to build URLs, and the After
 * step stops that server.
 */
package com.midadex.edf.adapter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.midadex.edf.adapter.Child;
import com.sun.net.httpserver.HttpServer;

import stubs.ExchangeServer;

public class WebDAVPluginTest {
	/**
	 * Served by the server and also used as the working directory of every child run.
	 */
	File folder;
	HttpServer server;

	@Before
	public void makeFolder() throws Exception {
		folder = Files.createTempDirectory("dav").toFile();
		new File(folder, "Inbox/sub").mkdirs();
		Files.writeString(new File(folder, "Inbox/note.txt").toPath(), "hello");
		Files.writeString(new File(folder, "Inbox/sub/deep.txt").toPath(), "deep");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	String url(String path) {
		// A URL config entry for the path on the bound port; callers use substring(4) to strip
		// "URL=" and get the bare URL.
		return "URL=http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Each config string becomes its own --adapter-config pair after "--", and plugin is a simple
	 * class name in the plugins package.
	 */
	Child walk(String plugin, String... config) throws Exception {
		java.util.List<String> args = new java.util.ArrayList<String>(
				java.util.Arrays.asList("--", "--adapter-classname", "com.midadex.edf.adapter.plugins." + plugin));
		for (String c : config) {
			args.add("--adapter-config");
			args.add(c);
		}
		return Child.host(folder, args.toArray(new String[0]));
	}

	@Test
	public void walksTreeCollectionsFirst() throws Exception {
		server = ExchangeServer.start(0, folder, null, null);
		Child run = walk("WebDAVPlugin", url("/Inbox"));
		assertEquals(run.err, 0, run.code);
		// Keeps only RECORD lines and drops LOG and PROGRESS lines.
		String[] records = run.out.lines().filter(l -> l.startsWith("RECORD")).toArray(String[]::new);
		// Four records: Inbox, note.txt, sub and deep.txt.
		assertEquals(run.out, 4, records.length);
		// The root comes first and lists its children by name.
		assertTrue(records[0], records[0].contains("DAV:a:displayname=Inbox"));
		assertTrue(records[0], records[0].contains("Midadex.WebDAV.Resource=note.txt"));
		assertTrue(records[0], records[0].contains("Midadex.WebDAV.Resource=sub"));
		// deep.txt is last, with its full href and a content length of 4 bytes.
		assertTrue(records[3], records[3].contains("DAV:a:href=http://127.0.0.1:" + server.getAddress().getPort() + "/Inbox/sub/deep.txt"));
		assertTrue(records[3], records[3].contains("DAV:a:getcontentlength=4"));
		for (String record : records) {
			assertTrue(record, record.contains("Midadex.WebDAV.PROPFIND.Status=SUCCEEDED"));
		}
		// A folder's record is printed before the records of its contents.
		assertTrue(run.out.indexOf("displayname=sub,") < run.out.indexOf("displayname=deep.txt"));
	}

	@Test
	public void missingRootIsSkippedAndNoUrlFails() throws Exception {
		server = ExchangeServer.start(0, folder, null, null);
		// Two roots: the missing one only draws a warning, the second is still walked, and the run
		// exits 0.
		Child run = walk("WebDAVPlugin", url("/nothing"), url("/Inbox/sub"));
		assertEquals(run.err, 0, run.code);
		assertTrue(run.out, run.out.contains("LOG WARNING (WebDAV Adapter): WebDAV root URL '" + url("/nothing").substring(4) + "' does not exist"));
		assertTrue(run.out, run.out.contains("displayname=deep.txt"));
		// With no URL at all the run fails as SEVERE with exit 255.
		Child none = walk("WebDAVPlugin");
		assertEquals(255, none.code);
		assertTrue(none.out, none.out.contains("LOG SEVERE (AdapterRunner): You must specify at least one URL"));
	}

	@Test
	public void credentialsLogIn() throws Exception {
		// With its last two arguments set, the server asks for matching credentials.
		server = ExchangeServer.start(0, folder, "alice:s3cret", "Mail");
		// CREDENTIALS is Base64 text; the accepted value carries the server's user and password
		// followed by more colon-separated fields.
		String right = Base64.getEncoder().encodeToString("alice:s3cret:127.0.0.1:Mail..".getBytes());
		Child run = walk("WebDAVPlugin", url("/Inbox"), "CREDENTIALS=" + right);
		assertEquals(run.err, 0, run.code);
		assertTrue(run.out, run.out.contains("displayname=deep.txt"));
		String wrong = Base64.getEncoder().encodeToString("alice:guess..".getBytes());
		// A wrong password is refused with HTTP status 401 and exit code 255.
		Child refused = walk("WebDAVPlugin", url("/Inbox"), "CREDENTIALS=" + wrong);
		assertEquals(255, refused.code);
		assertTrue(refused.out, refused.out.contains("returned status 401"));
	}

	@Test
	public void exchangeAttachmentsResolvedUnderMessage() throws Exception {
		// A message file plus a .props file that holds an attachment flag and an escaped HTML body
		// with three links, two of them with class attachment in different letter case.
		Files.writeString(new File(folder, "Inbox/m1.EML").toPath(), "mail");
		Files.writeString(new File(folder, "Inbox/m1.EML.props").toPath(), "<e:hasattachment>1</e:hasattachment>"
				+ "<e:htmldescription>&lt;p&gt;&lt;A class=\"Attachment\" href=\"a.txt\"&gt;a&lt;/A&gt;"
				+ "&lt;a class=\"attachment\" href=\"dir/b.doc\"&gt;b&lt;/a&gt;"
				+ "&lt;A href=\"c.txt\"&gt;c&lt;/A&gt;&lt;/p&gt;</e:htmldescription>");
		server = ExchangeServer.start(0, folder, null, null);
		Child run = walk("ExchangePlugin", url("/Inbox"));
		assertEquals(run.err, 0, run.code);
		String message = url("/Inbox/m1.EML").substring(4);
		// The record of the message itself.
		String record = run.out.lines().filter(l -> l.contains("displayname=m1.EML")).findFirst().get();
		// Attachment hrefs are resolved against the message URL in document order, so dir/b.doc
		// becomes the message URL plus /dir/b.doc, and both come before the status pval.
		assertTrue(record, record.contains("Midadex.Exchange.Attachment=" + message + "/a.txt, Midadex.Exchange.Attachment="
				+ message + "/dir/b.doc, Midadex.WebDAV.PROPFIND.Status=SUCCEEDED]"));
		// c.txt has no attachment class, so exactly two attachment pvals are expected.
		assertEquals(record, 2, record.split("Midadex.Exchange.Attachment").length - 1);
		// The .props file must never show up as a resource in the output.
		assertTrue(run.out, !run.out.contains("m1.EML.props"));
	}
}
