/*
 * DES-encrypts strings with a fixed key and Base64-encodes the output, and decodes and decrypts in
 * the other direction. Each public method catches failures and returns null instead of throwing.
 */
package com.mitetia.analyzer.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class XmlMessageEncrypt {

	private final static String DES_KEY = "CHANGEME";

	/**
	 * Returns null for null or empty data and for any exception; DESKeySpec reads the first 8
	 * bytes of the key.
	 */
	private static byte[] encryptOrDecrypt(boolean isEncrypt, String key, byte[] data) {
		byte[] b = null;
		if (null != data && data.length > 0) {
			try {
				// DES算法要求有一个可信任的随机数源
				SecureRandom sr = new SecureRandom();
				// 从原始密匙数据创建DESKeySpec对象
				DESKeySpec dks = new DESKeySpec(key.getBytes());
				// 创建一个密匙工厂，然后用它把DESKeySpec转换成
				// 一个SecretKey对象
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey sk = keyFactory.generateSecret(dks);
				// Cipher对象实际完成加密操作
				Cipher cipher = null;
				// Plain "DES" uses the provider's default mode and padding.
				if (isEncrypt) {
					cipher = Cipher.getInstance("DES");
					// 用密匙初始化Cipher对象
					cipher.init(Cipher.ENCRYPT_MODE, sk, sr);
				} else {
					// With NoPadding, decryption needs input whose length is a multiple of 8
					// bytes, otherwise doFinal throws and null comes back.
					cipher = Cipher.getInstance("DES/ECB/NoPadding");
					cipher.init(Cipher.DECRYPT_MODE, sk, sr);
				}
				b = cipher.doFinal(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return b;
	}

	/**
	 * 用des算法进行加密加密，并用base64进行编码
	 */
	public static String encryptDesAndBase64(String xml) {
		String source = null;
		try {
			// The XML is encoded as GBK before encryption.
			source = Base64.encodeToString(encryptOrDecrypt(true, DES_KEY, xml.getBytes("GBK")), Base64.DEFAULT);
		} catch (Exception ex) {

		}
		return source;
	}

	public static String beforeInvoke(String xml) {
		// Passes the string through unchanged.
		return xml;
	}

	/**
	 * 用zip进行压缩后，用des算法进行加密加密，并用base64进行编码
	 */
	public static String afterInvoke(String xml) {
		String source = null;
		// 用zip进行压缩
		try {
			// Bytes of the compressed string use the platform default charset.
			source = Base64.encodeToString(encryptOrDecrypt(true, DES_KEY, ZIPUtil.compress(xml, true).getBytes()),
					Base64.DEFAULT);
		} catch (Exception e) {
		}

		return source;
	};

	/**
	 * 从base64从进行解码，并用des算法进行解密
	 */
	public static String decrypt(String xml) {
		String source = null;
		try {
			// Decrypted bytes become a String in the platform default charset.
			source = new String(encryptOrDecrypt(false, DES_KEY, Base64.decode(xml,Base64.DEFAULT)));
		} catch (Exception e) {
		}
		return source;
	}
}
