/*
 * Static helpers that convert between strings and bytes: parsing hex text, testing for plain
 * ASCII, and narrowing chars to bytes.
 */
package com.adobe.pdfjt.core.util;

import java.util.Arrays;

public class StringOps {
    private StringOps() {
    }

    /**
     * Pairs hex digits into bytes and skips any character that Character.digit rejects in either
     * slot, so "4 1" gives 0x41. An odd leftover digit is dropped, and null is returned when no
     * full byte forms, including for an empty string.
     */
    public static byte[] convertFromHex(String s) {
        // Half the length bounds the byte count, since each byte needs two characters.
        byte[] tmp = new byte[s.length() / 2];
        int index = 0;
        int cntHex = 0;
        int highTetrad = -1;
        int lowTetrad = -1;
        boolean hl = true;
        while (cntHex < s.length()) {
            if (hl) {
                char hc = s.charAt(cntHex);
                cntHex++;
                highTetrad = Character.digit(hc, 16);
                if (highTetrad != -1) {
                    hl = false;
                }
            } else {
                char lc = s.charAt(cntHex);
                cntHex++;
                lowTetrad = Character.digit(lc, 16);
                if (lowTetrad != -1) {
                    tmp[index++] = (byte) ((highTetrad << 4) | lowTetrad);
                    hl = true;
                }
            }
        }
        byte[] ret = null;
        if (index > 0) {
            ret = Arrays.copyOf(tmp, index);
        }
        return ret;
    }

    /**
     * Accepts chars 32 to 127 and the control chars that ByteOps.isWhitespace accepts; an empty
     * string counts as ASCII.
     */
    public static boolean isASCII(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 127 || (c < ' ' && !ByteOps.isWhitespace(c))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps only the low 8 bits of each char, so U+0141 becomes 0x41.
     */
    public static byte[] toByteArray(String s) {
        byte[] ba = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            ba[i] = (byte) s.charAt(i);
        }
        return ba;
    }
}
