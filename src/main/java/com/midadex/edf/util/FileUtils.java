package com.midadex.edf.util;

import java.io.File;

public class FileUtils {
	
	/**
	 * Continues after a child fails, so every deletable entry is still removed.
	 */
	public static boolean deleteRecursively(File targetFilePath) {
		boolean result = true;
		if (targetFilePath.isDirectory()) {
			for (File f : targetFilePath.listFiles()) {
				result &= deleteRecursively(f);
			}
		}
		// The directory itself is deleted last, once its children are gone.
		result &= targetFilePath.delete();

		return result;
	}
}
