package com.midadex.edf.adapter;

import java.io.IOException;

import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One named value of a Record.
 */
public class PVal {

	private String name;
	private String value;

	public PVal(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}

	/**
	 * Writes what BinaryRecordReader.next reads for one pval: the int it skips, the property name
	 * and the value.
	 */
	public void serialize(BinaryFormatOutputStream out) throws IOException {
		out.write(0);
		out.writePropName(name);
		out.write(value);
	}

	/**
	 * Writes a pval element holding the name as an attribute and the value as text.
	 */
	public void serialize(XMLWriter writer) throws IOException, SAXException {
		AttributesImpl attributes = new AttributesImpl();
		attributes.addAttribute("", "", "name", "CDATA", name);
		writer.startElement("", "", "pval", attributes);
		writer.characters(value.toCharArray(), 0, value.length());
		writer.endElement("", "", "pval");
	}
}
