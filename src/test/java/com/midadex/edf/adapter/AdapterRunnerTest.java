/*
 * Runs AdapterRunner in child JVMs, mostly through stubs.ForgeHost, and checks the exit code and
 * the text printed on stdout or stderr. A one-time setup runs BinaryFormatOutputStream's main in a
 * shared temporary directory and expects it to leave in.foundry there. Every later run uses that
 * directory as its working directory, so --input a=in.foundry resolves against it. Arguments after
 * "--" are the runner options that the direct runs pass to AdapterRunner itself.
 */
package com.midadex.edf.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdapterRunnerTest {
	/**
	 * Set once in sampleInput and shared by all tests as each child's working directory.
	 */
	static File dir;

	@BeforeClass
	public static void sampleInput() throws Exception {
		dir = Files.createTempDirectory("runner").toFile();
		// Main is called with no arguments and must write in.foundry into the working directory.
		Child main = Child.run(dir, "com.midadex.edf.adapter.BinaryFormatOutputStream");
		assertEquals(0, main.code);
		assertTrue(new File(dir, "in.foundry").isFile());
	}

	@Test
	public void adapterReadsInputsAndEmitsUnderHost() throws Exception {
		// Both inputs read the same file, and EchoAdapter takes one record from "a" by name and
		// one from index 1, so the same record is expected twice.
		Child run = Child.host(dir, "--input", "a=in.foundry", "--input", "b=in.foundry", "--",
				"--adapter-classname", EchoAdapter.class.getName(), "--adapter-config", "GREETING=hello");
		assertEquals(run.err, 0, run.code);
		// The first five pvals come from in.foundry; greeting=hello is the GREETING config value
		// that EchoAdapter appends.
		String record = "RECORD [foo=bar, foo=bonnie, foo=babbles, binky=artichoke, binky=morning glories, greeting=hello]";
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts
		// occurrences: "xRyR" gives 3 parts, meaning 2 records.
		assertEquals(2, run.out.split(java.util.regex.Pattern.quote(record), -1).length - 1);
		// EchoAdapter sets a total of 2, so each emit adds half: 50.0 after the first record and
		// 100.0 after the second.
		assertTrue(run.out, run.out.contains("PROGRESS 50.0\n"));
		assertTrue(run.out, run.out.contains("PROGRESS 100.0\n"));
		// The adapter's last log line: input a is used up, so getRecord returns null and its
		// progress reads 100%.
		assertTrue(run.out, run.out.contains("LOG INFO (echo): next from a: null, a at 100.0%"));
		assertTrue(run.out, run.out.endsWith("END\n"));
	}

	@Test
	public void wrongOptionsPrintWhyAndUsage() throws Exception {
		// Each row holds the expected stderr fragment followed by the arguments; every row must
		// exit 255 and also print usage.
		String[][] cases = {
				{ "Unrecognized option: --bogus", "--adapter-classname", "x", "--bogus" },
				{ "Missing required option", "--help" },
				{ "Invalid '--log-verbosity' argument", "--adapter-classname", "x", "--log-verbosity", "LOUD" },
				{ "Unrecognized '--output-format': XML", "--adapter-classname", "x", "--output-format", "XML" } };
		for (String[] c : cases) {
			// Run without the host, so the option errors land on stderr.
			Child run = Child.run(dir, "com.midadex.edf.adapter.AdapterRunner",
					java.util.Arrays.copyOfRange(c, 1, c.length));
			assertEquals(run.err, 255, run.code);
			assertTrue(run.err, run.err.contains(c[0]));
			assertTrue(run.err, run.err.contains("usage: AdapterRunner"));
		}
		// A config entry without "=" passes option parsing but is reported as a SEVERE log line on
		// stdout, and the run still exits 255.
		Child malformed = Child.host(dir, "--", "--adapter-classname", EchoAdapter.class.getName(),
				"--adapter-config", "GREETING");
		assertEquals(255, malformed.code);
		assertTrue(malformed.out, malformed.out.contains("LOG SEVERE (AdapterRunner): Malformed --adapter-config parameter: GREETING"));
	}

	@Test
	public void helpPrintsUsageAndExitsZero() throws Exception {
		// With the required --adapter-classname present, --help prints usage and exits 0, while
		// --help alone fails for a missing required option.
		Child run = Child.run(dir, "com.midadex.edf.adapter.AdapterRunner", "--help", "--adapter-classname", "x");
		assertEquals(0, run.code);
		assertTrue(run.err, run.err.startsWith("usage: AdapterRunner"));
	}

	@Test
	public void unloadableClassIsSevereAndExits255() throws Exception {
		// A class that cannot be loaded is logged as SEVERE, and the output must still finish with
		// END.
		Child run = Child.host(dir, "--", "--adapter-classname", "no.such.Adapter");
		assertEquals(255, run.code);
		assertTrue(run.out, run.out.contains("LOG SEVERE (AdapterRunner): Adapter class not found: 'no.such.Adapter'"));
		assertTrue(run.out, run.out.endsWith("END\n"));
	}

	@Test
	public void hostShutdownRequestExitsZero() throws Exception {
		// FOREVER makes EchoAdapter emit without end; --stop-after 3 has the host end the run,
		// which must still exit 0.
		Child run = Child.host(dir, "--stop-after", "3", "--", "--adapter-classname", EchoAdapter.class.getName(),
				"--adapter-config", "FOREVER=1");
		assertEquals(run.err, 0, run.code);
		// Progress stays 0.0 because FOREVER never sets a total, and output must stop after the
		// third record.
		assertTrue(run.out, run.out.contains("RECORD [n=0]\nPROGRESS 0.0\nRECORD [n=1]\nPROGRESS 0.0\nRECORD [n=2]\n"));
	}
}
