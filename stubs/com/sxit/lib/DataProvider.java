package com.sxit.lib;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native cipher library com_sxit_lib_DataProvider that SocketSession loads; the
 * stand-in IM server (stubs/stubserver) uses it too. AES-128/CBC with a random IV before each
 * ciphertext. The login frames (101/102) are keyed by the two numbers of frame 99 and carry them
 * in front ([8 r1][8 r2][IV][data]), so either side can decrypt them; the session key for
 * AesEncrypt/AesDecrypt (frames 103) comes from the same numbers once a login frame has been
 * encrypted or decrypted.
 */
public class DataProvider {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecretKeySpec sessionKey;

	public void EncryptLoginData(byte[] in, int inLen, byte[] out, int[] outLen, long r1, long r2) {
		sessionKey = key("session", r1, r2);
		ByteBuffer head = ByteBuffer.allocate(16).putLong(r1).putLong(r2);
		System.arraycopy(head.array(), 0, out, 0, 16);
		outLen[0] = 16 + encrypt(key("login", r1, r2), in, inLen, out, 16);
	}

	public void DecryptLoginData(byte[] in, int inLen, byte[] out, int[] outLen) {
		ByteBuffer head = ByteBuffer.wrap(in, 0, 16);
		long r1 = head.getLong();
		long r2 = head.getLong();
		sessionKey = key("session", r1, r2);
		outLen[0] = decrypt(key("login", r1, r2), in, 16, inLen - 16, out);
	}

	public void AesEncrypt(byte[] in, int inLen, byte[] out, int[] outLen) {
		outLen[0] = encrypt(sessionKey, in, inLen, out, 0);
	}

	public void AesDecrypt(byte[] in, int inLen, byte[] out, int[] outLen) {
		outLen[0] = decrypt(sessionKey, in, 0, inLen, out);
	}

	private static SecretKeySpec key(String use, long r1, long r2) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((use + ":" + r1 + ":" + r2).getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(digest, 0, 16, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int encrypt(SecretKeySpec key, byte[] in, int inLen, byte[] out, int outOff) {
		if (key == null) {
			throw new IllegalStateException("no session key before the login frame");
		}
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			System.arraycopy(iv, 0, out, outOff, 16);
			return 16 + cipher.doFinal(in, 0, inLen, out, outOff + 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns the plain length, 0 when the data does not decrypt under the key. */
	private static int decrypt(SecretKeySpec key, byte[] in, int off, int len, byte[] out) {
		if (key == null || len < 32) {
			return 0;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, off, 16));
			byte[] plain = cipher.doFinal(in, off + 16, len - 16);
			System.arraycopy(plain, 0, out, 0, plain.length);
			return plain.length;
		} catch (GeneralSecurityException e) {
			return 0;
		}
	}
}
