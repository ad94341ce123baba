/*
 * Holds, for each CertJ CMS decoder subclass, the JSAFE_Crypto decoder that does the decoding and
 * the FIPS 140 context it was created with. Both are fixed once at construction.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

/**
 * Base of the CertJ CMS decoders: each wraps the JSAFE_Crypto decoder that does the work,
 * together with the FIPS 140 context it was created with.
 */
public class Decoder {

    /** The wrapped JSAFE_Crypto decoder. */
    protected final com.peldevo.shaded.com.rsa.jsafe.cms.Decoder jceDecoder;

    /** The FIPS 140 context, or null for the default one. */
    protected final FIPS140Context jceCtx;

    protected Decoder(com.peldevo.shaded.com.rsa.jsafe.cms.Decoder jceDecoder, FIPS140Context jceCtx) {
        this.jceDecoder = jceDecoder;
        this.jceCtx = jceCtx;
    }
}
