package com.peldevo.shaded.com.rsa.crypto;

/**
 * The PrivateKey interface is the root interface for all private keys. This
 * interface does not define any methods; it is a tagging interface for all
 * private key types.
 */
public interface PrivateKey extends Key {
}
