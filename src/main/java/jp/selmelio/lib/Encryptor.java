/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key that
 * getKey derives from any byte source. encrypt and decrypt share only the key; the IV travels
 * inside the output.
 */
package jp.selmelio.lib;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of small values such as saved passwords. The cipher text starts with its random
 * 16-byte IV.
 */
public class Encryptor {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	// 任意長のバイト列から128bitのAESキーを作る
	public static Key getKey(byte[] keySource) {
		try {
			// Keeps the first 16 bytes of the SHA-256 digest as the key. Returns null if the
			// digest or key cannot be made.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keySource);
			return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encrypt(byte[] src, Key key) throws Exception {
		byte[] iv = new byte[16];
		// A fresh IV per call makes equal plain texts encrypt differently.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(src);
		// A 5-byte input pads to one 16-byte block, giving 16 IV bytes plus 16 body bytes, 32 in
		// all.
		byte[] res = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, res, iv.length, body.length);
		return res;
	}

	public static byte[] decrypt(byte[] src, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 bytes are the IV. Input that is shorter, or a wrong key or damaged body,
		// makes the cipher throw.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(src, 0, 16));
		return cipher.doFinal(src, 16, src.length - 16);
	}
}
