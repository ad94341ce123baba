package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

/**
 * The crypto module as the key and algorithm objects of this package hold it. The module itself
 * is {@link com.peldevo.shaded.com.rsa.jcm.cipher.KeyData}.
 */
public abstract class kb implements CryptoModule {
}
