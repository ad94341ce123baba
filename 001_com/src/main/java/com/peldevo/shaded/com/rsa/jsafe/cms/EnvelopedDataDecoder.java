package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.EnvelopedDataContent;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedKeyRecipientInfo;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Decoder for enveloped data. The content encryption key is decrypted through one of the recipient infos.
*/
public abstract class EnvelopedDataDecoder extends DecoderWithCEK {
    
    protected Attribute[] unprotectedAttributes;
    protected EnvelopedDataContent envelopedInfo;
    
    protected EnvelopedDataDecoder(InputStream asn1InputStream, InputStream decryptInputStream, FipsContext context) throws IOException {
        super(asn1InputStream, decryptInputStream, context);
    }

    @Override
    public final ContentType getType() {
        return ContentType.ENVELOPED_DATA;
    }
    
    /**
     * Returns a copy of the recipient infos.
     */
    public RecipientInfo[] getRecipientInfos() {
        // Each call clones the array, so callers cannot change this decoder's list. The elements
        // stay the same objects, which decryptContentEncryptionKey relies on.
        return (RecipientInfo[]) envelopedInfo.getRecipientInfos().clone();
    }
    
    /**
     * Returns a copy of the originator certificates, or an empty array if there are none.
     */
    public X509Certificate[] getOriginatorCertificates() {

        // getCertificates() is called twice. A null result is reported as an empty array, never as null.
        if (envelopedInfo.getCertificates() == null) {
            return new X509Certificate[0];
        } else {
            return (X509Certificate[]) envelopedInfo.getCertificates().clone();
        }

    }
    
    /**
     * Returns a copy of the originator CRLs, or an empty array if there are none.
     */
    public X509CRL[] getOriginatorCRLs() {

        if (envelopedInfo.getCrls() == null) {
            return new X509CRL[0];
        } else {
            return (X509CRL[]) envelopedInfo.getCrls().clone();
        }

    }
    
    /**
     * Decrypts the content encryption key with the given recipient info and key.
     */
    public void decryptContentEncryptionKey(RecipientInfo recipient, KeyContainer recipientKey) throws CMSException {

        // Only recipient infos of type EncryptedKeyRecipientInfo can decrypt. Any other
        // implementation of the interface, and null, fails this check.
        if (!(recipient instanceof EncryptedKeyRecipientInfo)) {
            throw new CMSException("Invalid RecipientInfo, must be an object returned by getRecipientInfos");
        }

        EncryptedKeyRecipientInfo recipientInfo = (EncryptedKeyRecipientInfo) recipient;

        // If the recipient step throws, neither contentEncryptionKey nor envelopedInfo is changed,
        // because the handoff comes after the assignment.
        contentEncryptionKey = recipientInfo.decryptKey(recipientKey);
        envelopedInfo.setContentEncryptionKey(contentEncryptionKey);

    }
    
    /**
     * Returns a copy of the unprotected attributes, or an empty array if there are none.
     */
    public Attribute[] getUnprotectedAttributes() throws CMSException{
        // Same pattern as in EncryptedDataDecoder: ensureContentStreamClosed() first, then a shallow copy or an empty
        // array.
        ensureContentStreamClosed();
        if (unprotectedAttributes == null) {
            return new Attribute[0];
        }
        return unprotectedAttributes.clone();
    }
    
}
