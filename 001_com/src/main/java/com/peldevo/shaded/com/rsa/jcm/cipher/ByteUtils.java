/*
 * Static byte-array helpers for comparing, joining, appending, counting and slicing. Each method
 * returns a new array except append, which returns its first argument unchanged when moreData is
 * null.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.util.Arrays;

public class ByteUtils {
    /**
     * Combines every byte difference with OR and never exits early, so for equal lengths the time
     * depends only on length. Two nulls compare equal, and one null compares unequal.
     */
    public static boolean constantTimeEquals(byte[] one,
                                             byte[] two) {
        if (one == null || two == null) {
            return one == null && two == null;
        }
        if (one.length != two.length) {
            return false;
        }

        int diff = 0;
        for (int i = 0; i < one.length; ++i) {
            diff = diff | one[i] ^ two[i];
        }
        return (diff == 0);
    }

    /**
     * Same no-early-exit loop over the given ranges, with offset plus length expected to stay
     * inside both arrays.
     */
    public static boolean constantTimeEqualsRange(byte[] data1,
                                                  int offset1,
                                                  int length1,
                                                  byte[] data2,
                                                  int offset2,
                                                  int length2) {
        if (data1 == null || data2 == null) {
            return (data1 == null && data2 == null);
        }
        if (length1 != length2) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < length1; ++i) {
            diff = diff | data1[offset1 + i] ^ data2[offset2 + i];
        }
        return (diff == 0);
    }

    /**
     * Returns at the first mismatching byte, so its running time varies with the position of that
     * byte.
     */
    public static boolean equalsRange(byte[] one,
                                      int offset1,
                                      int len1,
                                      byte[] two,
                                      int offset2,
                                      int len2) {
        if (one == null || two == null) {
            return one == null && two == null;
        }
        if (len1 != len2) {
            return false;
        }

        for (int i = 0; i < len1; ++i) {
            if (one[offset1 + i] != two[offset2 + i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] concatWithLengths(byte[][] input,
                                           int[] lengths) {
        // Only the first lengths[i] bytes of input[i] are copied; entries with length 0 are
        // skipped, so null entries with length 0 are allowed.
        if (input == null || lengths == null) {
            return null;
        }
        int totalLen = 0;
        for (int i = 0; i < lengths.length; ++i) {
            totalLen += lengths[i];
        }
        byte[] result = new byte[totalLen];
        int offset = 0;
        for (int i = 0; i < input.length; ++i) {
            if (lengths[i] != 0) {
                System.arraycopy(input[i], 0, result, offset, lengths[i]);
                offset += lengths[i];
            }
        }
        return result;
    }

    public static byte[] concat(byte[]... input) {
        if (input == null) {
            return null;
        }
        int[] lengths = new int[input.length];
        for (int i = 0; i < input.length; ++i) {
            // Null entries keep length 0 and are skipped, so concat({1,2}, null, {3}) gives
            // {1,2,3}.
            if (input[i] != null) {
                lengths[i] = input[i].length;
            }
        }
        return concatWithLengths(input, lengths);
    }

    public static byte[] append(byte[] buffer,
                                byte[] moreData,
                                int offset,
                                int len,
                                boolean clear) {
        byte[] result = null;
        // A null moreData returns the buffer reference itself, and a null buffer returns only the
        // requested range of moreData.
        if (moreData == null) {
            return buffer;
        }
        else if (buffer == null) {
            result = Arrays.copyOfRange(moreData, offset, offset + len);
        }
        else {
            result = Arrays.copyOf(buffer, buffer.length + len);
            System.arraycopy(moreData, offset, result, buffer.length, len);
            // When clear is set, the old buffer is wiped after its bytes are copied into the
            // larger result.
            if (clear) {
                SensitiveDataClearer.clearBytes(buffer);
            }
        }
        return result;
    }

    /**
     * Adds one to a big-endian number with carry: {0x00,0xFF} becomes {0x01,0x00}, all 0xFF bytes
     * wrap to all zero, and null or empty gives {0x01}.
     */
    public static byte[] increment(byte[] input) {
        if (input == null || input.length == 0) {
            return new byte[] { 0x01 };
        }
        byte[] result = Arrays.copyOf(input, input.length);
        for (int i = result.length - 1; i >= 0; i--) {
            if (++result[i] != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Right-aligns the first bLength bytes of addend under the first aLength bytes of input and
     * adds them with carry. A carry out of the top byte is dropped. Example: {0x01,0xFF} + {0x01}
     * sets result[1] = 0x00 with carry 1, then result[0] = 0x02.
     */
    public static byte[] addBigEndian(byte[] input,
                                      int aLength,
                                      byte[] addend,
                                      int bLength) {
        byte[] result = new byte[aLength];
        int add = 0;
        int aCursor = aLength - 1;
        int endCursor = bLength - 1;

        while (endCursor >= 0 && aCursor >= 0) {
            add += (input[aCursor] & 0x00ff) + (addend[endCursor--] & 0x00ff);
            result[aCursor--] = (byte) add;
            add >>>= 8;
        }

        while (add > 0 && aCursor >= 0) {
            add += (input[aCursor] & 0x00ff);
            result[aCursor--] = (byte) add;
            add >>>= 8;
        }

        // Copies the high bytes that no carry reached, which is aCursor + 1 of them.
        System.arraycopy(input, 0, result, 0, aCursor + 1);
        return result;
    }

    /**
     * Returns a copy of buffer with only its first min(input.length, buffer.length, length) bytes
     * XORed with input.
     */
    public static byte[] xor(byte[] buffer,
                            byte[] input,
                            int length) {
        int lenB = buffer.length;
        int lenI = input.length;
        byte[] result = new byte[lenB];
        System.arraycopy(buffer, 0, result, 0, lenB);
        for (int i = 0, len = Math.min(lenI, Math.min(lenB, length)); i < len; ++i) {
            result[i] = (byte) (buffer[i] ^ input[i]);
        }

        return result;
    }

    public static byte[] sequence(int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) i;
        }
        return result;
    }

    /**
     * Always appends a full blockLen zero bytes, not just enough to reach a multiple of blockLen.
     */
    public static byte[] pad(byte[] input,
                             int blockLen) {
        byte[] pad = new byte[blockLen];
        return concat(input, pad);
    }
    
    /**
     * Arrays.copyOfRange fills with zeros if len exceeds input.length.
     */
    public static byte[] head(byte[] input, int len) {
        return Arrays.copyOfRange(input, 0, len);
    }

    /**
     * Rounds bits up to whole bytes (12 bits gives 2 bytes) without masking the unused low bits of
     * the last byte.
     */
    public static byte[] truncateBits(byte[] input, int bits) {
        return head(input, (bits + 7) / 8);
    }

    public static byte[] tail(byte[] input, int len) {
        return Arrays.copyOfRange(input, input.length - len, input.length);
    }
}
