package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The crypto module as key objects hold it. The module itself is {@link KeyData}.
 */
public abstract class CryptoContext extends kb {
}
