/*
 * Writes ints, longs and doubles to the wrapped stream least significant byte first.
 */
package com.midadex.edf.adapter;

import java.io.IOException;
import java.io.OutputStream;

class LittleEndianBinaryFormatOutputStream extends BinaryFormatOutputStream {

  public LittleEndianBinaryFormatOutputStream(OutputStream out) throws IOException {
    super(out);
  }

  public void write(int n) throws IOException {
    // Shifts by 0, 8, 16 and 24 give four bytes: 0x01020304 goes out as 04 03 02 01.
    for (int i = 0; i < 32; i += 8) {
      out.write((n >>> i) & 0xFF);
    }
  }

  public void write(double d) throws IOException {
    write(Double.doubleToLongBits(d));
  }

  public void write(long l) throws IOException {
    for (int i = 0; i < 64; i += 8) {
      out.write((int) ((l >> i) & 0xFF));
    }
  }

}
