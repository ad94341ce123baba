package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;

import java.security.spec.AlgorithmParameterSpec;

public class DRBGInstantiationParameterSpec implements AlgorithmParameterSpec {
    
    private final byte[] personalizationString;
    private final String digest;

    /**
     * Constructs a {@link DRBGInstantiationParameterSpec} object.
     * 
     * @param ps
     *            - a non-secret personalization string; <code>null</code> is stored as an empty array.
     * 
     * @param digest the digest to be used, or <code>null</code>.
     */
    public DRBGInstantiationParameterSpec(byte[] ps, String digest) {
        // Null is replaced by an empty array, so the stored field is never null.
        this.personalizationString = ps == null ? new byte[0] : ObjectCopier.copyOf(ps);
        this.digest = digest;
    }

    /**
     * No digest is named, so getDigest returns null.
     */
    public DRBGInstantiationParameterSpec(byte[] ps) {
        this(ps, null);
    }

    /**
     * @return the name of the digest that is to be used, or <code>null</code> if none was given.
     */
    public String getDigest() {
        return digest;
    }

    /**
     * @return a copy of the non-secret personalization string provided.
     */
    public byte[] getPersonalizationString() {
        // The caller receives the result of ObjectCopier, never the field itself.
        return ObjectCopier.copyOf(personalizationString);
    }
}
