/*
 * Builds one enveloped-data packet per recipient certificate by ECDH key agreement and
 * concatenates them. Each packet gets a fresh ephemeral EC key pair agreed against the recipient's
 * public key. The shared secret is fed to KDFDataDecryptor to derive a wrapping key, a new AES
 * content key is wrapped with it, and the content is encrypted under that key with a random
 * 16-byte IV. Key length and cipher come from the crypt-filter dictionary, and the curve OID from
 * encryptionAlgorithm[0]. The ephemeral keys live in fields written by performKeyAgreement, read
 * by encryptForRecipient and cleared in encryptForRecipients' finally block. The recipient
 * structure matches the one the decryptor's fallback parser reads.
 */
package com.adobe.pdfjt.core.encryption.impl;

import com.adobe.pdfjt.core.credentials.impl.RSACredentials;
import com.adobe.pdfjt.core.types.ASName;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.BitStringContainer;
import com.peldevo.shaded.com.rsa.asn1.ChoiceContainer;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.asn1.SetContainer;
import com.peldevo.shaded.com.rsa.certj.CertJException;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cms.CMSException;
import com.peldevo.shaded.com.rsa.certj.cms.InfoObjectFactory;
import com.peldevo.shaded.com.rsa.certj.cms.KeyAgreeRecipientInfo;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_IVException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InputException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_KeyAgree;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PaddingException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

public class CMSEnvelopedDataEncryptor {
    /**
     * Replaced on each recipient by performKeyAgreement and read by InfoObjectFactory and the
     * originator-key encoding.
     */
    private JSAFE_PublicKey ephemeralPublicKey = null;
    private JSAFE_PrivateKey ephemeralPrivateKey = null;

    /**
     * Per-recipient DER packets are appended in certificate order. Any exception becomes
     * CertificateEncodingException carrying the cause as text, and the finally block clears the
     * ephemeral key material either way.
     */
    byte[] encryptForRecipients(
            final RSACredentials[] recipientCerts,
            final X509Certificate[] certs, final byte[] plainContent,
            String[] encryptionAlgorithm,
            Map cfDict
    ) throws GeneralSecurityException, JSAFE_Exception, CertJException, IOException, ASN_Exception {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();

        try
        {
            int i = 0;
            while (i < recipientCerts.length) {
                X509Certificate recipientCert = certs[i];
                result.write(encryptForRecipient(plainContent, recipientCert, encryptionAlgorithm, cfDict));
                i++;
            }
        }catch(Exception e){
            throw new CertificateEncodingException(" Issue while encoding the enveloped data. " + e);
        }
        finally {
            ephemeralPrivateKey.clearSensitiveData();
            ephemeralPublicKey.clearSensitiveData();
        }


        return result.toByteArray();
    }


    private byte[] encryptForRecipient(
            byte[] plainContent,
            X509Certificate recipientCert,
            String[] encryptionAlgorithm,
            Map cfDict
    ) throws ASN_Exception, NameException, CMSException, JSAFE_Exception, CertificateException, NoSuchAlgorithmException, IOException {

        {
            // cfDict must map k_CF to a map whose DefaultCryptFilter entry holds an Integer Length
            // and a String CFM. A missing map gives NullPointerException, and a null Length also
            // fails when unboxed to int.
            final Map stdCF = (Map) cfDict.get(ASName.k_CF.asString());
            final Map af = (Map) stdCF.get("DefaultCryptFilter");
            final int keyLength = (Integer) af.get("Length");
            final String cipherMethod = (String) af.get("CFM");

            // Must run before newKeyAgreeRecipientInfo, because it sets the ephemeral key fields
            // that call reads.
            final byte[] contentEncrKey = performKeyAgreement(recipientCert, keyLength);
            final KeyAgreeRecipientInfo keyAgreeRecInfo = InfoObjectFactory.newKeyAgreeRecipientInfo(
                    ephemeralPublicKey, ephemeralPrivateKey, recipientCert);

            final byte[] rec_serialNum = keyAgreeRecInfo.getRecipientSerialNumber();

            final byte[] issuerBAEncoded = encodeIssuerName(keyAgreeRecInfo);

            // Eight random bytes of user keying material, written into the packet and fed to the
            // KDF so the recipient can derive the same wrapping key.
            final byte[] userKeyingMaterial = randomBytes(8);
            final OctetStringContainer userKeyingMaterialContainer =
                    new OctetStringContainer(0, true, 0, userKeyingMaterial, 0, userKeyingMaterial.length);

            // The originator key's algorithm identifier pairs the EC public key OID with the curve
            // OID chosen by encryptionAlgorithm[0].
            final OIDContainer entityIdentifier1 = PKCS7Utils.getEcPublicKeyOid();

            final OIDContainer entityIdentifier2 = PKCS7Utils.getEcPrimeOid(encryptionAlgorithm[0]);
            final byte[] epkData = ephemeralPublicKey.getKeyData("ECPublicKeyValue")[0];

            final BitStringContainer epkContainer = new BitStringContainer(
                    0, true, 0, epkData, 0, epkData.length);

            // The KDF digest OID is chosen from the signed key length, unlike the content key size
            // below.
            final byte[] kdfOID = PKCS7Utils.getEcdhDigestOid(Integer.valueOf(keyLength));
            final OIDContainer kdfOIDContainer = new OIDContainer(
                    16777216, true, 0, kdfOID, 0, kdfOID.length);

            final byte[] keyEncOID = PKCS7Utils.getKeyEncryptionOid(cipherMethod);
            final OIDContainer keyEncOIDContainer = new OIDContainer(
                    16777216, true, 5, keyEncOID, 0, keyEncOID.length);

            // No encrypted key exists yet, hence null; this instance is used only to derive and
            // wrap.
            final KDFDataDecryptor kdfDataDecryptor = new KDFDataDecryptor(null, keyEncOID,
                    userKeyingMaterialContainer, kdfOID);
            final byte[] derivedEncKey = kdfDataDecryptor.deriveKey(contentEncrKey);

            // Math.abs means a Length of -128 yields the same key size as 128.
            final JSAFE_SecretKey contentKey = generateContentKey(Math.abs(keyLength));
            final byte[] encryptedContentKey = kdfDataDecryptor.wrapSecretKey(derivedEncKey, contentKey);

            final OctetStringContainer encrContentEncryptionKeyContainer =
                    new OctetStringContainer(0, true, 0,
                            encryptedContentKey, 0, encryptedContentKey.length);

            // The same OID goes into the algorithm identifier and into encryptContent, so the
            // recipient picks the cipher that was actually used.
            final byte[] cipherOid = PKCS7Utils.getDataEncryptionOid(cipherMethod);
            final OIDContainer cipherOidContainer = PKCS7Utils.getPkcs7DataOid();
            final OIDContainer contentEncAlgoContainer = new OIDContainer(0, true, 0, cipherOid, 0, cipherOid.length);
            final byte[] iv = randomBytes(16);

            final OctetStringContainer ivContainer = new OctetStringContainer(0, true, 0, iv, 0, iv.length);

            final byte[] encrContent = encryptContent(contentKey, iv, plainContent, cipherOid);
            final OctetStringContainer encrContentContainer =
                    new OctetStringContainer(
                            8454144, true, 0,encrContent, 0, encrContent.length);

            final OIDContainer idEnvelopedData = PKCS7Utils.getPkcs7EnvelopedDataOid();
            // Cleared after its last uses (wrapping and content encryption), before the packet is
            // encoded.
            contentKey.clearSensitiveData();
            // Encodes the content info with the enveloped-data OID, version 0, and one
            // key-agreement entry of version 3. The entry carries the originator key, the keying
            // material, the KDF and key encryption OIDs, and one recipient key entry (issuer,
            // serial, wrapped key). The encrypted-content info follows. The issuer bytes are taken
            // from offset 3 of encodeIssuerName's buffer, with length reduced by 3.
            return ASN1.derEncode(new ASN1Container[]{
                    new SequenceContainer(0),
                        //enveloped data
                        idEnvelopedData,
                        new ChoiceContainer(10551040),
                            new SequenceContainer(0),
                                //version
                                new IntegerContainer(0, true, 0, 0),
                                //recipient info
                                new SetContainer(0),
                                    new ChoiceContainer(10551041),
                                        new SequenceContainer(0),
                                            new IntegerContainer(0, true, 0, 3),
                                            new ChoiceContainer(10551040),
                                                new ChoiceContainer(10551041),
                                                    //PUBKEY INFO
                                                    new SequenceContainer(0),
                                                        //ALG_ID
                                                        new SequenceContainer(0),
                                                            entityIdentifier1,
                                                            entityIdentifier2,
                                                        new EndContainer(),
                                                        epkContainer,
                                                    new EndContainer(),
                                                new EndContainer(),
                                            new EndContainer(),

                                            new ChoiceContainer(10551041),
                                                userKeyingMaterialContainer,
                                            new EndContainer(),

                                            new SequenceContainer(0),
                                                kdfOIDContainer,
                                                new SequenceContainer(0),
                                                    keyEncOIDContainer,
                                                new EndContainer(),
                                            new EndContainer(),

                                            new SequenceContainer(0),
                                                new SequenceContainer(0),
                                                    new SequenceContainer(0),
                                                        //issuerserialId
                                                        new EncodedContainer(0, true, 0x30, issuerBAEncoded, 0x3, issuerBAEncoded.length - 0x3),
                                                        new IntegerContainer(0,
                                                                true, 0,
                                                                rec_serialNum,
                                                                0, rec_serialNum.length, true),
                                                    new EndContainer(),
                                                    encrContentEncryptionKeyContainer,
                                                new EndContainer(),
                                            new EndContainer(),
                                        new EndContainer(),
                                    new EndContainer(),
                                new EndContainer(),

                                new SequenceContainer(0),
                                    cipherOidContainer,
                                    new SequenceContainer(0),
                                        contentEncAlgoContainer,
                                        ivContainer,
                                    new EndContainer(),
                                    encrContentContainer,
                                new EndContainer(),
                            new EndContainer(),
                        new EndContainer(),
                    new EndContainer()
            });
        }
    }

    /**
     * Picks the cipher from its OID and sets the IV before encryptInit. Update output and the
     * padded final block are appended in that order.
     */
    byte[] encryptContent(
            final JSAFE_SecretKey secretKey, final byte[] iv, byte[] content, final byte[] cipherOID)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException,
            JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException, IOException {
        final JSAFE_SymmetricCipher cipher = PKCS7Utils.getDataCipher(cipherOID);
        cipher.setIV(iv, 0, iv.length);
        cipher.encryptInit(secretKey);

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(cipher.encryptUpdate(content, 0, content.length));
        output.write(cipher.encryptFinal());
        return output.toByteArray();
    }

    /**
     * generateInit must precede generate; the random source is chosen for the requested key
     * length.
     */
    private JSAFE_SecretKey generateContentKey(final int keyLength)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException,
            JSAFE_InvalidUseException, NoSuchAlgorithmException {
        final JSAFE_SecretKey seckey = JSAFE_SecretKey.getInstance("AES", "Java");
        seckey.generateInit(new int[] {keyLength}, PKCS7Utils.getFipsSecureRandom(keyLength));
        seckey.generate();
        return seckey;

    }

    // Key agreement
    private byte[] performKeyAgreement(final X509Certificate cert, final int keyLength)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException, JSAFE_UnimplementedException,
            JSAFE_InvalidParameterException, NoSuchAlgorithmException, CertificateException {
        // Initialising with the recipient's public key lets the agreement create an ephemeral
        // pair. Both halves are stored before generateSharedSecret returns the secret matched to
        // them.
        final JSAFE_PublicKey pubKey = cert.getSubjectPublicKey("Java");
        final JSAFE_KeyAgree keyAgreement = JSAFE_KeyAgree.getInstance("ECDH", "Java");
        keyAgreement.keyAgreeInit(pubKey, PKCS7Utils.getFipsSecureRandom(keyLength));
        ephemeralPublicKey = keyAgreement.generateMyPublicValue();
        ephemeralPrivateKey = keyAgreement.getPrivateValueAsKey();
        final byte[] key = keyAgreement.generateSharedSecret();
        return key;
    }

    private byte[] randomBytes(final int length) {
        final byte[] bytes = new byte[length];
        // A new SecureRandom per call, seeded by the platform.
        final SecureRandom rand = new SecureRandom();
        rand.nextBytes(bytes);
        return bytes;
    }

    /**
     * The buffer is 3 bytes longer than the DER length reported for offset 0, and the encoding is
     * written from offset 0. The caller drops the first 3 bytes when embedding it.
     */
    private byte[] encodeIssuerName(final KeyAgreeRecipientInfo keyAgreeRecInfo) throws CMSException, NameException {
        final X500Name issuerDN = keyAgreeRecInfo.getRecipientIssuer();
        final int derLen = issuerDN.getDERLen(0);
        final byte[] result = new byte[derLen + 3];
        issuerDN.getDEREncoding(result, 0, 10485760);
        return result;
    }

    /**
     * A null argument is ignored and any IOException from close is discarded.
     */
    public void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }

    }
}
