package com.midadex.edf.adapter;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a reader for data written with a BinaryFormatOutputStream. Presents the python-style
 * iterator interface for reading the records.
 * 
 */
public class BinaryRecordReader {
	static final int RECORD_HAS_PVALS = 1;
	static final int RECORD_HAS_DVALS = 2;
	/**
	 * Bits 4 and 8 are recognized only so that records using them can be rejected.
	 */
	static final int RECORD_HAS_GRP_KEY_DESC = 8;
	static final int RECORD_HAS_MSGS = 4;
	/**
	 * 2^32 - 1, used to map negative ints to their unsigned value.
	 */
	static final long MAX_UINT32 = 4294967295L;

	BinaryFormatInputStream in;
	Map<Integer, String> propNameIDs;
	
	public BinaryRecordReader(BinaryFormatInputStream in) {
		this.in          = in;
		this.propNameIDs = new HashMap<Integer, String>();
	}

	/**
	 * InputStream.available is only an estimate, so next() returning null is the reliable end
	 * marker.
	 */
	public boolean hasNext() throws IOException {
		return in.available() > 0;
	}

	public Record next() throws IOException {
		Record record = new Record();
		int features=0;

		try {
			// Read in which features the current record has.
			features = in.readInt();
		} catch (EOFException eofe) {
			// End of input at a record boundary means no more records. End of input inside a
			// record still propagates as EOFException.
			return null;
		}

		boolean hasPvals = ( features & RECORD_HAS_PVALS ) > 0;
		boolean hasDvals = ( features & RECORD_HAS_DVALS ) > 0;

		if ( ( features & RECORD_HAS_GRP_KEY_DESC ) > 0 ) {
			throw new IOException( "Group key descriptions are not supported by this binary record reader" );
		}

		if ( ( features & RECORD_HAS_MSGS ) > 0 ) {
			throw new IOException( "Messages are not supported by this binary record reader" );
		}

		if ( hasPvals ) {
			// Each property value is preceded by an int that is read and discarded.
			int numPvals = in.readInt(); // Read nubmer of pvals
			for ( int i = 0; i < numPvals; i++ ) {
				// Skip num bytes from prev pval.
				in.readInt();
				int propNameID = in.readInt();
				String name;
				// Mirrors writePropName: 0, the name string, then the ID being defined.
				if ( propNameID == 0 ) { // New property name(string)
					name = in.readString();
					int value = in.readInt();
					propNameIDs.put( value, name );
				} else { // Property name exists. Look name up using its
							// INTEGER ID
					name = propNameIDs.get( propNameID );
				}
				// An ID not defined earlier in this reader yields a PVal with a null name.
				record.add(new PVal( name, in.readString() ) );
			}
		}

		if ( hasDvals ) {
			int numDvals = in.readInt(); // Read num dvals in rec
			for ( int i = 0; i < numDvals; i++ ) {
				// Read dval id
				int dval_id = in.readInt(); // Convert number to Forge
											// Network Encoding ID string.
				String dval_id_str = dvalIdToString( dval_id );
				// Skip num bytes from prev dval
				in.readInt();
				// Add netid as pval to record
				record.add( new PVal( "dval_id_ref", dval_id_str ) );
			}
		}

		return record;
	}

	/**
	 * Converts a signed integer to an unsigned integer. ( Necessary because 
	 * DVAL_ID's are stored in Forge as signed integers, but actually 
	 * represent a 32-bit unsigned integers from an application level ).
	 * 
	 * @param integer The signed integer to be converted to a unsigned integer.
	 * @return The signed Integer converted to an unsigned Integer.
	 */
	static String dvalIdToString(int integer) {
		if (integer >= 0) {
			return String.valueOf(integer);
		} else {
			// MAX_UINT32 is a long, so the sum cannot overflow. -1 gives 4294967295, and
			// -2147483648 gives 2147483648.
			return String.valueOf(MAX_UINT32 + integer + 1);
		}    
	}
}
