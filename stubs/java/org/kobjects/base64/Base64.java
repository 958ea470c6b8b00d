// Stand-in for kobjects' Base64 (shipped with ksoap2): encodes bytes as standard Base64 text,
// delegating to java.util.Base64.
package org.kobjects.base64;

/**
 * Base64 encoding.
 */
public class Base64 {

	/**
	 * Standard Base64 alphabet with padding and no line breaks.
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
