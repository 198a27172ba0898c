/*
 * Starts a main class in a separate JVM using the current java binary and class path, then gathers
 * the exit code, stdout and stderr for the test's assertions.
 */
package com.midadex.edf.adapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a child JVM on the test class path, as a user runs it from a shell.
 */
public class Child {
	public final int code;
	public final String out;
	public final String err;

	private Child(int code, String out, String err) {
		this.code = code;
		this.out = out;
		this.err = err;
	}

	public static Child run(File dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		File err = File.createTempFile("child", ".err");
		// Stderr goes to a temporary file, so only stdout has to be drained and a full stderr pipe
		// cannot block the child.
		Process process = new ProcessBuilder(command).directory(dir).redirectError(err).start();
		// Closing stdin gives the child end of input at once.
		process.getOutputStream().close();
		// Stdout is read until the child closes it, before waiting on the child.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A child still running after 60 seconds is treated as hung: it is killed and its stdout
		// so far is reported.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("timed out: " + command + "\n" + out);
		}
		Child child = new Child(process.exitValue(), out,
				new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
		err.delete();
		return child;
	}

	/** Runs AdapterRunner under the ForgeHost stand-in. */
	public static Child host(File dir, String... args) throws Exception {
		return run(dir, "stubs.ForgeHost", args);
	}
}
