package com.nordanix.plugins.glucn.IAP.Alipay;

/**
 * Base64 of keys and signatures (RFC 2045 alphabet). decode skips line breaks and other
 * characters outside the alphabet.
 */
public final class Base64 {

	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}

	public static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(binaryData);
	}
}
