package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A message digest of the module; its block size is what HMAC pads the key to.
 */
public interface Digest extends BlockDigest, s {
}
