/*
 * Wraps javax.crypto DES in ECB mode with PKCS5 padding, keyed by the key string's UTF-8 bytes.
 * DESKeySpec uses the first eight of them and throws InvalidKeyException on fewer.
 */
package com.syrorel.usleepcloud;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-byte key; cipher text travels as Base64.
 */
public class DesUtils1 {

	public static String encode(String key, String plain) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decode(String key, String cipherText) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(cipherText, Base64.DEFAULT));
		return new String(out, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
