package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for digested data, allowing verification of the digest.
 */

public abstract class DigestedDataDecoder extends Decoder {
    
    /**
     * Both streams and the context go straight to Decoder. This class adds no state of its own.
     */
    protected DigestedDataDecoder(InputStream asn1InputStream, InputStream decryptInputStream, FipsContext context) throws IOException {
        super(asn1InputStream, decryptInputStream, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ContentType getType() {
        // Final, so every digested-data decoder reports the same type whichever subclass does the
        // parsing.
        return ContentType.DIGESTED_DATA;
    }

    /**
     * Verifies integrity of digested data with content stream.
     * 
     * @return true for verification is successful, false otherwise.
     *
     * @throws CMSException
     *             if verification cannot be performed.
     */
    public abstract boolean verify() throws CMSException;

}
