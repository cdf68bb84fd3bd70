/*
 * Turns a byte array into its lowercase hexadecimal MD5 digest.
 */
package com.fendedex.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getMD5(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives a value from 0 to 255, so every byte prints as two digits and the
				// result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
