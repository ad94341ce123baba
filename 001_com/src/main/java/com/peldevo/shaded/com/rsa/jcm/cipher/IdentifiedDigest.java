/*
 * Adds to Digest one accessor that returns the identifier as a byte.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A digest with an ANSI X9.31 hash identifier, the byte put before the trailer of an X9.31
 * signature block.
 */
public interface IdentifiedDigest extends Digest {

    byte getDigestId();
}
