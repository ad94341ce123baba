/*
 * Builds and reads PKCS #7 EnvelopedData with version 0 and RSA key transport. For writing,
 * recipients, an algorithm and a content are set. The first encodeContent call then runs encrypt
 * once: it generates a content key and IV, encrypts the data, and RSA-encrypts the key for each
 * recipient found in the path context's database. The ciphertext is cached, so later encodings
 * reuse it. For reading, readInit parses the message into recipients, algorithm OID, IV and
 * ciphertext, and readFinal must then be called to decrypt with the first recipient whose private
 * key the database holds.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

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
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.CertJException;
import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A PKCS #7 EnvelopedData. For writing, the content is encrypted with a new content key that is
 * encrypted (RSA, PKCS #1 v1.5) for each recipient, whose certificate is found in the path
 * context's database by issuer and serial number. For reading, the first recipient whose
 * certificate and private key the database holds decrypts the content key.
 */
public class EnvelopedData extends ContentInfo {

    /**
     * Kept in insertion order, which is also the order in which encrypted keys are written and
     * recipients are tried when reading.
     */
    private final List<RecipientInfo> recipients = new ArrayList<RecipientInfo>();
    private String contentEncryption;
    private int keyBits;
    private Data content;

    /**
     * State shared by writing and reading: encrypt or readInit fills these fields, and
     * encodeContent or readFinal consumes them. A non-null encrypted means encryption has already
     * run.
     */
    private byte[] encrypted;
    private byte[] contentAlgorithmOid;
    private byte[] iv;

    EnvelopedData(CertJ certJ, CertPathCtx pathCtx) {
        super(certJ, pathCtx);
    }

    @Override
    public int getContentType() {
        return ENVELOPED_DATA;
    }

    public void addRecipientInfo(RecipientInfo recipient) throws PKCS7Exception {
        if (recipient == null)
            throw new PKCS7Exception("RecipientInfo is null.");
        recipients.add(recipient);
    }

    /**
     * Sets the content encryption: "3DES_EDE/CBC/PKCS5Padding" (keyBits is not used), or
     * "AES/CBC/PKCS5Padding" with keyBits 128, 192 or 256.
     */
    public void setEncryptionAlgorithm(String algorithm, int keyBits) throws PKCS7Exception {
        // Matching ignores case. 3DES passes with any keyBits, since encrypt always uses 168 bits
        // for it. AES passes only with 128, 192 or 256, so AES with 160 is rejected.
        if (!"3DES_EDE/CBC/PKCS5Padding".equalsIgnoreCase(algorithm)
            && !("AES/CBC/PKCS5Padding".equalsIgnoreCase(algorithm)
                && (keyBits == 128 || keyBits == 192 || keyBits == 256)))
            throw new PKCS7Exception("Unsupported content encryption " + algorithm + " (" + keyBits + " bits).");
        contentEncryption = algorithm;
        this.keyBits = keyBits;
    }

    /** Sets the content to encrypt. */
    public void setContentInfo(Data content) throws PKCS7Exception {
        if (content == null || content.getData() == null)
            throw new PKCS7Exception("Content data is not set.");
        this.content = content;
        // Clearing the cached ciphertext makes the next encoding encrypt the new content with a
        // fresh key.
        encrypted = null;
    }

    /** The decrypted content after readFinal, or the content set for writing. */
    public ContentInfo getContent() {
        return content;
    }

    private DatabaseService database() throws PKCS7Exception {
        // Writing and reading both need the database: certificates are looked up by issuer and
        // serial number, and private keys by certificate.
        if (pathCtx == null || pathCtx.getDatabase() == null)
            throw new PKCS7Exception("No database to find the recipients in.");
        return pathCtx.getDatabase();
    }

    private Certificate certificateOf(X500Name issuer, byte[] serial) throws PKCS7Exception {
        try {
            Vector found = new Vector();
            // When several certificates match, the first one found is used. No match gives null,
            // so each caller chooses its own error.
            database().selectCertificateByIssuerAndSerialNumber(issuer, serial, found);
            return found.isEmpty() ? null : (Certificate) found.get(0);
        } catch (CertJException e) {
            throw new PKCS7Exception("Could not search the database: " + e.getMessage(), e);
        }
    }

    private static String jdkTransformation(byte[] oid) throws PKCS7Exception {
        // Maps an OID read from a message to the JDK cipher name. For example, the AES prefix
        // followed by 22 gives "AES"; the key length then comes from the decrypted key bytes, not
        // from the OID.
        if (Arrays.equals(oid, Algorithms.DES_EDE3_CBC))
            return "DESede";
        if (oid.length == Algorithms.AES_CBC_PREFIX.length + 1
            && Arrays.equals(Arrays.copyOf(oid, oid.length - 1), Algorithms.AES_CBC_PREFIX)
            && (oid[oid.length - 1] == 2 || oid[oid.length - 1] == 22 || oid[oid.length - 1] == 42))
            return "AES";
        // Any other OID is refused, including the AES prefix followed by some other last byte.
        throw new PKCS7Exception("Unsupported content encryption algorithm.");
    }

    /** Encrypts the content for the recipients (once). */
    private void encrypt() throws PKCS7Exception {
        // All three must be set before the first encoding.
        if (content == null || contentEncryption == null || recipients.isEmpty())
            throw new PKCS7Exception("Content, content encryption and recipients must be set.");
        try {
            // The cipher is chosen from the algorithm name's prefix, ignoring case, in line with
            // what setEncryptionAlgorithm accepted.
            boolean aes = contentEncryption.toUpperCase().startsWith("AES");
            KeyGenerator generator = KeyGenerator.getInstance(aes ? "AES" : "DESede");
            // 3DES always uses 168 bits; keyBits is read only for AES.
            generator.init(aes ? keyBits : 168);
            SecretKey key = generator.generateKey();
            if (aes) {
                contentAlgorithmOid = Arrays.copyOf(Algorithms.AES_CBC_PREFIX, Algorithms.AES_CBC_PREFIX.length + 1);
                // The last OID byte follows keyBits: 128 gives 2, 192 gives 22 and 256 gives 42.
                // When reading, jdkTransformation accepts exactly these three.
                contentAlgorithmOid[contentAlgorithmOid.length - 1] = (byte) (keyBits == 128 ? 2 : keyBits == 192 ? 22 : 42);
            } else {
                contentAlgorithmOid = Algorithms.DES_EDE3_CBC.clone();
            }
            Cipher cipher = Cipher.getInstance((aes ? "AES" : "DESede") + "/CBC/PKCS5Padding");
            // The IV length is the cipher's block size, 16 bytes for AES and 8 for DESede. A fresh
            // random IV is drawn for every encryption.
            iv = new byte[aes ? 16 : 8];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(content.getData());
            for (RecipientInfo recipient : recipients) {
                // Every recipient must have a certificate in the database at encryption time. A
                // missing or non-X.509 certificate aborts the whole encryption.
                Certificate cert = certificateOf(recipient.getIssuerName(), recipient.getSerialNumber());
                if (!(cert instanceof X509Certificate))
                    throw new PKCS7Exception("The recipient's certificate is not in the database.");
                // The key is decoded by the JDK RSA key factory, so only RSA recipient keys can be
                // used here.
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(((X509Certificate) cert).getSubjectPublicKeyBER()));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, publicKey);
                // The raw content key bytes are encrypted with PKCS #1 v1.5 padding. The result is
                // stored on the caller's own RecipientInfo object, which this call therefore
                // changes.
                recipient.setEncryptedKey(rsa.doFinal(key.getEncoded()));
            }
            // Assigned only after every recipient has succeeded, so a failure leaves encrypted
            // null and the next encoding starts over with a new key and IV.
            encrypted = ciphertext;
        } catch (GeneralSecurityException e) {
            throw new PKCS7Exception("Could not encrypt the content: " + e.getMessage(), e);
        }
    }

    @Override
    byte[] encodeContent() throws PKCS7Exception {
        // Encryption runs at most once per content, so getContentInfoDERLen followed by
        // writeMessage produces the same bytes both times.
        if (encrypted == null)
            encrypt();
        try {
            // Each RecipientInfo is encoded to bytes first and added to the SET as an element that
            // is already encoded.
            OfContainer recipientSet = new OfContainer(0, true, 0, 0x3100, new EncodedContainer(0x3000));
            byte[] keyAlgorithm = Algorithms.identifier(Algorithms.RSA_ENCRYPTION, true);
            for (RecipientInfo recipient : recipients) {
                X500Name issuer = recipient.getIssuerName();
                byte[] name = new byte[issuer.getDERLen(0)];
                issuer.getDEREncoding(name, 0, 0);
                byte[] serial = recipient.getSerialNumber();
                byte[] key = recipient.getEncryptedKey();
                // RecipientInfo layout: version 0, a SEQUENCE of issuer name and serial number,
                // rsaEncryption with a NULL parameter, and the encrypted key as an OCTET STRING.
                byte[] info = ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                    new IntegerContainer(0, true, 0, 0),
                    new SequenceContainer(0), new EncodedContainer(0, true, 0, name, 0, name.length),
                    new IntegerContainer(0, true, 0, serial, 0, serial.length, true), new EndContainer(),
                    new EncodedContainer(0, true, 0, keyAlgorithm, 0, keyAlgorithm.length),
                    new OctetStringContainer(0, true, 0, key, 0, key.length), new EndContainer()});
                recipientSet.addContainer(new EncodedContainer(0, true, 0, info, 0, info.length));
            }
            byte[] dataOid = typeOID(DATA);
            // EnvelopedData layout: version 0 and the recipient SET, then encryptedContentInfo.
            // That holds the data content type, a SEQUENCE of the content algorithm OID with the
            // IV as an OCTET STRING, and the ciphertext in the implicitly tagged element that
            // octets reads back.
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new IntegerContainer(0, true, 0, 0), recipientSet,
                new SequenceContainer(0), new OIDContainer(0, true, 0, dataOid, 0, dataOid.length),
                new SequenceContainer(0),
                new OIDContainer(0, true, 0, contentAlgorithmOid, 0, contentAlgorithmOid.length),
                new OctetStringContainer(0, true, 0, iv, 0, iv.length), new EndContainer(),
                new OctetStringContainer(0x800000, true, 0, encrypted, 0, encrypted.length),
                new EndContainer(), new EndContainer()});
        } catch (ASN_Exception | NameException e) {
            throw new PKCS7Exception("Could not encode EnvelopedData: " + e.getMessage());
        }
    }

    /**
     * Reads the EnvelopedData ContentInfo of len bytes at offset. Returns true when the message
     * was read; readFinal then decrypts the content.
     */
    public boolean readInit(byte[] message, int offset, int len) throws PKCS7Exception {
        if (message == null)
            throw new PKCS7Exception("Message is null.");
        // Decoding works on a copy of the slice, so later changes to message do not affect the
        // decoded fields, and the offsets below start at 0.
        byte[] buf = Arrays.copyOfRange(message, offset, offset + len);
        // Earlier recipients and content are cleared, so a reused object reflects only this
        // message.
        recipients.clear();
        content = null;
        try {
            OIDContainer type = new OIDContainer(0);
            OfContainer recipientSet = new OfContainer(0, 0x3100, new EncodedContainer(0x3000));
            OIDContainer algorithm = new OIDContainer(0);
            OctetStringContainer ivContainer = new OctetStringContainer(0);
            EncodedContainer encryptedContent = new EncodedContainer(0x810000);
            // Decodes the outer ContentInfo and the EnvelopedData down to the algorithm, IV and
            // encrypted content. The version and the inner content type are consumed but not
            // checked, and each RecipientInfo stays an encoded element for the loop below.
            ASN1.berDecode(buf, 0, new ASN1Container[] {new SequenceContainer(0), type,
                new ChoiceContainer(0xA00000), new SequenceContainer(0), new IntegerContainer(0), recipientSet,
                new SequenceContainer(0), new EncodedContainer(0x0600), new SequenceContainer(0), algorithm,
                ivContainer, new EndContainer(), encryptedContent, new EndContainer(), new EndContainer(),
                new EndContainer(), new EndContainer()});
            // Only the outer content type is verified; any other type is rejected before the
            // fields are used.
            if (!Arrays.equals(copy(type), typeOID(ENVELOPED_DATA)))
                throw new PKCS7Exception("The message is not EnvelopedData.");
            contentAlgorithmOid = copy(algorithm);
            iv = copy(ivContainer);
            // When the encrypted content is absent, encrypted stays null and readFinal refuses to
            // run.
            encrypted = encryptedContent.dataPresent ? octets(encryptedContent) : null;
            for (int i = 0; i < recipientSet.getContainerCount(); i++) {
                ASN1Container entry = recipientSet.containerAt(i);
                EncodedContainer issuer = new EncodedContainer(0x3000);
                IntegerContainer serial = new IntegerContainer(0);
                OctetStringContainer key = new OctetStringContainer(0);
                // Each entry is decoded separately. Its version and key encryption algorithm are
                // skipped, and readFinal always decrypts the key with RSA.
                ASN1.berDecode(entry.data, entry.dataOffset, new ASN1Container[] {new SequenceContainer(0),
                    new IntegerContainer(0), new SequenceContainer(0), issuer, serial, new EndContainer(),
                    new EncodedContainer(0x3000), key, new EndContainer()});
                RecipientInfo recipient = new RecipientInfo();
                byte[] serialBytes = copy(serial);
                // The issuer is built from the raw encoded name at its offset within the entry.
                recipient.setIssuerAndSerialNumber(new X500Name(issuer.data, issuer.dataOffset, 0), serialBytes, 0,
                    serialBytes.length);
                recipient.setEncryptedKey(copy(key));
                recipients.add(recipient);
            }
            return true;
        } catch (ASN_Exception | NameException e) {
            throw new PKCS7Exception("Could not read EnvelopedData: " + e.getMessage());
        }
    }

    private static byte[] copy(ASN1Container c) {
        // Copies the dataLen bytes at dataOffset. For an EncodedContainer these include the tag
        // and length, which octets relies on.
        return Arrays.copyOfRange(c.data, c.dataOffset, c.dataOffset + c.dataLen);
    }

    /** The octets of an [0] IMPLICIT OCTET STRING, primitive or constructed. */
    private static byte[] octets(EncodedContainer element) throws ASN_Exception {
        byte[] tlv = copy(element);
        // The constructed bit of the first byte tells the two forms apart. A primitive element
        // gets the OCTET STRING tag so the ordinary decoder can read its octets.
        if ((tlv[0] & 0x20) == 0) {
            tlv[0] = 0x04;
            OctetStringContainer octets = new OctetStringContainer(0);
            ASN1.berDecode(tlv, 0, new ASN1Container[] {octets});
            return copy(octets);
        }
        // A constructed element gets the SEQUENCE tag, so its parts decode as a SEQUENCE OF OCTET
        // STRING and their octets are joined in order. For example, parts of 16 and 8 bytes give
        // 24.
        tlv[0] = 0x30;
        OfContainer pieces = new OfContainer(0, 0x3000, new OctetStringContainer(0));
        ASN1.berDecode(tlv, 0, new ASN1Container[] {pieces});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < pieces.getContainerCount(); i++) {
            byte[] piece = copy(pieces.containerAt(i));
            out.write(piece, 0, piece.length);
        }
        return out.toByteArray();
    }

    /**
     * Decrypts the content with the private key of the first recipient the database holds one
     * for. Returns false when no recipient's key is available.
     */
    public boolean readFinal() throws PKCS7Exception {
        if (encrypted == null)
            throw new PKCS7Exception("No encrypted content has been read.");
        DatabaseService db = database();
        // Without a CertJ object, the JSAFE cipher is created on the "Java" device.
        String device = certJ == null ? "Java" : certJ.getDevice();
        for (RecipientInfo recipient : recipients) {
            try {
                Certificate cert = certificateOf(recipient.getIssuerName(), recipient.getSerialNumber());
                // Recipients with no certificate or private key in the database are skipped, so a
                // message for several recipients decrypts with whichever one is held locally.
                if (cert == null)
                    continue;
                JSAFE_PrivateKey privateKey = db.selectPrivateKeyByCertificate(cert);
                if (privateKey == null)
                    continue;
                // Decrypts the content key through JSAFE with the private key from the database,
                // joining the decryptUpdate and decryptFinal output into the raw key bytes.
                JSAFE_AsymmetricCipher rsa = JSAFE_AsymmetricCipher.getInstance("RSA/PKCS1Block02Pad", device);
                rsa.decryptInit(privateKey);
                byte[] encryptedKey = recipient.getEncryptedKey();
                ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
                keyBytes.write(rsa.decryptUpdate(encryptedKey, 0, encryptedKey.length));
                keyBytes.write(rsa.decryptFinal());
                // The content cipher comes from the OID read by readInit, not from
                // setEncryptionAlgorithm, and it uses the IV read along with that OID.
                String name = jdkTransformation(contentAlgorithmOid);
                Cipher cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes.toByteArray(), name),
                    new IvParameterSpec(iv));
                Data data = new Data();
                byte[] plain = cipher.doFinal(encrypted);
                data.setContent(plain, 0, plain.length);
                content = data;
                return true;
            } catch (CertJException | JSAFE_Exception | java.io.IOException e) {
                throw new PKCS7Exception("Could not decrypt the content key: " + e.getMessage(), e);
            } catch (GeneralSecurityException e) {
                throw new PKCS7Exception("Could not decrypt the content: " + e.getMessage(), e);
            }
        }
        // False means no recipient had both a certificate and a private key in the database.
        return false;
    }
}
