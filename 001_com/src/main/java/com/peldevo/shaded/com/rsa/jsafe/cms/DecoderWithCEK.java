package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for decoders that make the content encryption key available.
*/

public abstract class DecoderWithCEK extends Decoder {
    
    /**
     * Stays null until a subclass assigns it, since this class only declares it.
     */
    protected byte[] contentEncryptionKey; /* decrypted content encryption key, set by subclasses */ 
    
    protected static final String INVALID_ENCODING_MESSAGE2 = "Could not decode data, invalid encoding encountered.";
    
    protected DecoderWithCEK(InputStream asn1InputStream, InputStream decryptInputStream, FipsContext context)
        throws IOException {
        super(asn1InputStream, decryptInputStream, context);
    }
    
    /**
     * Returns the content encryption key.
     * 
     * @return The content encryption key.
     */
    public byte[] getCEK(){
        // Returns the stored array itself, not a copy, so a caller holds the same bytes this
        // decoder keeps.
        return contentEncryptionKey;
    }

}
