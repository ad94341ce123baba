/*
 * Holds charset name constants and a byte-trimming helper for its subclasses.
 */
package com.adobe.pdfjt.core.util;

public class UTFSupport {
    public static final String UTF16 = "UTF-16";
    public static final String UTF8 = "UTF-8";

    /**
     * Returns the input unchanged when it has no trailing zeros and a shorter copy otherwise; an
     * array of zeros becomes empty.
     */
    protected static byte[] trimTrailingZeros(byte[] ret, boolean addIdentifier) {
        int idx = ret.length;
        while (idx > 0 && ret[idx - 1] == 0) {
            idx--;
        }
        if (ret.length == idx) {
            return ret;
        }
        byte[] tempArr = new byte[idx];
        System.arraycopy(ret, 0, tempArr, 0, idx);
        return tempArr;
    }
}
