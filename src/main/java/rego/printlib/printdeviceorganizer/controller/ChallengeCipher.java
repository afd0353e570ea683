/*
 * Encrypts or decrypts exactly one 8-byte block with DES in ECB mode, without padding, under the
 * 8-byte key that the caller fills in.
 */
package rego.printlib.printdeviceorganizer.controller;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 8-byte block cipher of the connect challenge: DES on one block, under key.
 */
final class ChallengeCipher {

	final byte[] key = new byte[8];

	void encrypt(byte[] in, byte[] out) {
		run(Cipher.ENCRYPT_MODE, in, out);
	}

	void decrypt(byte[] in, byte[] out) {
		run(Cipher.DECRYPT_MODE, in, out);
	}

	private void run(int mode, byte[] in, byte[] out) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			// Reads bytes 0 to 7 of in and writes 8 bytes to out starting at 0, so both arrays
			// need at least 8 bytes.
			cipher.doFinal(in, 0, 8, out, 0);
		} catch (GeneralSecurityException e) {
			// Any GeneralSecurityException is rethrown unchecked, so encrypt and decrypt declare
			// none.
			throw new IllegalStateException(e);
		}
	}
}
