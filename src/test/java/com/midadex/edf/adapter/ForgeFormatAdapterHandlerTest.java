/*
 * Drives ForgeFormatAdapterHandler with a host byte stream recorded in advance, then checks its
 * name, input reads, per-input and overall progress, and how emits change progress.
 */
package com.midadex.edf.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.SimpleFormatter;

import org.junit.After;
import org.junit.Test;

public class ForgeFormatAdapterHandlerTest {
	File signal;

	interface Replies {
		void write(BinaryFormatOutputStream out) throws Exception;
	}

	/** A handler started on a host's setup with inputs "a" and "b", followed by the given replies. */
	ForgeFormatAdapterHandler start(Replies replies) throws Exception {
		// The first setup string is a temporary file's path, and removeSignal deletes that file
		// after each test.
		signal = File.createTempFile("signal", "");
		ByteArrayOutputStream host = new ByteArrayOutputStream();
		BinaryFormatOutputStream out = BinaryFormatOutputStream.get(host);
		// Setup strings are written in the order the handler reads them; the last one comes back
		// from getName().
		for (String s : new String[] { signal.getPath(), "in", "state", "tmp", "component" }) {
			out.write(s);
		}
		// The input count followed by one name per input, so indexes 0 and 1 stand for "a" and
		// "b".
		out.write(2);
		out.write("a");
		out.write("b");
		replies.write(out);
		ForgeFormatAdapterHandler handler = new ForgeFormatAdapterHandler(new ByteArrayOutputStream(),
				new ByteArrayInputStream(host.toByteArray()), new SimpleFormatter());
		handler.start();
		return handler;
	}

	@After
	public void removeSignal() {
		signal.delete();
	}

	@Test
	public void inputsAndPercentComplete() throws Exception {
		Record record = new Record();
		record.add(new PVal("k", "v"));
		ForgeFormatAdapterHandler handler = start(out -> {
			// Used up by getRecord("a") and then getRecord(1): a reply of 2 carries progress 50.0
			// and a record, while a reply of 0 carries 100.0 and no record, so "b" gives null.
			out.write(2);
			out.write(50.0);
			record.serialize(out);
			out.write(0);
			out.write(100.0);
		});

		assertEquals("component", handler.getName());
		assertEquals(0.0, handler.getPercentComplete(), 0);
		assertEquals("[k=v]", handler.getRecord("a").toString());
		assertEquals(50.0, handler.getPercentComplete(0), 0);
		assertNull(handler.getRecord(1));
		// Calling again on a finished input still gives null and needs no further reply.
		assertNull(handler.getRecord(1));
		// The overall figure is the mean of both inputs: (50 + 100) / 2 = 75.
		assertEquals(75.0, handler.getPercentComplete(), 0);
		assertThrows(AdapterException.class, () -> handler.getRecord("c"));
		assertThrows(AdapterException.class, () -> handler.getRecord(2));
		handler.setPercentComplete(40);
		assertEquals(40.0, handler.getPercentComplete(), 0);
		handler.setTotalNumberOfRecordsToEmit(4);
		assertEquals(4, handler.getTotalNumberOfRecordsToEmit());
		handler.emit(record);
		// With a total of 4, one emit gives 1 / 4 = 25%, which replaces the 40 set by hand.
		assertEquals(25.0, handler.getPercentComplete(), 0);
		// Once a total is set, setting progress by hand throws.
		assertThrows(IllegalStateException.class, () -> handler.setPercentComplete(10));
	}
}
