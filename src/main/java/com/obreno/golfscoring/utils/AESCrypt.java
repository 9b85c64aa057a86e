/*
 * Encrypts strings to Base64 text and decrypts that text back, using AES with one cipher and one
 * key that are built once from the password's bytes.
 */
package com.obreno.golfscoring.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

	private final Cipher cipher;
	private final SecretKeySpec key;

	public AESCrypt(String password) throws Exception {
		cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		// The password's bytes are used directly as the key, so each init call below accepts it
		// only if their count is 16, 24 or 32.
		key = new SecretKeySpec(password.getBytes(), "AES/ECB/ZeroBytePadding");
	}

	public String encrypt(String plainText) throws Exception {
		// The shared cipher is re-initialised on every call, so encrypt and decrypt can be called
		// in any order on one instance.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
		return new String(Base64.encode(encryptedBytes, Base64.DEFAULT), "UTF-8");
	}

	public String decrypt(String cryptedText) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] bytes = Base64.decode(cryptedText, Base64.DEFAULT);
		byte[] decrypted = cipher.doFinal(bytes);
		return new String(decrypted, "UTF-8");
	}
}
