/*
 * Static search helpers: a linear membership test over ASName arrays and Knuth-Morris-Pratt byte
 * search. ComputeKMPNextArray builds the table for a pattern once, and either KMPFindFirst
 * overload then uses that table with the same pattern.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;

public final class Utility {
    private Utility() {
    }

    /**
     * Linear scan with equals; an empty array returns false.
     */
    public static boolean nameInArray(ASName name, ASName[] nameArray) {
        int i = 0;
        while (i < nameArray.length) {
            if (name.equals(nameArray[i++])) {
                return true;
            }
        }
        return false;
    }

    /**
     * W must be non-empty because T[0] is set unconditionally. When the next byte repeats the one
     * at the fallback position, the entry inherits T[j] so that a comparison sure to fail is
     * skipped; for example, "AAB" yields {-1, -1, 1}.
     */
    public static int[] ComputeKMPNextArray(byte[] W) {
        int[] T = new int[W.length];
        for (int fillIdx = 0; fillIdx < W.length; fillIdx++) {
            T[fillIdx] = -2;
        }
        int j = -1;
        int i = 0;
        T[0] = -1;
        while (i < W.length) {
            if (j == -1 || W[j] == W[i]) {
                i++;
                j++;
                if (i < W.length) {
                    if (W[j] == W[i]) {
                        T[i] = T[j];
                    } else {
                        T[i] = j;
                    }
                }
            } else {
                j = T[j];
            }
        }
        return T;
    }

    /**
     * Returns the start index of the first match, or -1 if there is none; a j of -1 means restart
     * at the next byte. W "AB" in S "CAB" returns 1.
     */
    public static int KMPFindFirst(byte[] W, int[] T, byte[] S) {
        int j = 0;
        int i = 0;
        while (i < S.length) {
            if (j != -1 && W[j] != S[i]) {
                j = T[j];
            } else {
                j++;
                if (j != W.length) {
                    i++;
                } else {
                    return i + 1 - W.length;
                }
            }
        }
        return -1;
    }

    /**
     * Reads one byte ahead and retries that byte on a mismatch without reading again; reaching eof
     * before a full match returns -1.
     */
    public static long KMPFindFirst(byte[] W, int[] T, InputByteStream s) throws IOException {
        int j = 0;
        byte b = (byte) s.read();
        while (true) {
            if (j != -1 && W[j] != b) {
                j = T[j];
            } else {
                j++;
                if (j != W.length) {
                    if (s.eof()) {
                        return -1L;
                    }
                    b = (byte) s.read();
                } else {
                    return s.getPosition() - W.length;
                }
            }
        }
    }
}
