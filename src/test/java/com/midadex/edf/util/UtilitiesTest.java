package com.midadex.edf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void gzipMultiFileStreams() throws Exception {
		File dir = Files.createTempDirectory("gz").toFile();
		File out = new File(dir, "out");
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		GZIPMultiFileOutputStream gz = new GZIPMultiFileOutputStream(out, 1000);
		gz.write(data, 0, 1500);
		gz.write(data[1500]);
		gz.write(data, 1501, 999);
		gz.close();
		assertEquals(Arrays.asList("0.gz", "1.gz", "2.gz"), Files.readAllLines(new File(out, "index.txt").toPath()));
		try (GZIPMultiFileInputStream in = new GZIPMultiFileInputStream(out)) {
			assertArrayEquals(data, in.readAllBytes());
		}
		assertThrows(IllegalArgumentException.class, () -> new GZIPMultiFileOutputStream(out));
		assertThrows(IllegalArgumentException.class, () -> new GZIPMultiFileOutputStream(new File(dir, "other"), 0));
		File kept = new File(Files.createTempDirectory("kept").toFile(), "kept.txt");
		Files.writeString(kept.toPath(), "kept");
		Files.createSymbolicLink(new File(dir, "link").toPath(), kept.getParentFile().toPath());
		assertTrue(FileUtils.deleteRecursively(dir));
		assertFalse(dir.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void stringListEncoderRoundTripsAndRefusesMalformed() {
		List<String> cells = Arrays.asList("plain", "a|b", "back\\slash", "tab\tnew\nline", "", "\u00e9");
		String encoded = StringListEncoder.encode(cells);
		assertEquals("plain|a\\u007Cb|back\\u005Cslash|tab\\u0009new\\u000Aline||\u00e9|", encoded);
		assertEquals(cells, Arrays.asList(StringListEncoder.decode(encoded)));
		assertThrows(IllegalArgumentException.class, () -> StringListEncoder.decode("a|b"));
		assertThrows(IllegalArgumentException.class, () -> StringListEncoder.decode("a\\u12|"));
		assertThrows(IllegalArgumentException.class, () -> StringListEncoder.decode("a\\x0041|"));
		assertEquals("x y", StringListEncoder.replaceSurrogatePairs("x\ud83d\ude00y"));
	}

	@Test
	public void stopWatchTableAndStates() throws Exception {
		List<String> logged = new ArrayList<String>();
		Logger logger = Logger.getLogger("stopwatch-test");
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		LoggerStopWatch watch = new LoggerStopWatch(logger);
		assertThrows(IllegalStateException.class, () -> watch.split("early"));
		watch.start("One");
		Thread.sleep(30);
		watch.split("Two");
		Thread.sleep(60);
		watch.stop();
		assertThrows(IllegalStateException.class, watch::stop);
		assertThrows(IllegalStateException.class, () -> watch.start("again"));
		String[] rows = watch.toString().split(System.lineSeparator());
		assertEquals(3, rows.length);
		assertTrue(rows[0], rows[0].startsWith("|        One | 00:00:00:"));
		assertTrue(rows[1], rows[1].startsWith("|        Two | 00:00:00:"));
		assertTrue(rows[2], rows[2].matches("\\| Total Time \\| 00:00:00:\\d{3} \\| +100[.,]00% \\|"));
		double sum = 0;
		for (int i = 0; i < 2; i++) {
			sum += Double.parseDouble(rows[i].replaceAll(".*\\| +([\\d.,]+)% \\|$", "$1").replace(',', '.'));
		}
		assertEquals(100.0, sum, 0.02);
		watch.print();
		assertEquals(Arrays.asList("One", "Done: One", "Two", "Done: Two", "Time Table", rows[0], rows[1], rows[2]), logged);
		watch.reset();
		watch.start("fresh");
	}

	@Test
	public void loggerX() {
		Date start = new Date(System.currentTimeMillis() - 100_000);
		assertEquals("Processed recs 50, 25% complete, " + LoggerX.doubleFormat.format(0.5) + " recs/sec; ~0h5m0s remaining.",
				LoggerX.createProgressMessage("recs", 50, start, 25.0));
		assertEquals(UtilitiesTest.class.getName(), LoggerX.getLogger().getName());
		assertEquals(StringListEncoder.class.getName(), StringListEncoder.logger.getName());
	}

	@Test(timeout = 60000)
	public void runProcessAndMaps() throws Exception {
		Utils.runProcess(new ArrayList<String>(Arrays.asList("sh", "-c", "test \"$A\" = one")), new String[] { "A", "one" });
		Utils.runProcess(new ArrayList<String>(Arrays.asList("sh", "-c", "head -c 200000 /dev/zero")), null);
		assertEquals("failedmore", assertThrows(Exception.class, () -> Utils.runProcess(
				new ArrayList<String>(Arrays.asList("sh", "-c", "echo \"$A\"; echo more >&2; exit 3")),
				new String[] { "A", "failed" })).getMessage());
		Map<String, Integer> counts = new HashMap<String, Integer>();
		assertEquals(3, Utils.incrMapVal(counts, "k", 3));
		assertEquals(5, Utils.incrMapVal(counts, "k", 2));
		assertTrue(Utils.nullSafeEquals(null, null));
		assertFalse(Utils.nullSafeEquals(null, "a"));
		assertFalse(Utils.nullSafeEquals("a", null));
		assertTrue(Utils.nullSafeEquals("a", "a"));
	}

	@Test
	public void credentialStore() throws Exception {
		File config = File.createTempFile("jps", ".properties");
		Files.writeString(config.toPath(), "mail.imap.username=alice\nmail.imap.password=s3cret\n");
		OcsPasswordCredential credential = new OcsPasswordCredential("mail", config.getPath());
		assertEquals("alice", credential.getCredentials("imap").getUsername());
		assertEquals("s3cret", credential.getPassword());
		assertEquals("", credential.getCredentials("smtp").getUsername());
		assertEquals("", credential.getPassword());
		config.delete();
		String message = assertThrows(Exception.class, () -> new OcsPasswordCredential("mail", config.getPath()))
				.getMessage();
		assertTrue(message, message.contains(config.getPath()));
	}
}
