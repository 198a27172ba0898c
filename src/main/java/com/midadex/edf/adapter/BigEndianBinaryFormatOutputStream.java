package com.midadex.edf.adapter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ints and longs most significant byte first; BinaryFormatOutputStream.get picks this class
 * on big-endian hosts.
 */
class BigEndianBinaryFormatOutputStream extends BinaryFormatOutputStream
{
	public BigEndianBinaryFormatOutputStream( OutputStream out ) throws IOException {
		super( out );
	}

	@Override
	public void write( int n ) throws IOException {
		// For example, 0x01020304 is written as bytes 01 02 03 04.
		for (int i = 24; i >= 0; i -= 8)
			out.write( (n >>> i ) & 0xFF );
	}

	@Override
	public void write( double d ) throws IOException {
		// The double's raw IEEE bits are written through the 8-byte long writer.
		this.write(Double.doubleToLongBits(d));
	}

	/**
	 * Writes a long, big-endian style, to the output stream.
	 * 
	 * @param l The long to write.
	 * @throws IOException
	 */
	public void write( long l ) throws IOException {
		for (int i = 56; i >= 0; i -= 8)
			out.write((int) (l >> i) & 0xFF);
	}
	
}
