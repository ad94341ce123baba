/*
 * Stores a number as a private copy of its byte string and derives its bit length, equality and
 * hash from those bytes. Clearing zeroes the copy and falls back to a shared one-byte zero array.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * A class implementing the BigNum interface whose value is retrieved
 * from a sequence of bytes, one byte per digit.
 */
public class OctetBigNum implements BigNum, JCMCloneable, SensitiveData {

    /**
     * Shared default value. clone and clearSensitiveData compare against it by reference, so it is
     * never copied or zeroed.
     */
    static final byte[] EMPTY_OCTETS = new byte[] {
        0 };

    private byte[] octets = EMPTY_OCTETS;

    public OctetBigNum() {
    }

    public OctetBigNum(byte[] value) {
        if (value == null) {
            throw new InvalidParameterException();
        }
        octets = value.clone();
    }

    public byte[] toOctetString() {
        return octets.clone();
    }

    public int getBitLength() {
        int len = octets.length * 8;
        // Each leading zero byte removes eight bits. Bits are then dropped from the first nonzero
        // byte until one under the sign-extended mask is set. For {0x00, 0x05} the length goes 16,
        // 8, then down to 3.
        int i = 0;
        for (; i < octets.length; i++) {
            if (octets[i] != 0) {
                byte mask = (byte) (128);
                while ((octets[i] & mask) == 0) {
                    len--;
                    mask = (byte) (mask >> 1);
                }
                break;
            } else {
                len -= 8;
            }
        }
        // An all-zero value, including the default, reports one bit.
        if (len == 0)
            len = 1;
        return len;
    }

    public Object clone() {
        try {
            OctetBigNum clone = (OctetBigNum) super.clone();
            if (octets != EMPTY_OCTETS) {
                clone.octets = octets.clone();
            }
            return clone;
        } catch (CloneNotSupportedException ex) {
            // Shouldn't happen.
            throw new Error(ex);
        }
    }

    public int hashCode() {
        return Arrays.hashCode(octets);
    }

    public boolean equals(Object obj) {
        if (obj instanceof BigNum) {
            BigNum other = (BigNum) obj;
            // Leading zero bytes count, so {0x00, 0x01} and {0x01} are not equal.
            return Arrays.equals(this.octets, other.toOctetString());
        }
        return false;
    }

    public void clearSensitiveData() {
        if (octets != EMPTY_OCTETS) {
            Arrays.fill(octets, (byte) 0);
            octets = EMPTY_OCTETS;
        }
    }
}
