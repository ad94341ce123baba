/*
 * Hands out bytes from 20-byte blocks fetched from an EntropySource, passing each newly fetched
 * block and the one before it to SelfTestHooks.checkBytes. nextBytes drains the current block and
 * refills only while more bytes are still wanted. The first refill fetches twice, so a real
 * previous block always exists for the comparison.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

final class EntropyPool {
    private static final int SEED_LENGTH = 20;
    private byte[] pool;
    private byte[] previousPool;
    private int position;

    public EntropyPool() {
        this.pool = new byte[SEED_LENGTH];

        // position equal to the length marks the pool as empty, so the zero-filled initial array
        // is never handed out.
        this.position = SEED_LENGTH;
    }

    public synchronized void nextBytes(EntropySource source, byte[] out,
            int offset,
            int length) {
        while (length > 0) {
            int copied = copyFromPool(out, offset, length);
            offset += copied;
            length -= copied;

            // A request that exactly drains the block does not refill; the fetch waits until the
            // next call.
            if (length > 0) {
                refill(source);
            }
        }
    }

    private int copyFromPool(byte[] out, int offset, int length) {
        int available = this.pool.length - this.position;

        if (available > length) {
            available = length;
        }

        if (available > 0) {
            System.arraycopy(this.pool, this.position, out, offset, available);
            this.position += available;

            return available;
        }

        return 0;
    }

    private void refill(EntropySource source) {
        // On the first refill one extra block is fetched; it serves only as the comparison
        // reference and none of its bytes are returned.
        if (this.previousPool == null) {
            advancePool(source);
        }
        advancePool(source);

        // Check the fresh block against the previous one
        SelfTestHooks.checkBytes(this.previousPool, 0, this.pool, 0, SEED_LENGTH);
    }

    private void advancePool(EntropySource source) {
        rotatePool(source);
    }

    private void rotatePool(EntropySource source) {
        this.previousPool = this.pool;
        this.pool = source.generateSeed(SEED_LENGTH);
        this.position = 0;
    }
}
