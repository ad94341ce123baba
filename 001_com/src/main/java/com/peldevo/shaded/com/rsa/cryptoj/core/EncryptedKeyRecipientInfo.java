package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyContainer;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

/**
 * A RecipientInfo read from an enveloped, authenticated or auth-enveloped data encoding: it
 * holds the content-encryption (or authentication) key encrypted for one recipient, and gives
 * it back decrypted with that recipient's key. The decoders accept only recipient infos of this
 * kind, the ones they hand out themselves.
 */
public abstract class EncryptedKeyRecipientInfo implements RecipientInfo
{
    /**
     * Decrypts the key held for this recipient.
     *
     * @param recipientKey the recipient's key (private key, secret key or password, by kind
     *        of recipient)
     * @return the decrypted key octets
     * @throws CMSException if the key container does not suit this recipient or decryption
     *         fails
     */
    public abstract byte[] decryptKey(KeyContainer recipientKey) throws CMSException;
}
