package com.midadex.edf.adapter;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads ints and longs in the host's native byte order, which matches what
 * BinaryFormatOutputStream.get writes on the same host.
 */
public class BinaryFormatInputStream {
	static final String FORGE_CHARSET_NAME = "UTF-8";
	static final String VERSION      = "040000001";
	static final int FEATURES_USED   = 0;
	static final int CHUNK_SIZE = 1024;

	InputStream in;
	String version;

	public int available() throws IOException {
		return in.available();
	}

	public BinaryFormatInputStream(InputStream in) throws IOException {
		this.in         = in;
		// The constructor consumes the header written by BinaryFormatOutputStream, a version
		// string followed by a features int, so reads after it start at the first record.
		this.version = readString(); // Keep the version; features used are
		                             // read and discarded.
		readInt();
	}

	public void close() throws IOException {
		in.close();
	}

	/**
	* Reads a 4-byte integer.
	* 
	* @return The int value.
	* @throws IOException
	*/
	public int readInt() throws IOException {
		byte[] b = new byte[4];
		this.readFully(b, 0, b.length);
		ByteBuffer bb = ByteBuffer.wrap(b);
		// Native order keeps this the mirror of the writer chosen for the same host.
		bb.order(ByteOrder.nativeOrder());
		return bb.getInt(); 
	}

	public boolean readBoolean() throws IOException { 
		// 0 = false, 1 = true.
		return (readInt() == 1);
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public long readLong() throws IOException {
		byte[] b = new byte[8];
		this.readFully(b, 0, b.length);
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		return bb.getLong(); 
	}

	/**
	* Reads the specified number of bytes from the input stream.
	* 
	* @param b An array of bytes to write into.
	* @throws IOException
	*/
	public void readFully(byte[] b, int offset, int len) throws IOException {
		// Loops because read may return fewer bytes than asked for. Running out before len bytes
		// throws EOFException, so callers never get a partly filled buffer.
		int i = 0;
		while(len > 0) {
			i = in.read(b, offset, len);
			if(i == -1)
				throw new EOFException();
			offset += i; len -= i;
		}
	}

	/**
	* Read a chunked string. A chunked string consists of multiple 
	* chunks, each preceded by an integer giving its length. The length
	* of the chunks are at most 1024 bytes. A chunk of length 1024 bytes
	* implies that there is more data. A chunk of length < 1024 signals
	* the end of the string. 
	*/
	public String readString() throws IOException {
		// Each chunk is a length int followed by that many bytes, and only a chunk of exactly 1024
		// bytes means more follows. 1500 bytes arrive as 1024 and 476; exactly 1024 bytes arrive
		// as 1024 and then 0.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int numBytes;
		do {
			numBytes = this.readInt();
			if(numBytes > CHUNK_SIZE)
				throw new BinaryFormatException("String chunk size is over 1024 bytes");
			byte bytes[] = new byte[numBytes];
			this.readFully(bytes, 0, numBytes);
			baos.write(bytes, 0, numBytes);
		} while(numBytes == CHUNK_SIZE);
		return new String(baos.toByteArray(), FORGE_CHARSET_NAME);
	}
	
	public static class BinaryFormatException extends IOException {
		private static final long serialVersionUID = -2823005057822078437L;
		
		public BinaryFormatException(String message) {
			super(message);
		}
	}
}
