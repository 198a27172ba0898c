package com.midadex.edf.util;

import java.io.File;
import java.nio.file.Files;

public class FileUtils {
	
	/**
	 * Continues after a child fails, so every deletable entry is still removed. A symbolic link is
	 * deleted itself, not what it points to.
	 */
	public static boolean deleteRecursively(File targetFilePath) {
		boolean result = true;
		if (targetFilePath.isDirectory() && !Files.isSymbolicLink(targetFilePath.toPath())) {
			for (File f : targetFilePath.listFiles()) {
				result &= deleteRecursively(f);
			}
		}
		// The directory itself is deleted last, once its children are gone.
		result &= targetFilePath.delete();

		return result;
	}
}
