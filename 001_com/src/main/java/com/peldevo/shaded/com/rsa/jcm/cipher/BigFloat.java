/*
 * Adds nothing to MetadataScanHandler except a public no-argument constructor and a serialization
 * version number.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A floating point number of arbitrary size, as the curve generation state holds it; the
 * arithmetic is that of {@link MetadataScanHandler}.
 */
public class BigFloat extends MetadataScanHandler {

    private static final long serialVersionUID = 1L;

    public BigFloat() {
        super();
    }
}
