/*
 * Checks that both CRYPTO_J_VERSION constants and CryptoJVersion's version string report 6.2, and
 * that the build date read from the crypto module matches, with classes loaded from a directory
 * rather than a jar.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The version the mains print and CryptoJVersion are the
 * library's (the crypto module's VersionInfo), here from the classes directory, outside a jar.
 */
class CryptoJVersionTest {

    @Test
    void versionIsTheLibrarysOutsideAJar() {
        assertEquals("6.2", CryptoJ.CRYPTO_J_VERSION);
        assertEquals("6.2", com.peldevo.shaded.com.rsa.jsafe.crypto.CryptoJ.CRYPTO_J_VERSION);
        assertEquals("6.2", CryptoJVersion.getVersionString());
        assertEquals("20150317", com.peldevo.shaded.com.rsa.jsafe.crypto.CryptoJVersion.getBuildDate());
    }
}
