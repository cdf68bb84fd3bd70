/*
 * Hashes a string's UTF-8 bytes with MD5; NoSuchAlgorithmException is passed on to the caller.
 */
package com.valnetec.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求参数的签名（MD5）
 */
public final class ParamsEncoder {

	/**
	 * @return 字符串UTF-8字节的MD5，小写十六进制
	 */
	public static String encode(String value) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff keeps each byte between 0 and 255, giving two digits per byte and 32 hex
			// characters in all.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
