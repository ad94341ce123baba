/*
 * Compares an eight-byte DES key against a table of patterns that is read once, when the class
 * loads, from a bundled resource, and reports whether any pattern matches exactly.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.cryptoj.core.ResourceReader;

/**
 * Code to check for weak and semi-weak DES keys.
 */
public class DesPatternChecker {

    private static final byte[] DES_PATTERNS;

    static {
        // 8-byte key patterns, loaded from a bundled resource
        byte[][] encodedBytes = ResourceReader.readResource("DESUtil.bin");
        DES_PATTERNS = encodedBytes[0];
    }

    public static boolean isWeakDesKey(byte[] key) {
        return isWeakOrSemiWeakDesKey(key, 0);
    }

    public static boolean isWeakOrSemiWeakDesKey(byte[] key, int offset) {
        // The table is scanned in eight-byte records, and trailing bytes past a multiple of eight
        // are ignored. The key must hold at least offset plus eight bytes, or indexing throws.
        for (int i = 0; i < DES_PATTERNS.length / 8; i++) {
            boolean match = true;

            for (int j = 0; j < 8; j++) {
                if (key[offset + j] != DES_PATTERNS[i * 8 + j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return true;
            }
        }
        return false;
    }
}
