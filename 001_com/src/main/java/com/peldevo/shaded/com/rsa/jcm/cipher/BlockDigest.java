package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

/**
 * A message digest that reports its block size.
 */
public interface BlockDigest extends MessageDigest {
    /**
     * Returns the block size of the hash.
     *
     * @return The block size
     */
    int getBlockSize();
}
