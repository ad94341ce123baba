package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.OutputStream;

/**
 * Base class for encoders that make the content encryption key available.
*/

public abstract class EncoderWithCEK extends Encoder {

    /**
     * Stays null until a subclass assigns it. getCEK returns this array itself, not a copy.
     */
    protected byte[] contentEncryptionKey;
    
    
    public EncoderWithCEK(OutputStream outputStream, OutputStream secondaryOutputStream, FipsContext context) {
        super(outputStream, secondaryOutputStream, context);
    }
    
    /**
     * Returns the content encryption key.
     * @return The content encryption key.
     * */
    public byte[] getCEK(){
        return contentEncryptionKey;
    }

}
