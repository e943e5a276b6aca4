package com.pelvaren.javaforms.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 in the shape of MiGBase64: encoded text may be split in 76-character
 * lines, and decoding skips line breaks.
 */
public class Base64Mig {

	public static String encodeToString(byte[] data, boolean lineSep) {
		byte[] encoded = lineSep ? Base64.getMimeEncoder().encode(data) : Base64.getEncoder().encode(data);
		return new String(encoded, StandardCharsets.US_ASCII);
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
