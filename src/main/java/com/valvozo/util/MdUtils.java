package com.valvozo.util;

import java.security.MessageDigest;

public class MdUtils {
	private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * MD5 of the UTF-8 bytes of s as 32 lowercase hex digits, e.g. md5("") is
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String md5(String s) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte[] digest = digester.digest(s.getBytes("UTF-8"));
			char[] result = new char[digest.length << 1];
			int j = 0;
			for (int i = 0; i < digest.length; i++) {
				result[j++] = HEX[(digest[i] & 0xF0) >>> 4];
				result[j++] = HEX[digest[i] & 0xF];
			}
			return new String(result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
