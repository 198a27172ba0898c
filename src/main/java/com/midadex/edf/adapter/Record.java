package com.midadex.edf.adapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Record implements Iterable<PVal> {
 
  static Logger log = Logger.getLogger(Record.class.getName());
  
  protected List<PVal> pVals = null;
  
  /** Create a new, empty Record. 
   */
  public Record() {
    pVals = new ArrayList<PVal>();
  }
  
  /** Add a new PVal to the Record; PVal's with a null value are skipped.
   */
  public void add(PVal pVal) {
    // Null-valued PVals are dropped with a warning, so size counts only kept values.
    if (pVal.getValue() != null) {
      pVals.add(pVal);
    } else {
      log.warning("Skipping PVal '" + pVal.getName() + "' with null value.");
    }
  }
  
  /** Add all PVal's to the Record.
   */
  public void add(PVal[] pVals) {
    for (PVal pval : pVals) {
      add(pval);
    }
  }
  
  /** Get the number of PVal's in this Record.
   */
  public int size() {
    return pVals.size();
  }
  
  /** Retrieve the PVal with the given index. 
   */
  public PVal get(int i) {
    return pVals.get(i);
  }
  
  /** Retrieve an array of the PVal's.
   */
  public PVal[] toArray() {
    // Always returns a fresh array. Changing it does not change the Record.
    return pVals.toArray(new PVal[0]);
  }
  
  /** Iterate over the PVal's of the Record.
   */
  public Iterator<PVal> iterator() {
    // The iterator is the list's own, so its remove changes this Record.
    return pVals.iterator();
  }

  /** Return a textual representation of the Record.
   */
  public String toString() {

    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("[");
    for ( Iterator iterator = pVals.iterator () ; iterator.hasNext () ;) {
      stringBuffer.append(iterator.next());
      if(iterator.hasNext())
        stringBuffer.append(", ");
    }
    stringBuffer.append("]");

    return stringBuffer.toString();
  }
  
  /** Serialize the Record in binary format. 
   */
  public void serialize(BinaryFormatOutputStream out) throws IOException {

    // The first flag tells the reader whether a count and values follow. An empty record writes
    // only this header.
    out.startRecord(pVals.size() > 0, false);
    if (size() > 0) {
      out.write(size());
      for (PVal pval : this) {
        pval.serialize(out);
      }
    }
  }
  
  /** Serialize the Record in XML format. 
   */
  public void serialize(XMLWriter writer)
  throws IOException, SAXException {

    writer.startElement("", "", "record", new AttributesImpl());
    for (PVal pval : this) {
      pval.serialize(writer);
    }
    writer.endElement("", "", "record");
    
  }
}
