/*
 * Pads and unpads an encryption block in place using the layout 00 02, then non-zero random bytes,
 * then eight 0x03 bytes, then 00, then the data. paddedLength and sizeOf report capacity with the
 * same 12-byte minimum and 11-byte overhead that padBlock enforces. unpadBlock checks that layout
 * and moves the message to the front of the block.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public final class Pkcs1SslPadding implements IESParameters {

    @Override
    public void setAlgorithmParams(AlgorithmParams params) {
    }

    @Override
    public int paddedLength(int unpaddedLength, int outAvailable) {
        // Returns -1 when the block is shorter than 12 bytes or the data leaves less than 11 bytes
        // of overhead. Otherwise it returns the number of padding bytes: 128 bytes available and
        // 20 bytes of data gives 108.
        if (outAvailable < 12 || unpaddedLength > outAvailable - 11) {
            return -1;
        }
        return outAvailable - unpaddedLength;
    }

    @Override
    public int sizeOf(int usableBlockLen) {
        if (usableBlockLen < 12) {
            return 0;
        }
        return usableBlockLen - 11;
    }

    @Override
    public int padBlock(byte buf[], int offset, int size, int maxSize, Object dummy, SecureRandom rng) throws BadPaddingException {
        if (maxSize < 12 || size > maxSize - 11) {
            throw new BadPaddingException(padErrorMessage);
        }
        int padding = maxSize - size;
        if (maxSize + offset > buf.length) {
            throw new BadPaddingException(padErrorMessage);
        }

        // Block layout: 00 02 | random non-zero bytes | eight 0x03 bytes | 00 | data.
        int destIndex = offset + size - 1 + padding;
        for (int index = offset + size - 1; index >= offset; index--) {
            buf[destIndex--] = buf[index];
        }

        // After the copy, destIndex points at offset+padding-1, just before the data, and that
        // byte becomes the zero separator.
        buf[destIndex--] = 0;
        buf[offset]      = 0;
        buf[offset + 1]  = 2;

        byte oneByte[] = new byte[1];
        // Random bytes fill offset+2 to offset+padding-10, which is padding-11 bytes, or 97 bytes
        // for padding 108. Zero draws are rejected so no random byte can be read as the separator.
        for (int index = offset + 2, endIndex = offset + padding - 10; index <= endIndex; index++) {
            do {
                rng.nextBytes(oneByte);
            } while (oneByte[0] == 0);
            buf[index] = oneByte[0];
        }

        // The eight bytes from offset+padding-9 to offset+padding-2 are set to 0x03.
        for (int index = offset + padding - 9; index <= destIndex; index++) {
            buf[index] = 0x3;
        }

        return padding;
    }

    @Override
    public int unpadBlock(byte buf[], int offset, int size, Object dummy) throws BadPaddingException {
        if (buf[offset] != 0 || buf[offset + 1] != 2) {
            throw new BadPaddingException(unpadErrorMessage);
        }

        int index    = offset + 2;
        int maxIndex = offset + size;

        // The first zero byte after the 00 02 header is the separator, and a block with no zero
        // byte there is a format error.
        while (index < maxIndex && buf[index] != 0) {
            index++;
        }

        if (index == maxIndex) {
            throw new BadPaddingException(unpadErrorMessage);
        }
 
        if (index < 10) {
            throw new BadPaddingException(unpadErrorMessage);
        }
 
        // The eight bytes just before the separator must all be 0x03.
        for (int i = index - 8; i < index; i++) {
            if (buf[i] != 0x3) {
                throw new BadPaddingException(unpadErrorMessage);
            }
        }

        // With offset 0, size 128 and the separator at 107, the message is 128 - 107 - 1 = 20
        // bytes long.
        int retval = maxIndex - index - 1;

        // Move the message to the start of the block and zero the rest.
        int srcIndex  = index + 1;
        int destIndex = offset;
        while (srcIndex < maxIndex) {
            buf[destIndex++] = buf[srcIndex++];
        }

        while (destIndex < maxIndex) {
            buf[destIndex++] = 0;
        }

        return retval;
    }

    @Override
    public String getAlg() {
        return "PKCS1BlockSSLPad";
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    private static final String unpadErrorMessage = "Cannot perform unpadding: incorrect format";
    private static final String padErrorMessage   = "Cannot perform padding: not enough space";
}
