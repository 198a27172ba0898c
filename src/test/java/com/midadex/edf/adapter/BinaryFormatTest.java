/*
 * Writes records and single values with BinaryFormatOutputStream, reads them back with
 * BinaryFormatInputStream and BinaryRecordReader, and checks how a Record looks as XML.
 */
package com.midadex.edf.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.dom4j.io.XMLWriter;
import org.junit.Test;

public class BinaryFormatTest {

	@Test
	public void recordsWrittenAreReadBack() throws Exception {
		// A long value with one non-ASCII character, to check that both the length and multibyte
		// text survive the round trip.
		String longValue = "x".repeat(1024) + "\u00e4" + "y".repeat(1500);
		Record first = new Record();
		first.add(new PVal("name", "one"));
		first.add(new PVal("name", "two"));
		// A pval whose value is null is expected to be dropped: it is missing from the record read
		// back.
		first.add(new PVal("dropped", null));
		first.add(new PVal("long", longValue));
		Record second = new Record();
		second.add(new PVal("long", "again"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinaryFormatOutputStream out = BinaryFormatOutputStream.get(bytes);
		first.serialize(out);
		second.serialize(out);
		// An empty record is written last and must read back with size 0, which differs from the
		// null that marks the end of input.
		new Record().serialize(out);

		BinaryRecordReader reader = new BinaryRecordReader(
				new BinaryFormatInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Record read = reader.next();
		assertEquals("[name=one, name=two, long=" + longValue + "]", read.toString());
		assertEquals("[long=again]", reader.next().toString());
		assertEquals(0, reader.next().size());
		assertNull(reader.next());
	}

	@Test
	public void valuesReadBackInOrder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinaryFormatOutputStream out = BinaryFormatOutputStream.get(bytes);
		// Each write overload is picked by argument type, and the reads must follow the same
		// order.
		out.write(true);
		out.write(false);
		out.write(-7);
		out.write(2.5);
		out.write("caf\u00e9");
		BinaryFormatInputStream in = new BinaryFormatInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertTrue(in.readBoolean());
		assertEquals(false, in.readBoolean());
		assertEquals(-7, in.readInt());
		assertEquals(2.5, in.readDouble(), 0);
		assertEquals("caf\u00e9", in.readString());
		// Nothing left over shows that each read used exactly the bytes its write produced.
		assertEquals(0, in.available());
	}

	@Test
	public void recordToXml() throws Exception {
		Record record = new Record();
		record.add(new PVal("title", "a < b"));
		record.add(new PVal("title", "c"));
		StringWriter text = new StringWriter();
		XMLWriter writer = new XMLWriter(text);
		record.serialize(writer);
		writer.flush();
		// The "<" is escaped as &lt;, the name is an attribute, and the pvals keep the order they
		// were added in.
		assertEquals("<record><pval name=\"title\">a &lt; b</pval><pval name=\"title\">c</pval></record>",
				text.toString());
	}
}
