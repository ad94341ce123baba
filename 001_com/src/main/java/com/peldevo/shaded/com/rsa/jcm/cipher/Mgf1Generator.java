/*
 * XORs an MGF1 mask over a byte range in place: each mask block is the digest of the key bytes
 * followed by a four-byte counter, and consecutive blocks use increasing counter values. The
 * digest, mask buffer and counter are instance state, which each call clears in its finally block
 * so the next call starts again from counter zero.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

public final class Mgf1Generator implements KeyedDigest {
    private MessageDigest digest;
    private byte[] counter = new byte[4];
    private byte[] maskBuffer;

    public Mgf1Generator(MessageDigest digest) {
        setDigest(digest);
    }

    public void setDigest(MessageDigest digest) {
        this.digest = digest;
        // The mask buffer is resized to the digest output, so switching digests keeps whole-block
        // XORs in bounds.
        this.maskBuffer = new byte[this.digest.getDigestSize()];
    }

    @Override
    public void update(byte[] key, int keyOff, int keyLen, byte[] in, int inOff, int inLen) {
        try {
            int digestSize = this.digest.getDigestSize();
            this.digest.reset();
            // Example: with digest size 20 and inLen 45, this loop masks 40 bytes with counters 0
            // and 1, and the block below masks the last 5 bytes with counter 2.
            while (inLen >= digestSize) {
                this.digest.update(key, keyOff, keyLen);
                this.digest.update(this.counter, 0, this.counter.length);
                this.digest.digest(this.maskBuffer, 0);
                for (int i = 0; i < digestSize; i++) {
                    int i2 = inOff;
                    inOff++;
                    in[i2] = (byte) (in[i2] ^ this.maskBuffer[i]);
                }
                incrementCounter();
                inLen -= digestSize;
            }
            if (inLen > 0) {
                this.digest.update(key, keyOff, keyLen);
                this.digest.update(this.counter, 0, this.counter.length);
                this.digest.digest(this.maskBuffer, 0);
                for (int i3 = 0; i3 < inLen; i3++) {
                    int i4 = inOff;
                    inOff++;
                    in[i4] = (byte) (in[i4] ^ this.maskBuffer[i3]);
                }
            }
        } catch (Exception e) {
            // Any failure, including an index out of range, is rethrown as a CryptoException
            // carrying only the message.
            throw new CryptoException("Digest error: " + e.getMessage());
        } finally {
            // Runs even on failure, wiping the digest state and the mask so the mask does not
            // linger in the buffer.
            SensitiveDataClearer.clear(this.digest);
            SensitiveDataClearer.clearBytes(this.maskBuffer);
            resetCounter();
        }
    }

    private void resetCounter() {
        // Only the last byte of the counter is ever changed, so resetting it returns the counter
        // to zero.
        this.counter[3] = 0;
    }

    private void incrementCounter() {
        byte[] bArr = this.counter;
        bArr[3] = (byte) (bArr[3] + 1);
    }

    @Override
    public String getAlg() {
        return "MGF1/" + this.digest.getAlg();
    }

    @Override
    public MessageDigest getDigest() {
        return this.digest;
    }
}
