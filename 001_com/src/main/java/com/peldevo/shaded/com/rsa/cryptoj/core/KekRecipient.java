/*
 * Reads a KEKRecipientInfo once into fields at construction and unwraps its encrypted
 * content-encryption key on request. The constructor takes the key identifier, the optional date
 * and other attribute, the wrap algorithm OID and the wrapped key bytes. decryptKey looks that OID
 * up in WRAPS to pick a JCA cipher name and key algorithm, then unwraps with the container's
 * secret key. The getters hand out copies, so callers cannot change what a later decryptKey or
 * getter sees.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.KekRecipientInfo;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyContainer;

import java.security.GeneralSecurityException;
import java.util.Date;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A previously distributed key-encryption key recipient (RFC 5652, 6.2.3), as read from an
 * encoding: the content-encryption key is unwrapped with the AES key wrap (RFC 3394) or the
 * Triple-DES key wrap (RFC 3217) under the secret key of the key container.
 */
public final class KekRecipient extends EncryptedKeyRecipientInfo implements KekRecipientInfo
{
    /** Key wrap algorithm identifiers, JCA names and key algorithms. */
    private static final String[][] WRAPS = {
        { "2.16.840.1.101.3.4.1.5", "AESWrap", "AES" }, { "2.16.840.1.101.3.4.1.25", "AESWrap", "AES" },
        { "2.16.840.1.101.3.4.1.45", "AESWrap", "AES" }, { "1.2.840.113549.1.9.16.3.6", "DESedeWrap", "DESede" },
    };

    private final byte[] kekId;

    private final Date kekIdDate;

    private final String otherAttrOid;

    private final byte[] otherAttr;

    private final String wrapOid;

    private final byte[] encryptedKey;

    /**
     * A recipient read from a KEKRecipientInfo value.
     */
    KekRecipient(Asn1Value value)
    {
        // The kekid must be present, along with its keyIdentifier; date and other are optional and
        // come back null when absent.
        Asn1Value kekid = value.getComponent("kekid");
        kekId = ((Asn1ByteArray) kekid.getComponent("keyIdentifier")).getBytes();
        Asn1Value date = kekid.getComponent("date");
        // The date is optional and stays null when it is absent.
        kekIdDate = date == null ? null : ((Asn1Time) date).getDate();
        Asn1Value other = kekid.getComponent("other");
        // Without the other attribute, both its OID and its value stay null; with it, the OID is
        // always set and the value may still be null.
        if (other == null) {
            otherAttrOid = null;
            otherAttr = null;
        } else {
            otherAttrOid = ((AlgorithmId) other.getComponent(0)).getOid();
            AnyValue attr = (AnyValue) other.getComponent(1);
            // Copied, so later changes to the decoded value do not reach this recipient.
            otherAttr = attr == null ? null : attr.copyBytes();
        }
        // Only the OID is kept; any parameters of the key encryption algorithm are dropped.
        wrapOid = new AlgorithmIdentifier(value.getComponent("keyEncryptionAlgorithm")).getAlgorithmOid().toString();
        encryptedKey = ((Asn1ByteArray) value.getComponent("encryptedKey")).getBytes();
    }

    /**
     * @param recipientKey holds the key-encryption key as secret key
     * @return the content-encryption key
     * @throws CMSException if there is no secret key, the wrap algorithm is not supported or
     *         unwrapping fails
     */
    @Override
    public byte[] decryptKey(KeyContainer recipientKey) throws CMSException
    {
        // Checked first, so a missing key gives a clear error instead of a NullPointerException
        // inside the cipher setup.
        if (recipientKey == null || recipientKey.getSecretKey() == null) {
            throw new CMSException("A secret key is needed to decrypt the key of a KEK recipient.");
        }
        // Scans WRAPS in order and uses the first row whose OID matches; one matching row is
        // enough.
        for (String[] row : WRAPS) {
            if (row[0].equals(wrapOid)) {
                try {
                    Cipher cipher = Cipher.getInstance(row[1]);
                    // The KEK is rebuilt from its encoded bytes under the row's key algorithm, so
                    // the container's key need only expose getEncoded.
                    cipher.init(Cipher.UNWRAP_MODE,
                                new SecretKeySpec(recipientKey.getSecretKey().getEncoded(), row[2]));
                    return cipher.unwrap(encryptedKey, "AES", Cipher.SECRET_KEY).getEncoded();
                } catch (GeneralSecurityException e) {
                    // Any JCA failure, such as an unknown cipher, a wrong key length or a failed
                    // integrity check, is wrapped as a CMSException.
                    throw new CMSException(e);
                }
            }
        }
        // Reached only when no row matches the OID.
        throw new CMSException("Unsupported key wrap algorithm: " + wrapOid);
    }

    @Override
    public byte[] getKekId()
    {
        // The identifier is read with getBytes in the constructor; returning a clone keeps the
        // stored array out of callers' hands.
        return kekId.clone();
    }

    @Override
    public String getKekIdOtherAttrOId()
    {
        return otherAttrOid;
    }

    @Override
    public byte[] getKekIdOtherAttr()
    {
        // Null stays null; otherwise the caller gets a copy.
        return otherAttr == null ? null : otherAttr.clone();
    }

    @Override
    public Date getKekIdDate()
    {
        // Date is mutable, so a new instance is returned each time.
        return kekIdDate == null ? null : new Date(kekIdDate.getTime());
    }
}
