/*
 * Builds a request signature from a parameter map and random alphanumeric strings.
 */
package com.talratix.bus.utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

public class EncodeUtil {

	/**
	 * 参数名按字母排序（不区分大小写）拼接后取大写MD5作为签名
	 */
	public static String generateSign(Map<String, String> data) {
		// An empty map gives null rather than the hash of an empty string.
		if (data.isEmpty())
			return null;
		List<String> keys = new ArrayList<>(data.keySet());
		// {b=2, A=1} is joined as "A=1&b=2" before hashing. A null value is appended as "null".
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append("=").append(data.get(key));
			if (keys.indexOf(key) < keys.size() - 1)
				sb.append("&");
		}
		return EncryptUtils.encryptMD5ToString(sb.toString()).toUpperCase();
	}

	public static String getRandomString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// Each character is drawn uniformly from the 62 letters and digits above.
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(str.length());
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
}
