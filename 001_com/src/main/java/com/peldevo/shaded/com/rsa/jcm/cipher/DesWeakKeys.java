package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * DES key utility class.
 * 
 * Contains functions and data needed for DES key handling.
 */
public class DesWeakKeys {
	/**
	 * The first array in the resource is the table, read as consecutive 8-byte entries; any
	 * trailing bytes past a multiple of 8 are never compared.
	 */
	private static final byte[] WEAK_KEYS = ResourceArrayLoader.loadByteArrays("DESUtil.bin")[0];

	/**
	 * Determine if the key is one of the keys in the weak key table.
	 * 
	 * Note: It is ASSUMED that the key will be only 8 bytes long in order to
	 * save time. No check is performed on the length of the key parameter.
	 * 
	 * @param key
	 *            An 8 byte key.
	 * @return TRUE if one of the listed weak keys, otherwise FALSE.
	 */
	public static boolean isWeakKey(byte[] key) {
		return matchesWeakKey(key, 0);
	}

	/**
	 * Compares the 8 bytes at the given offset against each 8 byte entry of the table.
	 */
	public static boolean matchesWeakKey(byte[] key, int offset) {
		int i, w;

		for (w = 0; w < (WEAK_KEYS.length / 8); w++) {
			for (i = 0; i < 8; i++) {
				if (key[offset + i] != WEAK_KEYS[i + (w * 8)]) {
					break;
				}
			}
			// i reaches 8 only if no byte differed, because a mismatch breaks out early.
			if (i == 8) {
				return (true);
			}
		}

		return (false);
	}
}
