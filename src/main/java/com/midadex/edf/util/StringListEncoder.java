package com.midadex.edf.util;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Provides access to encoding / decoding routines for tabular data. The Stings
 * in each column (or cell) are combined into a single line where each cell is
 * followed by a separator character. Escape, separator and control characters
 * inside a cell are written as a unicode escape sequence.
 * </p>
 * 
 */
public class StringListEncoder {

	/**
	 * Initialising this field loads LoggerX, whose static block reads the logging configuration.
	 */
	static final Logger logger = LoggerX.getLogger();

    public static final char SURROGATE_REPLACE_CHAR = ' ';
    public static final char escape = '\\';
	public static final char colSep = '|';

	static final String escapeStr = Character.toString(escape);
	static final int escapeDigits = 4;
	static final int escapeChars = 1 + 1 + escapeDigits; // length = '\', 'u', + 4 character unicode

	/**
	 * Always six characters: a backslash, 'u' and four upper-case hex digits, e.g. '|' (0x7C)
	 * becomes backslash, u, 0, 0, 7, C.
	 */
	static String escapeChar(char c) {
		return String.format("%su%04X", escapeStr, (int) c);
	}

	static String escapeCol(String col) {
		StringBuilder builder = new StringBuilder();
		char[] chars = col.toCharArray();
		for (char c : chars) {
			// The escape char is escaped so decoding is unambiguous. The separator is escaped so
			// it never ends a cell early. Control chars below 0x20, such as tab and newline, are
			// escaped so a row stays on one line.
			if (c == escape || c == colSep || c < 0x20) {
				builder.append(escapeChar(c));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Converts a collection of columns into a String containing separator
	 * characters. In any columns that natively (unintentionally) contain
	 * separator chars, they will be escaped. Therefore 1 to N mapping between
	 * num_cols and num_escapes.
	 * 
	 * @param cols Collection of arbitrary Strings representing cells in a row.
	 * @return String containing separator chars instead of columns.
	 */
	public static String encode(Iterable<String> cols) {
		// Every cell, including the last, is followed by colSep. An empty list gives an empty
		// string, and an empty cell gives a lone separator.
		StringBuilder tmp = new StringBuilder();
		for (String col : cols) {
			tmp.append(escapeCol(col));
			tmp.append(colSep);
		}
		return tmp.toString();
	}

	static char unescapeChar(String s) {
		// Accepts only the exact six-character form that escapeChar produces.
		if (s.length() == escapeChars && s.charAt(0) == escape && s.charAt(1) == 'u') {
			String numStr = s.substring(2, escapeChars);
			try {
			return Character.toChars(Integer.parseInt(numStr, 16))[0];
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Malformed argument: " + s + " " +
													"does not match " + escape + "u{number}");
			}
		} 
		throw new IllegalArgumentException("Malformed argument: '" + s + "' " +
				"does not match " + escape + "u{number}");
	}

	static String unescapeCol(String col) {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		while (pos < col.length()) {
			// Copies the plain run up to the next backslash, then decodes the six-character escape
			// that starts there.
			int escapePos = col.indexOf(escape, pos);
			int rangeEnd = escapePos == -1 ? col.length() : escapePos;
			out.append(col.substring(pos, rangeEnd)); // protects underflow/index out of bounds
			pos = rangeEnd;
			if (escapePos != -1) {
				int escapeEnd = escapePos + escapeChars;
				// A backslash followed by fewer than five characters is rejected rather than read
				// past the end.
				if (escapeEnd > col.length()) {
					throw new IllegalArgumentException("Malformed column: '" + col + "'" + " Did you get this from encode?");	
				}
				out.append(unescapeChar(col.substring(escapePos, escapeEnd)));
				pos = escapeEnd;
			}
		}
		return out.toString();
	}

	/**
	 * Decodes a concatenated String into a discrete collection of Strings
	 * representing cells.
	 * 
	 * @param s String containing the separator chars and correct # of escape
	 *            chars.
	 * @return Array of Strings representing cells in a row.
	 * @throws IllegalArgumentException Thrown if the last cell is not followed by a separator char
	 *            or an escape sequence is malformed.
	 */
	public static String[] decode(String s) {
		ArrayList<String> out = new ArrayList<String>();
		int colStart = 0;
		// For encode output, separators inside cells are escaped, so the next separator found is
		// the real cell boundary. Text after the last separator throws, and an empty string
		// decodes to an empty array.
		while (colStart < s.length()) {
				int colEnd = s.indexOf(colSep, colStart);
				if (colEnd == -1) {
					throw new IllegalArgumentException("Malformed argument: '" + s + "'"
														+ " Did you get this from encode?");
				}
				out.add(unescapeCol(s.substring(colStart, colEnd)));
				colStart = colEnd + 1;
		}
		return out.toArray(new String[0]);
	}

	/**
	 * Check for presence of surrogate pair characters in a string
	 * @param s
	 * @return true if the string contains a surrogate pair
	 */
	public static boolean hasSurrogatePairs(String s) {
		int l = s.length();
		for (int i = 0; i < l; i++) {
			// Only high surrogates are checked. A lone low surrogate does not count.
			if (Character.isHighSurrogate(s.charAt(i)))
				return true;
		}
		return false;
	}

    /**
     * Replace surrogate pair characters in a name string.
     *
     * A surrogate pair represents a character outside the Basic Multilingual Plane (BMP), and is represented as two
     * 16-bit chars (32 bits total). A Java string is a sequence of 16 bit chars. Valid characters values are from
     * 0x0 to 0xFFFF. Surrogate pair characters are in the range 0xD800-0xDFFF.
     *
     * @param s string to be validated/sanitized
     * @return a string with surrogate pair characters replaced by <code>SURROGATE_REPLACE_CHAR</code>
     */
    public static String replaceSurrogatePairs(String s) {
    	if (! hasSurrogatePairs(s))
    		return s;
    	
        int l = s.length();
        StringBuilder sb=new StringBuilder(l);
        for (int i=0;i<l;i++) {
        	char c = s.charAt(i);
          if (Character.isHighSurrogate(c)) {
            if (logger.isLoggable(Level.INFO)) {
              logger.log(Level.INFO, "Replacing surrogate pair (hex) "+
                 Integer.toHexString(s.charAt(i)) + "-" +
                 ((i<l-1) ? Integer.toHexString(s.charAt(i+1)) : "EOS") +
                 " with: '" + SURROGATE_REPLACE_CHAR +"'");
            }
            sb.append(SURROGATE_REPLACE_CHAR);
            // The pair becomes one replacement char. The following char is skipped without
            // checking that it is a low surrogate.
            i++; // skip the next char
          } else {
            sb.append(c);
          }
        }
        return sb.toString();
    }
}
