package com.twmacinta.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the MD5 class of the fast-md5 library (com.twmacinta:fast-md5), which no registry
 * serves. It offers the members HmacMd5 calls and hands the work on to java.security.MessageDigest.
 */
public class MD5 {
	private MessageDigest digest;

	public MD5() {
		Init();
	}

	/** Starts a new digest. */
	public void Init() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void Update(byte[] bytes) {
		digest.update(bytes);
	}

	/** Adds the text as UTF-8 bytes. */
	public void Update(String s) {
		digest.update(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Finishes the digest and returns its 16 bytes; the digest starts anew. */
	public byte[] Final() {
		return digest.digest();
	}

	/** Finishes the digest and returns it as 32 lower-case hex digits. */
	public String asHex() {
		StringBuilder sb = new StringBuilder(32);
		for (byte b : Final()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
