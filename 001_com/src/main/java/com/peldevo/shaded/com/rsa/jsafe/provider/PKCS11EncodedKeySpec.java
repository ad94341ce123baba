package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.KeySpec;

/**
 * This class represents a container for a token encoded key.
 */

public final class PKCS11EncodedKeySpec implements KeySpec {

    /**
     * Null means no key. An empty input is also stored as null, so getEncoded never returns an
     * empty array.
     */
    private byte[] encoded;

    /**
     * Constructs a <code>PKCS11EncodedKeySpec</code> object with the
     * specified bytes of the underlying token encoded key.
     *
     * @param encoded bytes containing the underlying token encoded key.
     * A <code>null</code> or empty array is stored as <code>null</code>.
     */
    public PKCS11EncodedKeySpec (byte[] encoded) {
        setEncoded(encoded);
    }

    /**
     * Returns the underlying token encoded key (the <code>encoded</code>
     * argument passed to the <code>PKCS11EncodedKeySpec</code> constructor).
     * <p>
     * Returns a copy of the underlying token encoded key. A possible
     * subsequent modification of the returned byte array does not affect
     * the array contents stored within this token encoded key spec.
     *
     * @return the encoded token encoded key, or <code>null</code> if none.
     */
    public byte[] getEncoded () {
        if (encoded == null)
            return null;
        else
            return (byte[]) encoded.clone();
    }

    private void setEncoded(byte encoded[]) {
        // Copying on the way in and out keeps the spec independent of caller arrays. For example,
        // new byte[0] gives getEncoded() == null.
        if ((encoded == null) || (encoded.length == 0))
            this.encoded = null;
        else
            this.encoded = (byte[]) encoded.clone();
    }
}
