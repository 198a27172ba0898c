package com.midadex.edf.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * A Stream implementation for reading data previously written via a {@link GZIPMultiFileOutputStream}.
 * 
 */
public class GZIPMultiFileInputStream extends FilterInputStream {

	/**
	 * Enumerator implementation to wrap up the lists of files and handle details of buffering and gzipping.
	 * 
	 */
	static class IndexEnumerator implements Enumeration<InputStream> {

		File dir;
		Enumeration<String> innards;

		/**
		 * Reads the whole index up front, one file name per line. Names are resolved against the
		 * directory holding the index.
		 */
		IndexEnumerator(File indexFile) throws IOException {
			dir = indexFile.getParentFile();
			BufferedReader in = new BufferedReader(new FileReader(indexFile));
			Vector<String> idx = new Vector<String>();
			String s;
			try {
				while ((s = in.readLine()) != null) {
					idx.add(s);
				}
			} finally {
				in.close();
			}
			innards = idx.elements();
		}

		public boolean hasMoreElements() {
			return innards.hasMoreElements();
		}

		/**
		 * Each file is opened only when the sequence reaches it. Enumeration cannot throw
		 * IOException, so it is wrapped in RuntimeException.
		 */
		public InputStream nextElement() {
			try {
				String file = innards.nextElement();
				InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(new File(dir, file))));
				return in;
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}

	}

	/**
	 * Create stream instance to read data. This will open the
	 * stream on the specified directory location that contains a set of files
	 * and an index listing them in order.
	 * 
	 * @param f Directory containing the index file.
	 */
	public GZIPMultiFileInputStream(File f) throws IOException {
		// The files are read back in index order as one continuous stream.
		super(new SequenceInputStream(new IndexEnumerator(new File(f,"index.txt"))));
	}
}
