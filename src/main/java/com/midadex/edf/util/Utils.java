package com.midadex.edf.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class Utils {

  /**
   * Utility method for submitting an external process (typically a shell
   * script) for execution and capturing the output.
   * 
   * @param args
   *            ArrayList<String> containing the full command and its
   *            arguments
   * @param envArray
   *            String[] of alternating environment variable names and
   *            values to set for the process. May be null.
   * @throws IOException
   * @throws InterruptedException
   * @throws Exception
   */
  public static void runProcess(ArrayList<String> args, String[] envArray) throws IOException, InterruptedException,
      Exception {
    ProcessBuilder pb = new ProcessBuilder(args.toArray(new String[args.size()]));

    if (envArray != null) {
      Map<String, String> env = pb.environment();
      int idx = 0;
      // Reads name/value pairs two at a time. An odd trailing name is ignored, and a repeated name
      // takes its last value.
      while (idx + 1 < envArray.length) {
        env.put(envArray[idx], envArray[idx + 1]);
        idx += 2;
      }
    }

    // Merges stderr into stdout, so the failure message read below contains both.
    pb.redirectErrorStream(true);
    Process p = pb.start();

    // The output is read before waiting, so a child that fills the pipe does not block.
    byte[] output = p.getInputStream().readAllBytes();
    p.waitFor();
    p.getInputStream().close();
    p.getOutputStream().close();

    if (p.exitValue() != 0) {
      InputStream is = new ByteArrayInputStream(output);
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      String message = "";
      while ((line = br.readLine()) != null) {
        // Lines are joined with no separator between them.
        message = message.concat(line);
      }
      pb.redirectErrorStream(false);
      p.destroy();
      throw new Exception(message);
    }
  }

  /**
   * Increment a count stored in a map, starting it at 0 (zero) if it
   * doesn't exist.
   * 
   * @param m
   * @param key
   * @param increment
   * @return the new value of the incremented counter (as a convenience)
   */
  public static <K> int incrMapVal(Map<K, Integer> m, K key, int increment) {
    int count = 0;
    // Example: an absent key with increment 3 stores 3, and a second call stores 6.
    if (m.containsKey(key)) {
      count = m.get(key);
    }
    count += increment;
    m.put(key, count);

    return count;
  }
  
  /**
   * True when both are null, or when one.equals(two).
   */
  public static boolean nullSafeEquals(Object one, Object two) {
	  if (one == null) {
		  if (two != null)
			  return false;
	  } else if (! one.equals(two)) {
		  return false;
	  }
	  return true;
  }

}
