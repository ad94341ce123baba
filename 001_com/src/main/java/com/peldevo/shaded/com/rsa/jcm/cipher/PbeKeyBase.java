package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A password key derivation that PBE ciphers, PBE MACs and password KDFs are built on.
 */
public abstract class PbeKeyBase extends KeyDerivation {
}
