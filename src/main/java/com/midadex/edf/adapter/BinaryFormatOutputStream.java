package com.midadex.edf.adapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction of Forge's internal binary data format. It currently only allows
 * writing to the format (vs. reading).  <p><b>NOTE:</b> There are a sub-classes
 * that do the byte swapping so that the adapter can run on any platform.  You should
 * not create a sub-class of this class.
 */

public abstract class BinaryFormatOutputStream {
	/**
	 * Header values written at construction; BinaryFormatInputStream reads them back as a string
	 * and an int.
	 */
	static final String VERSION      = "040000001";
	static final int FEATURES_USED   = 0;
	static final int CHUNK_SIZE = 1024;
	
	OutputStream out;
	
	/**
	 * The format uses the host's native byte order, so the writer chosen here must match what a
	 * reader on the same host expects.
	 */
	public static BinaryFormatOutputStream get( OutputStream out ) throws IOException  {
		if ( ByteOrder.nativeOrder().equals( ByteOrder.BIG_ENDIAN ) ) {
			return new BigEndianBinaryFormatOutputStream( out );
		} else {
			return new LittleEndianBinaryFormatOutputStream( out );
		}
	}
	
	/**
	 * The header is written here, so it always precedes any record. The stream must be writable
	 * already at construction.
	 */
	public BinaryFormatOutputStream(OutputStream out) throws IOException {
		this.out=out;
		
		write( VERSION );		     // Write file version
		write( FEATURES_USED );     // Write features used (zero).
	}
	
	public void close() throws IOException {
		out.close();
	}
	
	/**
	 * Writes a boolean value to the output stream.
	 * 
	 * @param n The boolean value to write.
	 * @throws IOException
	 */
	public void write( boolean n ) throws IOException {
		// 0 = false, 1 = true.
		write( n ? 1 : 0 );
	}

	/**
	 * Writes an integer to the output stream.
	 * 
	 * @param n The integer to write.
	 * @throws IOException
	 */
	public abstract void write( int n ) throws IOException;

	/**
	 * Writes a double value to the output stream.
	 * 
	 * @param d The double value to write.
	 * @throws IOException
	 */
	public abstract void write( double d ) throws IOException;
	
	/**
	 * Writes an array of bytes to the output stream. 
	 * First writes out an integer, specifying the length
	 * of the array, then writes the actual bytes of the
	 * array.
	 * 
	 * @param b,  array of bytes to be written.
	 * @param offset, an offset in the array to begin with.
	 * @Param len, the number of bytes to be written.
	 * @throws IOException
	 */
	void write( byte b[], int offset, int len )	throws IOException {
		// The length prefix goes through write(int), so it uses this stream's byte order.
		write(len);
		out.write(b, offset, len);
	}
	
	void write( byte b[] ) throws IOException {
		write( b.length );
		out.write( b );
	}
	
	/**
	 * Writes a Chunked String. This may be an extended string, in which case it is chunked
	 * into <= CHUNK_SIZE byte writes. The default character set for strings is 
	 * UTF-8 in Forge.
	 */
	public void write( String s ) throws IOException {
		// 2500 bytes become chunks of 1024, 1024 and 452. Exactly 2048 bytes become 1024, 1024 and
		// then an empty chunk, which the reader needs to see the end. An empty string writes one
		// zero-length chunk.
		int offset = 0;
		byte bytes[] = s.getBytes(BinaryFormatInputStream.FORGE_CHARSET_NAME);
		// Write chunks first...
		for (offset = 0; offset <= bytes.length - CHUNK_SIZE; offset += CHUNK_SIZE)
			write(bytes, offset, CHUNK_SIZE);
		
		int remainder = bytes.length % CHUNK_SIZE;
		write(bytes, bytes.length - remainder, remainder);
	}

	/**
	 * IDs start at 1 and follow first-use order within this stream, and they are never reused or
	 * reset. A 0 on the wire marks a new name.
	 */
	Map<String,Integer> propNameIDs = new HashMap<String, Integer>( );
	
	/**
	 * These bit values must match BinaryRecordReader's RECORD_HAS_PVALS and RECORD_HAS_DVALS.
	 */
	static final int RECORD_HAS_PVALS = 1;
	static final int RECORD_HAS_DVALS = 2;
	public void writePropName(String name) throws IOException {
		Integer result = propNameIDs.get(name);
		// The first use of a name writes 0, the name and then the new ID; later uses write only
		// the ID. BinaryRecordReader reads the same sequence.
		if (result == null) {
			result = Integer.valueOf(propNameIDs.size() + 1);
			propNameIDs.put(name, result);
			write(0);
			write(name);
		}
		write(result.intValue());
	}
	
	void startRecord( boolean hasPVals, boolean hasDVals ) throws IOException {
		int features = 0;
		if ( hasPVals ) {
			features = features | RECORD_HAS_PVALS;
		}
		
		if ( hasDVals ) {
			features = features | RECORD_HAS_DVALS;
		}
		
		// Write features. 1 = Has Pvals, 2 = Has DVALs.
		write( features );
	}

	/**
	 * Writes a sample record to in.foundry in the working directory, always little-endian whatever
	 * the host.
	 */
	public static void main(String[] args) {
		try ( FileOutputStream file = new FileOutputStream( "in.foundry" ) ) {
			BinaryFormatOutputStream bfos=new LittleEndianBinaryFormatOutputStream( file );

			Record r = new Record();
			r.add( new PVal("foo","bar")      );
			r.add( new PVal("foo","bonnie")   );
			r.add( new PVal("foo","babbles")  );
			r.add( new PVal("binky","artichoke") );
			r.add( new PVal("binky","morning glories") );
			r.serialize( bfos );
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	
}
