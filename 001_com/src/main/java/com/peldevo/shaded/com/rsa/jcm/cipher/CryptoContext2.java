package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The crypto module as ciphers, digests and generators take it. The module itself is
 * {@link KeyData}, which every module reference in this package is.
 */
public abstract class CryptoContext2 extends CryptoContext {
}
