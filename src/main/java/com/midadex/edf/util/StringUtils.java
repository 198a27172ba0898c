/*
 * Joins a String array or an ArrayList of strings into one string, with a single space between
 * elements.
 */
package com.midadex.edf.util;

import java.util.ArrayList;

/**
 * Simple class for general string utilities not provided by java.lang.String.
 *
 */
public class StringUtils {
	public static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		String separator = "";

		for (String s : array) {
			sb.append(separator).append(s);
			// The separator becomes a space only after the first element, so there is no leading
			// or trailing space; an empty input gives "".
			separator = " ";
		}

		return sb.toString();
	}
	
	public static String arrayListToString(ArrayList<String> array) {
		StringBuilder sb = new StringBuilder();
		String separator = "";

		for (String s : array) {
			sb.append(separator).append(s);
			separator = " ";
		}

		return sb.toString();
	}
}
