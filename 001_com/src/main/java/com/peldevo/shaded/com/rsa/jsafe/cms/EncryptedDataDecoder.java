package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.SecretKey;

/**
 * Decoder for encrypted data.
*/

public abstract class EncryptedDataDecoder extends Decoder {
    
    /**
     * Unprotected attributes of the encrypted data.
    */
    protected Attribute[] unprotectedAttributes;
    /**
     * Secret key used to decrypt the content.
    */
    protected SecretKey secretKey;
    
    /**
     * Subclass constructor.
     * 
     * @param asn1InputStream First input stream passed to the decoder.
     * @param decryptInputStream Second input stream passed to the decoder.
     * @param context Context passed to the decoder.
     * @throws IOException  if the data cannot be read
     * */
    protected EncryptedDataDecoder(InputStream asn1InputStream, InputStream decryptInputStream, FipsContext context)
        throws IOException {
        super(asn1InputStream, decryptInputStream, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentType getType() {
        return ContentType.ENCRYPTED_DATA;
    }
    
    /**
     * Get a copy of the unprotected attributes.
     * 
     * @return Copy of the unprotected attributes. Empty array if there are none.
     * @throws CMSException
     *             if the attributes are not available.
     */
    public Attribute[] getUnprotectedAttributes() throws CMSException{
        // Only ensureContentStreamClosed() can raise the declared CMSException here, and it runs
        // before the field is read.
        ensureContentStreamClosed();
        if (unprotectedAttributes == null) {
            return new Attribute[0];
        }
        // A shallow clone: the caller gets its own array, but the Attribute elements are shared
        // with this decoder.
        return unprotectedAttributes.clone();
    }
    
    /**
     * Sets the secret key for decrypting the content.
     * @param secretKey The Secret Key
     **/
    public void setSecretKey(SecretKey secretKey) {
        // Stored as given, with no null check, and replaces any key set earlier.
        this.secretKey = secretKey;
    }

}
