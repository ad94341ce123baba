/*
 * Decrypts a BER-encoded enveloped-data packet with a recipient's private key and returns the
 * plain content bytes. getCMSEnvelopeData first calls parseEnvelope, which decodes the packet into
 * instance fields: the encrypted key, IV, content cipher OID, key encryption OID and, for key
 * agreement, the KDF OID, user keying material and sender key. The later steps only read those
 * fields, so parsing must run first on the same instance. In key agreement an ECDH shared secret
 * is handed to KDFDataDecryptor to recover the content key. Otherwise the encrypted key is
 * decrypted with an asymmetric cipher. decryptContent then runs the symmetric cipher named by the
 * content cipher OID, using the parsed IV.
 */
package com.adobe.pdfjt.core.encryption.impl;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.ChoiceContainer;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.asn1.SetContainer;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_AsymmetricCipher;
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
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CMSEnvelopedDataDecryptor {


    /**
     * Protected, so instances come from subclasses or classes in this package.
     */
    protected CMSEnvelopedDataDecryptor() {
    }

    /**
     * Parse errors from parseEnvelope propagate as they are, because that call sits outside the
     * try. Failures while recovering the key or decrypting the content are rethrown as
     * PDFException.
     */
    protected byte[] getCMSEnvelopeData(final JSAFE_PrivateKey j_PvtKey, final byte[] cmsEnvelopedData)
            throws Exception {

        parseEnvelope(cmsEnvelopedData);
        {
            byte[] cek;
            JSAFE_SecretKey contentKeyWrappingKey = null;
            try{
                if (useKeyAgreement) {
                    byte[] sharedKey;
                    sharedKey = deriveSharedSecret(j_PvtKey);
                    // The KDF helper receives the wrapped key, the key encryption OID bytes, the
                    // user keying material and the KDF OID bytes. The key it unwraps is the one
                    // decryptContent uses on the content.
                    contentKeyWrappingKey = new KDFDataDecryptor(encryptedKey, algorithmParams, kdfRandom, kdfParams).unwrapKey(sharedKey);
                } else {
                    // In the transport branch the private-key decryption yields raw key bytes.
                    // These are loaded into a secret-key object obtained for the content cipher
                    // OID.
                    cek = unwrapContentKey(j_PvtKey);
                    contentKeyWrappingKey = PKCS7Utils.getKeyWrapKey(contentCipherOid);
                    contentKeyWrappingKey.setKeyData(new byte[][]{cek});
                }

                return decryptContent(contentKeyWrappingKey);
            }
            catch(Exception e){
                // The cause is appended as text to the message, not chained, so its stack trace is
                // not carried along.
                throw new PDFException("Data missing or invalid while decrypting the enveloped Data packet." + e);
            }


        }
    }

    //ASN1 fields extracted into the below list
    private OctetStringContainer encryptedContent;
    /**
     * Set by parseEnvelope from the first recipient entry. If no recipient form matches, it keeps
     * its previous value, which starts as false and so selects the transport path.
     */
    private boolean useKeyAgreement = false;
    /**
     * User keying material from a key-agreement entry; the KDF receives it as a container.
     */
    private OctetStringContainer kdfRandom;
    /**
     * Wrapped content key, filled by whichever recipient parser ran.
     */
    private OctetStringContainer encryptedKey;
    private OctetStringContainer iv;
    /**
     * Content bytes of the KDF OID, copied out so they do not depend on the decoder's buffer.
     */
    private byte[] kdfParams;
    /**
     * Content bytes of the key encryption OID. They select the asymmetric cipher, the EC random
     * source, and the KDF wrap algorithm.
     */
    private byte[] algorithmParams;
    private byte[] contentCipherOid;
    /**
     * DER encoding, rebuilt from the parsed originator fields, that JSAFE_PublicKey.getInstance
     * reads as the sender's key.
     */
    private byte[] ephemeralPublicKey;


    /**
     * The outer template is a sequence of content type and a tagged wrapper around a sequence of
     * version, recipient set and encrypted-content info. Only the recipient set and the
     * encrypted-content info are decoded further.
     */
    private void parseEnvelope(final byte[] cmsEnvelopedData) throws ASN_Exception {

        EncodedContainer contentType = new EncodedContainer(65280);
        IntegerContainer version = new IntegerContainer(0);
        EncodedContainer recipientInfo = new EncodedContainer(65280);
        EncodedContainer encryptedContentInfo = new EncodedContainer(65280);

        ASN1Container[] cmsEnvelope = new ASN1Container[] {
                new SequenceContainer(0),
                contentType,
                new ChoiceContainer(10551040),
                new SequenceContainer(0),
                version,
                recipientInfo,
                encryptedContentInfo,
                new EndContainer(),
                new EndContainer(),
                new EndContainer()
        };

        // berDecode fills the containers in place. They keep offsets into cmsEnvelopedData, so
        // later decodes read from that same buffer.
        ASN1.berDecode(cmsEnvelopedData, 0, cmsEnvelope);

        // Collects the recipient set's entries as raw encodings, so the first byte of the first
        // entry can be inspected.
        OfContainer r = new OfContainer(0, 12544, new EncodedContainer(65280));
        ASN1Container[] cek1 = new ASN1Container[] { r };
        ASN1.berDecode(recipientInfo.data, recipientInfo.dataOffset, cek1);


        // the leading tag of the first recipient info selects key agreement or key transport
        ASN1Container empty = r.containerAt(0);
        if(empty.dataPresent)
        {
            // An entry beginning 0xa1 is parsed as key agreement, and the entry itself is passed
            // along for the tagged-form parser.
            if(empty.data[empty.dataOffset] == (byte) 0xa1)
            {
                useKeyAgreement = true;
                parseKeyAgreeRecipientInfo(recipientInfo, encryptedContentInfo, empty);
            }
            // An entry beginning 0xa3 takes the key-transport parser.
            if(empty.data[empty.dataOffset] == (byte) 0xa3) {
                useKeyAgreement = false;
                parseKeyTransRecipientInfo(recipientInfo, encryptedContentInfo);
            }
            // An entry beginning 0x30 is classified by the element count and version of the first
            // recipient entry. Version 3 with at most 5 elements means key agreement; version 0
            // with at most 4 means transport. For example, a version-0 entry with 4 elements takes
            // transport, while a version-2 entry matches neither and leaves the recipient fields
            // unset.
            if(empty.data[empty.dataOffset] == (byte) 0x30) {
                OfContainer recipientSequence = new OfContainer(0, 12288, new EncodedContainer(65280));
                ASN1Container[] c = new ASN1Container[] {
                        new SetContainer(0),
                        recipientSequence,
                        new EndContainer()
                };
                ASN1.berDecode(recipientInfo.data, recipientInfo.dataOffset, c);
                int count = recipientSequence.getContainerCount();
                ASN1Container recipientEntry = recipientSequence.containerAt(0);
                IntegerContainer ver = new IntegerContainer(0);
                ASN1Container[] recipentVer = new ASN1Container[] {ver};
                ASN1.berDecode(recipientEntry.data, recipientEntry.dataOffset, recipentVer);
                int recipentVersion = ver.getValueAsInt();
                if(count<= 5 && recipentVersion == 3)
                {
                    useKeyAgreement = true;
                    // Passing null makes the tagged-form parser throw, so
                    // parseKeyAgreeRecipientInfo falls back to its whole-set template.
                    parseKeyAgreeRecipientInfo(recipientInfo, encryptedContentInfo, null);
                }
                else if(count <= 4 && recipentVersion == 0)
                {
                    useKeyAgreement = false;
                    parseKeyTransRecipientInfo(recipientInfo, encryptedContentInfo);
                }
            }
        }
        // Encrypted-content info: content type (skipped), then a sequence of cipher OID and IV
        // octet string, then the tagged encrypted content.
        OctetStringContainer ec = new OctetStringContainer(8454144);
        OctetStringContainer iv = new OctetStringContainer(65280);
        OIDContainer oidContainer =  new OIDContainer(65280);
        ASN1Container[] c = new ASN1Container[] {
                new SequenceContainer(0),
                new EncodedContainer(65280),
                new SequenceContainer(0),
                oidContainer,
                iv,
                new EndContainer(),
                ec,
                new EndContainer()
        };
        ASN1.berDecode(encryptedContentInfo.data, encryptedContentInfo.dataOffset, c);
        encryptedContent = ec;
        contentCipherOid = new byte[oidContainer.dataLen];
        System.arraycopy(oidContainer.data, oidContainer.dataOffset, contentCipherOid, 0, contentCipherOid.length);
        // The local iv shadows the field, hence the explicit this.
        this.iv = iv;
    }

    /**
     * Decodes the first set entry as version, issuer-and-serial (kept raw), key encryption
     * algorithm sequence (OID, parameters skipped) and encrypted key octet string.
     */
    private void parseKeyTransRecipientInfo(EncodedContainer recipientInfo, EncodedContainer encryptedContentInfo) throws ASN_Exception {
        IntegerContainer ver = new IntegerContainer(0);
        EncodedContainer issuerAndSerial = new EncodedContainer(65280);
        OIDContainer keyEncryptionAlgorithm = new OIDContainer(65280);
        OctetStringContainer oc = new OctetStringContainer(65280);
        ASN1Container[] keyTrans = new ASN1Container[] {
                new SetContainer(0),
                new SequenceContainer(0),
                ver,
                issuerAndSerial,
                new SequenceContainer(0),
                keyEncryptionAlgorithm,
                new EncodedContainer(65280),
                new EndContainer(),
                oc,
                new EndContainer(),
                new EndContainer()
        };
        ASN1.berDecode(recipientInfo.data, recipientInfo.dataOffset, keyTrans);
        // These OID bytes later choose the asymmetric cipher in unwrapContentKey.
        algorithmParams = new byte[keyEncryptionAlgorithm.dataLen];
        System.arraycopy(keyEncryptionAlgorithm.data, keyEncryptionAlgorithm.dataOffset, algorithmParams, 0, algorithmParams.length);
        encryptedKey = oc;
    }

    /**
     * Fills one set of local containers through either of two parsers: the tagged-form parser
     * first and, on any exception, the fallback that decodes the whole recipient set in one
     * template. It then copies the results into fields.
     */
    private void parseKeyAgreeRecipientInfo(
            EncodedContainer recipientInfo,
            EncodedContainer encryptedContentInfo,
            ASN1Container empty
    ) throws ASN_Exception {
        IntegerContainer ver = new IntegerContainer(0);
        OctetStringContainer ukm = new OctetStringContainer(65280);
        EncodedContainer identifier = new EncodedContainer(65280);
        EncodedContainer epk = new EncodedContainer(65280);
        EncodedContainer issuer = new EncodedContainer(65280);
        OIDContainer kdfOidSenders = new OIDContainer(0);
        OIDContainer keyEncOidSenders = new OIDContainer(0);
        OIDContainer kdfParams = new OIDContainer(65280);
        OIDContainer keyEncAlg = new OIDContainer(65280);

        try {
            parseKeyAgreeEphemeralInfo(empty, ver, ukm, identifier, epk, issuer, kdfOidSenders, keyEncOidSenders);
        } catch(Exception e) {
            parseKeyAgreeFallback(recipientInfo, ver, ukm, identifier, epk, issuer, kdfOidSenders, keyEncOidSenders);
        }

        // Rebuilds a key-info shape: a sequence holding the algorithm pair (kdfOidSenders,
        // keyEncOidSenders) and the issuer container. That container holds the element that
        // follows the algorithm pair in the originator key.
        ephemeralPublicKey = ASN1.derEncode(new ASN1Container[]{
                new SequenceContainer(0),
                new SequenceContainer(0),
                kdfOidSenders,
                keyEncOidSenders,
                new EndContainer(),
                issuer,
                new EndContainer()
        });

        ASN1Container[] epkSetContainers = new ASN1Container[]{
                new SequenceContainer(0),
                kdfParams,
                new SequenceContainer(0),
                keyEncAlg,
                new EndContainer(),
                new EndContainer()
        };
        // identifier holds a sequence of the KDF OID followed by a sequence with the key
        // encryption OID.
        ASN1.berDecode(identifier.data, identifier.dataOffset, epkSetContainers);
        this.kdfParams = new byte[kdfParams.dataLen];
        System.arraycopy(kdfParams.data, kdfParams.dataOffset, this.kdfParams, 0, this.kdfParams.length);
        algorithmParams = new byte[keyEncAlg.dataLen];
        System.arraycopy(keyEncAlg.data, keyEncAlg.dataOffset, algorithmParams, 0, algorithmParams.length);
        kdfRandom = ukm;

        OctetStringContainer encKey = new OctetStringContainer(65280);

        // epk is a sequence of recipient encrypted keys. Within its first entry the leading
        // identifier is skipped and the following octet string is the wrapped key.
        ASN1.berDecode(epk.data, epk.dataOffset, new ASN1Container[] {
                new SequenceContainer(0),
                new SequenceContainer(0),
                new EncodedContainer(65280),
                encKey,
                new EndContainer(),
                new EndContainer()
        });
        encryptedKey = encKey;
    }

    /**
     * Requires ephemeralPublicKey and algorithmParams from a key-agreement parse. The random
     * source is chosen from the key encryption OID bytes, and the result is the raw ECDH shared
     * secret.
     */
    private byte[] deriveSharedSecret(JSAFE_PrivateKey privateKey) throws Exception {
        JSAFE_KeyAgree keyAgreement = JSAFE_KeyAgree.getInstance("ECDH", "Java");
        keyAgreement.keyAgreeInit(
                privateKey,
                JSAFE_SecureRandom.getInstance(PKCS7Utils.getEcRandomAlgorithm(algorithmParams), "Java")
        );

        JSAFE_PublicKey senderKey = JSAFE_PublicKey.getInstance(ephemeralPublicKey, 0, "Java");

        return keyAgreement.generateSharedSecret(senderKey);
    }

    /**
     * Decrypts encryptedKey with the asymmetric cipher chosen by algorithmParams. Output from
     * update and final is concatenated into the raw content key.
     */
    byte[] unwrapContentKey(JSAFE_PrivateKey pvt_Key)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, IOException,
            JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_InputException, JSAFE_PaddingException {
        JSAFE_AsymmetricCipher rsaCipher = PKCS7Utils.getAsymmetricCipher(algorithmParams);
        rsaCipher.decryptInit(pvt_Key);

        ByteArrayOutputStream encryptedContentKeyStream = new ByteArrayOutputStream();
        encryptedContentKeyStream.write(
                rsaCipher.decryptUpdate(encryptedKey.data, encryptedKey.dataOffset, encryptedKey.dataLen)
        );
        encryptedContentKeyStream.write(rsaCipher.decryptFinal());
        return encryptedContentKeyStream.toByteArray();
    }

    /**
     * The IV must be set before decryptInit. The update output and the final block, which handles
     * padding, are appended in that order.
     */
    byte[] decryptContent(JSAFE_SecretKey contentKey)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException,
            JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_InputException, JSAFE_PaddingException,
            IOException {
        final JSAFE_SymmetricCipher cipher = PKCS7Utils.getDataCipher(contentCipherOid);
        cipher.setIV(iv.data, iv.dataOffset, iv.dataLen);
        cipher.decryptInit(contentKey);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(cipher.decryptUpdate(encryptedContent.data, encryptedContent.dataOffset, encryptedContent.dataLen));
        byteArrayOutputStream.write(cipher.decryptFinal());
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Acts only on an entry whose first byte is 0xa1; any other entry leaves the containers
     * untouched. A null entry throws NullPointerException, which sends the caller to the fallback.
     * Elements are read by position: 0 version, 2 tagged keying material, 3 identifier, 4
     * encrypted keys, then 1 originator.
     */
    private void parseKeyAgreeEphemeralInfo(
            ASN1Container empty,
            IntegerContainer ver,
            OctetStringContainer ukm,
            EncodedContainer identifier,
            EncodedContainer epk,
            EncodedContainer issuer,
            OIDContainer kdfOidSenders,
            OIDContainer keyEncOidSenders
    ) throws ASN_Exception {

        if (empty.dataPresent && (empty.data[empty.dataOffset] == (byte) 0xa1)) {
            OfContainer itr = new OfContainer(0, 12288, new EncodedContainer(65280));

            ASN1Container[] certContainers = new ASN1Container[] {
                    new ChoiceContainer(8388609),
                    itr,
                    new EndContainer()
            };

            ASN1.berDecode(empty.data, empty.dataOffset, certContainers);

            if(itr.dataPresent) {
                ASN1Container tempItr = itr.containerAt(0);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, new ASN1Container[] { ver });

                ASN1Container[] ukmline = new ASN1Container[] {
                        new ChoiceContainer(10551041),
                        ukm,
                        new EndContainer()
                };
                tempItr = itr.containerAt(2);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, ukmline);

                tempItr = itr.containerAt(3);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, new ASN1Container[] { identifier });

                tempItr = itr.containerAt(4);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, new ASN1Container[] { epk });

                ASN1Container ec = itr.containerAt(1);
                EncodedContainer ec_itr = new EncodedContainer(10551040);

                ASN1Container[] line1 = new ASN1Container[] { ec_itr };

                ASN1.berDecode(ec.data, ec.dataOffset, line1);

                // skip the four leading header bytes of the tagged value
                byte[] data = new byte[ec_itr.dataLen - 4];

                // For a tagged value with dataLen 100, 96 bytes starting at offset 4 are copied.
                // Fewer than 4 bytes gives a negative array size, and the resulting exception
                // triggers the fallback parse.
                System.arraycopy(ec_itr.data, ec_itr.dataOffset + 4, data, 0, data.length);

                OfContainer orf = new OfContainer(0, 12288, new EncodedContainer(65280));

                // orf's element 0 is the algorithm sequence with two OIDs and element 1 is the key
                // value, stored in issuer.
                ASN1.berDecode(data, 0, new ASN1Container[] {orf});

                line1 = new ASN1Container[] {
                        new SequenceContainer(0),
                        kdfOidSenders,
                        keyEncOidSenders,
                        new EndContainer()
                };
                tempItr = orf.containerAt(0);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, line1);
                tempItr = orf.containerAt(1);
                ASN1.berDecode(tempItr.data, tempItr.dataOffset, new ASN1Container[] {issuer});
            }
        }
    }


    /**
     * Decodes the whole recipient set in a single pass, with the containers in the fixed order
     * set, sequence, version, tagged originator (algorithm pair and issuer), tagged keying
     * material, identifier, epk. temp_rec1 is the recipient set passed by the caller.
     */
    private void parseKeyAgreeFallback(
            EncodedContainer temp_rec1,
            IntegerContainer ver,
            OctetStringContainer ukm,
            EncodedContainer identifier,
            EncodedContainer epk,
            EncodedContainer issuer,
            OIDContainer kdfOidSenders,
            OIDContainer keyEncOidSenders
    ) throws ASN_Exception {

        ASN1Container[] avcVer = new ASN1Container[] {
                new SetContainer(0),
                new SequenceContainer(0),
                ver,
                new ChoiceContainer(10551040),
                new SequenceContainer(0),
                new SequenceContainer(0),
                kdfOidSenders,
                keyEncOidSenders,
                new EndContainer(),
                issuer,
                new EndContainer(),
                new EndContainer(),
                new ChoiceContainer(10551041),
                ukm,
                new EndContainer(),
                identifier,
                epk,
                new EndContainer(),
                new EndContainer()
        };

        ASN1.berDecode(temp_rec1.data, temp_rec1.dataOffset, avcVer);
    }
}
