package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * An implementation of an uncompressed ECPoint.
 */
public class ECPointImpl implements ECPoint, JCMCloneable {

    /** Leading byte indicating point at infinity ({@value #INFINITY_TAG}). */
    private static final byte INFINITY_TAG = 0x00;

    /** Leading byte indicating uncompressed point ({@value #UNCOMPRESSED_TAG}). */
    private static final byte UNCOMPRESSED_TAG = 0x04;

    /** A short byte array containing the single INFINITY_TAG byte. */
    private static final byte[] INFINITY_BYTES = new byte[] {
            INFINITY_TAG
    };

    /** The uncompressed encoding of the EC point (if not point at infinity). */
    private byte[] encoded;

    /** The amount of padding applied to the X-coordinate. */
    private int xPadding = 0;

    /** The encoded ordinate length in bytes. */
    final int byteLength;

    /**
     * Create a point from the specified ECPoint encoding.
     * 
     * @param encoded The byte array containing the encoded EC point.
     */
    public ECPointImpl(byte[] encoded) {
        // A tag byte plus two equal-length ordinates is always an odd length; 65 bytes, for
        // example, gives 32-byte ordinates. A lone tag byte also passes.
        if (encoded == null || encoded.length == 0 || encoded.length % 2 != 1) {
            throw new InvalidParameterException("Invalid EC point data.");
        }
        // Infinity or Uncompressed
        switch (encoded[0]) {
        case INFINITY_TAG:
            // Any infinity encoding is collapsed to the shared single-byte form. getX and getY
            // detect it by reference.
            this.encoded = INFINITY_BYTES;
            byteLength = 0;
            break;
        case UNCOMPRESSED_TAG:
            // The caller's array is kept as is, without a copy.
            this.encoded = encoded;
            byteLength = (this.encoded.length - 1) / 2;
            break;
        default:
            throw new InvalidParameterException("Unsupported EC point encoding.");
        }
    }

    /**
     * Create a point from the specified ECPoint field order and ordinates.
     *
     * @param x         The x-ordinate octet string.
     * @param y         The y-ordinate octet string.
     * @param fieldBits The size of the field in bits.
     */
    public ECPointImpl(byte[] x, byte[] y, int fieldBits) {
        if (x == null || x.length == 0) {
            throw new InvalidParameterException("Invalid X ordinate data.");
        }
        if (y == null || y.length == 0) {
            throw new InvalidParameterException("Invalid Y ordinate data.");
        }
        // Rounds bits up to whole bytes. For example, 521 bits gives 66 bytes and a 133-byte
        // encoding.
        byteLength = (fieldBits + 7) / 8;
        if (byteLength >= x.length && byteLength >= y.length) {
            encoded = new byte[1 + byteLength * 2];
            // Recorded so that getX can return X at its original length.
            xPadding = byteLength - x.length;
            encoded[0] = UNCOMPRESSED_TAG;
            copyCoordinate(x, true);
            copyCoordinate(y, false);
        } else {
            throw new InvalidParameterException("Invalid EC field size.");
        }
    }

    public byte[] getX() {
        if (encoded == null || encoded == INFINITY_BYTES) {
            // Either in "clearSensitiveData" state or point at infinity
            return null;
        }
        // X is returned without the leading padding bytes, while getY returns Y padded to
        // byteLength.
        byte[] x = new byte[byteLength - xPadding];
        System.arraycopy(encoded, 1 + xPadding, x, 0, byteLength - xPadding);
        return x;
    }

    public byte[] getY() {
        if (encoded == null || encoded == INFINITY_BYTES) {
            // Either in "clearSensitiveData" state or point at infinity
            return null;
        }
        byte[] y = new byte[byteLength];
        System.arraycopy(encoded, byteLength + 1, y, 0, byteLength);
        return y;
    }

    public byte[] getEncoded() {
        return (encoded != null) ? encoded.clone() : null;
    }

    public void clearSensitiveData() {
        if (encoded != null) {
            Arrays.fill(encoded, (byte) 0);
            encoded = null;
        }
    }

    public Object clone() {
        ECPointImpl dup;
        try {
            dup = (ECPointImpl) super.clone();
            if (encoded != null) {
                dup.encoded = encoded.clone();
            }
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
        return dup;
    }

    private void copyCoordinate(byte[] src, boolean isX) {
        int pos = isX ? 1 : 1 + byteLength;
        // Shorter ordinates are left-padded with zeros so that each one fills exactly byteLength
        // bytes.
        int padding = byteLength - src.length;
        if (padding > 0) {
            Arrays.fill(encoded, pos, pos + padding, (byte) 0);
            pos += padding;
        }
        System.arraycopy(src, 0, encoded, pos, src.length);
    }

}
