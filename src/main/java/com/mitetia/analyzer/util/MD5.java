/*
 * Hashes bytes or a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.mitetia.analyzer.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String md5(byte[] source) throws NoSuchAlgorithmException {
		String result;

		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(source);

		byte[] temp = messageDigest.digest();

		StringBuffer buffer = new StringBuffer();

		for (byte item : temp) {
			// Masking turns a negative byte such as -1 into 255 ("ff"); values below 0x10 get a
			// leading zero, which toHexString omits.
			if ((item & 0x000000FF) < 0x10)
				buffer.append('0');
			buffer.append(Integer.toHexString(item & 0x000000FF));
		}

		result = buffer.toString();

		return result;
	}

	public static String md5(String source) throws NoSuchAlgorithmException {
		// Uses the platform default charset.
		return md5(source.getBytes());
	}

}
