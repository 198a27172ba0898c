package com.midadex.edf.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

/**
 * This is an output stream for storing large amounts of data in a set of gzip
 * compressed files.
 * 
 */
public class GZIPMultiFileOutputStream extends OutputStream {

    /**
     * Maximum gzip stream size. We subtract the value of
     * the GZIP_STREAM_OVERHEAD since the max gzip stream size includes the
     * size of the gzip header and trailer in the overall size calculation.
     * 
     * Supports writing a maximum of 2GB of data into a single compressed output file.
     * 
     */
    public final static int MAX_GZIP_STREAM_SIZE = Integer.MAX_VALUE - 18;

    /**
     * Min allowed stream size - one byte - should ensure one file compressed
     * per byte written or one byte per file compressed.
     * 
     */
    public final static int MIN_GZIP_STREAM_SIZE = 1;

    /**
     * 18 = 10 byte header plus the 8 byte trailer
     * 
     */
    public final static int GZIP_STREAM_OVERHEAD = 18; 

    /**
     * Uncompressed bytes still allowed in the current file. 0 means the next write opens a new
     * file.
     */
    private int bytesLeft = 0;

    private int maxSize = 0;

    private int fileCount = 0;

    private File dir = null;

    private OutputStream out = null;

    private PrintWriter idx = null;

    static final String INDEX_FILE_NAME = "index.txt";

    /**
     * Constructor for this class sets max stream size to default value of MAX_GZIP_STREAM_SIZE.
     * 
     * @param dest a File indicating the desired directory location to save into.
     * @throws IOException if writing data into the new file fails for any reason.
     */
    public GZIPMultiFileOutputStream(File dest) throws IOException {
	this(dest,MAX_GZIP_STREAM_SIZE);
    }

    /**
     * Constructor for this class.
     * 
     * @param dest a File indicating the desired directory location to save into.
     * @param maxSize The maximum number of bytes to write to a file.
     * @throws IllegalArgumentException if dest exists but is not a directory and cannot be deleted,
     * if dest is a non-empty directory, or if maxSize is out of range
     * @throws IOException if writing data into the new file fails for any reason
     */
    public GZIPMultiFileOutputStream(File dest,int maxSize) throws IOException {
	if (!dest.isDirectory()) {
	    if (dest.exists() && !dest.delete()) 
		throw new IllegalArgumentException(dest.getAbsolutePath() + " exists, " +
			"is not a directory, and cannot be deleted.");
	    dest.mkdir();
	}
	else {
	    if (dest.listFiles().length != 0)
		throw new IllegalArgumentException(dest.getAbsolutePath() + " is a directory " +
			"and is not empty.");
	}
	dir = dest;     
	if (maxSize < MIN_GZIP_STREAM_SIZE || maxSize > MAX_GZIP_STREAM_SIZE)
	    throw new IllegalArgumentException("maxSize must be in the range "
		    + MIN_GZIP_STREAM_SIZE + ".." + MAX_GZIP_STREAM_SIZE);
	this.maxSize = maxSize;
	// Opens 0.gz and creates index.txt at once, so a stream with no writes still leaves one empty
	// gzip file listed in the index.
	openNextFile();
    }

    /**
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
	// Closing out writes the gzip trailer of the last file.
	try {
	    out.close();
	} finally {
	    idx.close();
	}
	if (idx.checkError())
	    throw new IOException("Could not write " + INDEX_FILE_NAME);
    }

    /**

     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
	out.flush();
	idx.flush();
    }

    /**

     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException {
	write(b, 0, b.length);			
    }

    /**

     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException {
	// A previous write that exactly filled the file leaves bytesLeft at 0. The next file is opened
	// only when more data arrives, so no trailing empty file is created.
	if (bytesLeft == 0) 
	    openNextFile();
	// Example with maxSize 10 and 4 bytes left: a 25-byte write puts 4 bytes in the current file,
	// 10 in each of the next two, and 1 in a fourth, leaving 9.
	while (len > bytesLeft) {
	    out.write(b,off,bytesLeft);
	    off += bytesLeft;
	    len -= bytesLeft;
	    openNextFile();
	}
	out.write(b,off,len);
	bytesLeft -= len;
    }

    /**

     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
	if (bytesLeft == 0) 
	    openNextFile();
	out.write(b);
	bytesLeft--;
    }

    /**
     * Files are named 0.gz, 1.gz and so on. Each name is appended to the index in write order,
     * which is the order the reader follows. bytesLeft counts bytes before compression, so maxSize
     * limits input per file, not compressed size.
     */
    protected void openNextFile() throws IOException {
	
	if (out != null)
	    out.close();
	File nextOutputFile = new File(dir,""+fileCount+".gz");
	
	fileCount++;
	out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(nextOutputFile)));
	if (idx == null)
	    idx = new PrintWriter(new File(dir,INDEX_FILE_NAME));
	idx.println(nextOutputFile.getName());
	bytesLeft = maxSize;
    }

}
