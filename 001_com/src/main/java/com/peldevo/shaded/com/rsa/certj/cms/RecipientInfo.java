package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

/**
 * The abstract base class for all potential RecipientInfo objects
 * <p>
 * Defined to be: RID RecipientIdentifier, encryptedKey EncryptedKey This object reflects the
 * following structure:
 * 
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *     version Version,
 *     recipientInfos RecipientInfos,
 *     encryptedContentInfo EncryptedContentInfo
 * }
 * 
 * RecipientInfos ::= SET OF RecipientInfo
 * 
 * RecipientInfo ::= SEQUENCE {
 *     version Version
 *     issuerAndSerialNumber IssuerAndSerialNumber
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier
 *     encryptedKey EncryptedKey
 * }
 * 
 * EncryptedContentInfo ::= SEQUENCE {
 *     contentType ContentType
 *     contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier
 *     encryptedContent EncryptedContent OPTIONAL
 * }
 * </pre>
 * 
 * @see RecipientInfoContainer
 */
public abstract class RecipientInfo {

    /**
     * Ctor is package local
     */
    /* package */RecipientInfo() {
    }

    /**
     * Returns the JSAFE_Crypto implementation of the RecipientInfo interface, used to convert a
     * JSafe RecipientInfo object into its JSAFE_Crypto counterpart for doing the actual work.
     * 
     * @param jceProv
     *            JsafeJCE provider to use for work
     * @return JSAFE_Crypto representation of this object
     * @throws CMSException
     *             If the underlying JCE RecipientInfo object cannot be instantiated
     */
    /* package */abstract com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo getJceRecipientInfo(
                                                                                  final JsafeJCE jceProv)
                                                                                                         throws CMSException;
}
