package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates unique 12-byte GCM IVs from a fixed 4-byte prefix followed by an incrementing counter.
 */
final class GcmIvGenerator
{
    // Starts from the current time shifted left by 22 bits.
    static final AtomicLong counter = new AtomicLong(System.currentTimeMillis() << 22);

    /**
     * The prefix comes from the class hash code, so it stays fixed while the class is loaded.
     */
    private static final byte[] classHashPrefix = ByteBuffer.allocate(4).putInt(GcmIvGenerator.class.hashCode()).array();

    static byte[] nextIv() {
        long last;
        long next;
        // The compare-and-set loop gives each concurrent caller a distinct counter value. A
        // counter that wraps to zero fails rather than repeating.
        do {
            last = counter.get();
            next = last + 1;
            if (next == 0) throw new SecurityException("Invalid module state.");
        } while (!counter.compareAndSet(last, next));
        // 4 prefix bytes plus an 8-byte big-endian counter make 12 bytes.
        return ByteBuffer.allocate(12).put(classHashPrefix).putLong(next).array();
    }

}
