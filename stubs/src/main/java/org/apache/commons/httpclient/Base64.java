/*
 * Stand-in for commons-httpclient (no served version has the members the WebDAV plugins call):
 * base64 decoding, handed on to the JDK.
 */
package org.apache.commons.httpclient;

public class Base64 {

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
