/*
 * Encrypts and decrypts short texts with AES in CBC mode, using the key and IV bytes given once to
 * the constructor. encrypt pads the UTF-8 bytes with zeros to whole 16-byte blocks and returns raw
 * bytes that callers turn into hex with bytesToHex. decrypt takes such hex back and returns the
 * zero-padded bytes. One Cipher is shared and re-initialised on each call, so every message starts
 * from the same IV.
 */
package com.quameria.lib;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with a 16 character key and IV. The text is padded with zero bytes to whole
 * blocks, so callers trim the decrypted text; on the wire the cipher text is lower-case hex.
 */
public class MCrypt {

	private static final int BLOCK_SIZE = 16;
	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	private Cipher cipher;

	public MCrypt(String secretKey, String iv) {
		// getBytes uses the platform charset; for AES-128 the key must come out as exactly 16
		// bytes, for example 16 ASCII characters, or init throws.
		ivspec = new IvParameterSpec(iv.getBytes());
		keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
		try {
			// NoPadding requires whole blocks: encrypt gets them from padZeros, but decrypt relies
			// on the hex holding a multiple of 16 bytes, or doFinal throws.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");

		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(padZeros(text.getBytes("UTF-8")));
	}

	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");

		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(code));
	}

	/**
	 * The mask turns a signed byte into 0 to 255 before formatting, so -1 becomes "ff" and not a
	 * sign-extended value.
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null)
			return null;

		StringBuilder str = new StringBuilder();
		for (byte b : data) {
			str.append(String.format("%02x", b & 0xff));
		}
		return str.toString();
	}

	private static byte[] hexToBytes(String str) throws Exception {
		str = str.trim();
		if (str.length() % 2 != 0)
			throw new Exception("Odd hex length");

		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			int hi = Character.digit(str.charAt(2 * i), 16);
			int lo = Character.digit(str.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new Exception("Not a hex string");
			// For example "a3" gives 10 << 4 plus 3, which is 163, stored as the byte -93.
			buffer[i] = (byte) ((hi << 4) + lo);
		}
		return buffer;
	}

	private static byte[] padZeros(byte[] source) {
		// Rounds up to the block size: 13 bytes give (13+15)/16*16 = 16, 17 give 32, and 16 stay
		// 16, with no extra block added.
		int size = ((source.length + BLOCK_SIZE - 1) / BLOCK_SIZE) * BLOCK_SIZE;
		byte[] padded = new byte[size];
		System.arraycopy(source, 0, padded, 0, source.length);
		return padded;
	}
}
