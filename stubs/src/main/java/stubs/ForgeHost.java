/*
 * Stand-in for the Forge host program, which can't be had: it does the host's side of the binary
 * protocol of ForgeFormatAdapterHandler and no more. It starts AdapterRunner as a child process,
 * sends the setup, answers record requests from --input files, prints each log line, emit
 * progress and emitted record, and deletes the signal file at the end of the stream (or after
 * --stop-after N records, which asks the adapter to shut down). It exits with the child's code.
 *
 * Usage: java -cp CLASSPATH stubs.ForgeHost [--input NAME=FILE]... [--stop-after N] -- RUNNER-OPTIONS
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import com.midadex.edf.adapter.BinaryFormatInputStream;
import com.midadex.edf.adapter.BinaryFormatOutputStream;
import com.midadex.edf.adapter.BinaryRecordReader;
import com.midadex.edf.adapter.Record;
import com.midadex.edf.util.FileUtils;

public class ForgeHost {

	public static void main(String[] args) throws Exception {
		List<String> names = new ArrayList<String>();
		List<List<Record>> inputs = new ArrayList<List<Record>>();
		long stopAfter = -1;
		int i = 0;
		for (; i < args.length && !args[i].equals("--"); i++) {
			if (args[i].equals("--input")) {
				String[] input = args[++i].split("=", 2);
				names.add(input[0]);
				inputs.add(readRecords(new File(input[1])));
			} else if (args[i].equals("--stop-after")) {
				stopAfter = Long.parseLong(args[++i]);
			} else {
				System.err.println("Usage: ForgeHost [--input NAME=FILE]... [--stop-after N] -- RUNNER-OPTIONS");
				System.exit(2);
			}
		}
		File work = Files.createTempDirectory("forgehost").toFile();
		File signal = new File(work, "signal");
		signal.createNewFile();
		for (String dir : new String[] { "input", "state", "tmp" }) {
			new File(work, dir).mkdir();
		}

		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.midadex.edf.adapter.AdapterRunner"));
		command.addAll(Arrays.asList(args).subList(Math.min(i + 1, args.length), args.length));
		Process child = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		InputStream fromChild = new BufferedInputStream(child.getInputStream());

		if (fromChild.read() == 0) {
			OutputStream raw = new BufferedOutputStream(child.getOutputStream());
			BinaryFormatOutputStream toChild = BinaryFormatOutputStream.get(raw);
			toChild.write(signal.getPath());
			for (String dir : new String[] { "input", "state", "tmp" }) {
				toChild.write(new File(work, dir).getPath());
			}
			toChild.write("ForgeHost");
			toChild.write(names.size());
			for (String name : names) {
				toChild.write(name);
			}
			raw.flush();
			serve(new BinaryFormatInputStream(fromChild), toChild, raw, inputs, signal, stopAfter);
		}
		signal.delete();
		int code = child.waitFor();
		FileUtils.deleteRecursively(work);
		System.exit(code);
	}

	/**
	 * Reads the child's bundles until the end of the stream, answering its record requests.
	 */
	static void serve(BinaryFormatInputStream in, BinaryFormatOutputStream out, OutputStream raw, List<List<Record>> inputs,
			File signal, long stopAfter) throws IOException {
		int[] delivered = new int[inputs.size()];
		Pieces pieces = new Pieces();
		BinaryRecordReader records = null;
		long emitted = 0;
		try {
			while (true) {
				int type = in.readInt();
				for (int logs = in.readInt(); logs > 0; logs--) {
					System.out.println("LOG " + in.readString());
				}
				if (type == 2) {
					System.out.println("PROGRESS " + in.readDouble());
					byte[] piece = new byte[in.readInt()];
					in.readFully(piece, 0, piece.length);
					pieces.add(piece);
					if (records == null && piece.length > 0) {
						records = new BinaryRecordReader(new BinaryFormatInputStream(pieces));
					}
					while (records != null && records.hasNext()) {
						System.out.println("RECORD " + records.next());
						if (++emitted == stopAfter) {
							signal.delete();
						}
					}
				} else if (type == 1) {
					int source = in.readInt();
					List<Record> input = inputs.get(source);
					if (delivered[source] < input.size()) {
						Record record = input.get(delivered[source]++);
						out.write(2);
						out.write(100.0 * delivered[source] / input.size());
						record.serialize(out);
					} else {
						out.write(0);
						out.write(100.0);
					}
					raw.flush();
				} else {
					System.out.println("END");
					return;
				}
			}
		} catch (EOFException e) {
			// The child ended without an end-of-stream bundle, as after a shutdown request.
		}
	}

	static List<Record> readRecords(File file) throws IOException {
		List<Record> records = new ArrayList<Record>();
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			BinaryRecordReader reader = new BinaryRecordReader(new BinaryFormatInputStream(in));
			for (Record record = reader.next(); record != null; record = reader.next()) {
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * The emitted pieces of the record stream, read in order as one stream.
	 */
	static class Pieces extends InputStream {
		private final Deque<ByteArrayInputStream> queue = new ArrayDeque<ByteArrayInputStream>();

		void add(byte[] piece) {
			queue.add(new ByteArrayInputStream(piece));
		}

		@Override
		public int read() {
			while (!queue.isEmpty()) {
				int b = queue.peek().read();
				if (b >= 0) {
					return b;
				}
				queue.poll();
			}
			return -1;
		}

		@Override
		public int available() {
			int available = 0;
			for (ByteArrayInputStream piece : queue) {
				available += piece.available();
			}
			return available;
		}
	}
}
