/*
 * Keeps one module-wide entropy source and a seeder built over it, all behind static synchronized
 * methods, so a source change and a seed request never interleave. Setting a source, or passing
 * null, replaces the seeder together with a new pool. getEntropySource never returns null, so
 * isEntropySourceSet is the way to tell an application source from the platform fallback.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

/**
 * The module's source of seed material. Until an application sets a source, seeds come from the
 * platform (java.security.SecureRandom). Seeds are drawn through a pool that checks each block
 * against the one before it.
 */
final class EntropyManager {

    /**
     * Reads seed bytes from one SecureRandom instance, which every seeder built over PLATFORM
     * shares.
     */
    private static final EntropySource PLATFORM = new EntropySource() {
        private final java.security.SecureRandom random = new java.security.SecureRandom();

        @Override
        public byte[] generateSeed(int numBytesRequested) {
            return random.generateSeed(numBytesRequested);
        }
    };

    private static EntropySource source;
    private static EntropySource seeder = new SeedSource(PLATFORM, new EntropyPool());

    private EntropyManager() {
    }

    static synchronized void setEntropySource(EntropySource s) {
        source = s;
        seeder = new SeedSource(s == null ? PLATFORM : s, new EntropyPool());
    }

    /**
     * The source the application set, or the platform source when none is set.
     */
    static synchronized EntropySource getEntropySource() {
        return source == null ? PLATFORM : source;
    }

    static synchronized boolean isEntropySourceSet() {
        return source != null;
    }

    /**
     * Goes back to the platform source.
     */
    static synchronized void reset() {
        setEntropySource(null);
    }

    static synchronized byte[] getSeed(int length) {
        return seeder.generateSeed(length);
    }
}
