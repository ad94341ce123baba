/*
 * Builds the DER content of a PKCS #7 SignedData from either the data to sign or a precomputed
 * digest, plus SignerInfo objects and optional certificates. Signing is lazy: encodeContent signs
 * every SignerInfo whose encrypted digest is still null. Because of that, any setter that changes
 * what is signed calls resetSignatures, which forces a fresh signature at the next encoding. The
 * private key comes from the path context's database and is found through the signer's issuer and
 * serial number. content and digest exclude each other: setting one clears the other.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.CertJException;
import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.ContentType;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.X501Attribute;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Session;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A PKCS #7 SignedData built for signing. The content is a Data object, or only its digest
 * (setDigest). Each SignerInfo is signed with the private key that the path context's database
 * holds for the signer's certificate, the first time the message length or encoding is asked
 * for. When signer infos have authenticated attributes, or when only a digest is given, the
 * contentType and messageDigest attributes are set and the attributes are signed.
 */
public class SignedData extends ContentInfo {

    /** messageDigest 1.2.840.113549.1.9.4 */
    private static final byte[] MESSAGE_DIGEST_OID =
        {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x04};

    /**
     * After any setter at most one of content and digest is non-null, and contentDigest hashes
     * content only when digest is null.
     */
    private Data content;
    private byte[] digest;
    private String digestAlgorithm;
    /**
     * When true, encodeContent writes the content info without the data bytes; the signatures are
     * made the same way either way.
     */
    private boolean detached;
    /**
     * Signers are signed and encoded in this order. The same vector is handed out by
     * getSignerInfos, so entries added through it skip the null check in addSignerInfo.
     */
    private final Vector<SignerInfo> signerInfos = new Vector<SignerInfo>();
    private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();

    SignedData(CertJ certJ, CertPathCtx pathCtx) {
        super(certJ, pathCtx);
    }

    @Override
    public int getContentType() {
        return SIGNED_DATA;
    }

    /** Sets the content to sign. */
    public void setContentInfo(Data content) throws PKCS7Exception {
        // A Data holding null bytes is refused here because contentDigest and sign read getData
        // without checking it.
        if (content == null || content.getData() == null)
            throw new PKCS7Exception("Content data is not set.");
        this.content = content;
        // Only a switch away from a given digest undoes the detached flag that setDigest forced; a
        // flag set through createDetachedSignature survives a new content.
        if (this.digest != null)
            this.detached = false;
        this.digest = null;
        // Signatures made earlier cover the old content, so they are dropped and remade at the
        // next encoding.
        resetSignatures();
    }

    /**
     * Gives the digest of detached content under digestAlgorithm (e.g. "SHA256") instead of the
     * content. The message is then detached.
     */
    public void setDigest(byte[] digest, String digestAlgorithm) throws PKCS7Exception {
        if (digest == null)
            throw new PKCS7Exception("Digest is null.");
        // The returned identifier is discarded; the call is made so that a name the encoder cannot
        // use fails now rather than at encoding.
        Algorithms.digest(digestAlgorithm);
        // Cloned so later changes to the caller's array cannot alter what gets signed or embedded
        // in the messageDigest attribute.
        this.digest = digest.clone();
        this.digestAlgorithm = digestAlgorithm;
        this.content = null;
        // A digest alone leaves no data to embed, so the message has to be detached.
        this.detached = true;
        resetSignatures();
    }

    /** Leaves the content out of the message; the signatures still cover it. */
    public void createDetachedSignature() throws PKCS7Exception {
        // Only the flag is set, so this must follow setContentInfo or setDigest; a later
        // setContentInfo after a digest clears it again.
        if (content == null && digest == null)
            throw new PKCS7Exception("No content or digest to sign.");
        detached = true;
    }

    public void addSignerInfo(SignerInfo signerInfo) throws PKCS7Exception {
        if (signerInfo == null)
            throw new PKCS7Exception("SignerInfo is null.");
        signerInfos.add(signerInfo);
    }

    /** The signer infos, in the order added. */
    public Vector getSignerInfos() {
        // The live vector is returned, so changes through it change what encodeContent signs.
        return signerInfos;
    }

    public void addCertificate(X509Certificate certificate) throws PKCS7Exception {
        if (certificate == null)
            throw new PKCS7Exception("Certificate is null.");
        certificates.add(certificate);
    }

    /** Drops the signatures and the content held. */
    public void clearSensitiveData() {
        // Afterwards setContentInfo or setDigest must be called again before encodeContent, since
        // the cleared signatures are remade from content or digest.
        resetSignatures();
        content = null;
        digest = null;
    }

    private void resetSignatures() {
        for (SignerInfo info : signerInfos)
            info.setEncryptedDigest(null);
    }

    /** The digest of the content under algorithm. */
    private byte[] contentDigest(String algorithm) throws PKCS7Exception {
        // The comparison ignores case, so a digest given as SHA256 serves a signer asking for
        // sha256; a copy is returned so the attribute built from it cannot change the stored
        // digest.
        if (digest != null) {
            if (!algorithm.equalsIgnoreCase(digestAlgorithm))
                throw new PKCS7Exception("The digest given is a " + digestAlgorithm + " digest, the signer uses "
                    + algorithm + ".");
            return digest.clone();
        }
        if (content == null)
            throw new PKCS7Exception("No content or digest to sign.");
        try {
            // The name is first mapped to the JDK's hyphenated form, so SHA256 is hashed as
            // SHA-256.
            return MessageDigest.getInstance(jdkDigestName(algorithm)).digest(content.getData());
        } catch (NoSuchAlgorithmException e) {
            throw new PKCS7Exception("Unknown digest algorithm " + algorithm + ".");
        }
    }

    /** "SHA256" to "SHA-256" and so on. */
    private static String jdkDigestName(String name) {
        // Trace: "sha256" becomes "SHA256", starts with SHA and not SHA-, is longer than 3 and is
        // not SHA1, so it gives "SHA-256". "SHA1" gives "SHA-1". "SHA-512" and "MD5" come back
        // upper-cased and unchanged, and "SHA" stays "SHA" because its length is 3.
        String upper = name.toUpperCase();
        if (upper.startsWith("SHA") && !upper.startsWith("SHA-") && upper.length() > 3 && !"SHA1".equals(upper))
            return "SHA-" + upper.substring(3);
        return "SHA1".equals(upper) ? "SHA-1" : upper;
    }

    /**
     * Signs one SignerInfo and stores the signature in it. The signature covers either the encoded
     * authenticated attributes or the raw content. The key is found by looking up the signer's
     * certificate and then the private key the database holds for that certificate.
     */
    private void sign(SignerInfo info) throws PKCS7Exception {
        if (pathCtx == null || pathCtx.getDatabase() == null)
            throw new PKCS7Exception("No database to find the signer's private key in.");
        DatabaseService db = pathCtx.getDatabase();
        byte[] toBeSigned;
        X501Attributes attributes = info.getAuthenticatedAttrs();
        // Attributes are needed when the signer already has some, or when only a digest exists and
        // there are no content bytes to sign directly.
        if (attributes != null || digest != null) {
            if (attributes == null)
                attributes = new X501Attributes();
            // An existing contentType attribute is kept; only a missing one is added, with the
            // Data type identifier.
            if (attributes.getAttributeByType(X501Attribute.CONTENT_TYPE) == null) {
                byte[] dataOid = typeOID(DATA);
                attributes.addAttribute(new ContentType(dataOid, 0, dataOid.length));
            }
            byte[] messageDigest = contentDigest(info.getDigestAlgorithm());
            NonStandardAttribute digestAttribute = new NonStandardAttribute();
            digestAttribute.setOID(MESSAGE_DIGEST_OID, 0, MESSAGE_DIGEST_OID.length);
            // The digest is wrapped as a DER OCTET STRING with a one-byte length, so it must be
            // shorter than 128 bytes. A SHA-256 digest gives 0x04, 0x20, then its 32 bytes.
            byte[] value = new byte[messageDigest.length + 2];
            value[0] = 0x04;
            value[1] = (byte) messageDigest.length;
            System.arraycopy(messageDigest, 0, value, 2, messageDigest.length);
            digestAttribute.setValue(value, 0, value.length);
            attributes.addAttribute(digestAttribute);
            // This call also clears the encrypted digest, which does no harm because the new
            // signature is stored only after it.
            info.setAuthenticatedAttrs(attributes);
            // The bytes signed use special 0, while SignerInfo.encode writes the same attributes
            // with special 0x800000, so the tag signed differs from the tag carried in the
            // message.
            toBeSigned = SignerInfo.encodeAttributes(attributes, 0);
        } else {
            // Without attributes the signature covers the content bytes themselves.
            toBeSigned = content.getData();
        }
        try {
            Vector found = new Vector();
            // Only the first certificate matching issuer and serial number is used to find the
            // key.
            db.selectCertificateByIssuerAndSerialNumber(info.getIssuerName(), info.getSerialNumber(), found);
            if (found.isEmpty())
                throw new PKCS7Exception("The signer's certificate is not in the database.");
            JSAFE_PrivateKey key = db.selectPrivateKeyByCertificate((Certificate) found.get(0));
            if (key == null)
                throw new PKCS7Exception("The database holds no private key for the signer.");
            // With no CertJ the Java device is used and no PKCS #11 sessions are passed.
            String device = certJ == null ? "Java" : certJ.getDevice();
            JSAFE_Signature signer = JSAFE_Signature.getInstance(
                Algorithms.signature(info.getDigestAlgorithm(), info.getEncryptionAlgorithm()), device);
            JSAFE_Session[] sessions = certJ == null ? null : certJ.getPKCS11Sessions();
            // When CertJ has PKCS #11 sessions the key is initialised with them; otherwise the
            // plain two-argument init is used.
            if (sessions != null)
                signer.signInit(key, null, null, sessions);
            else
                signer.signInit(key, null);
            signer.signUpdate(toBeSigned, 0, toBeSigned.length);
            info.setEncryptedDigest(signer.signFinal());
        } catch (CertJException e) {
            throw new PKCS7Exception("Could not sign: " + e.getMessage(), e);
        } catch (JSAFE_Exception e) {
            throw new PKCS7Exception("Could not sign: " + e.getMessage(), e);
        }
    }

    @Override
    byte[] encodeContent() throws PKCS7Exception {
        if (signerInfos.isEmpty())
            throw new PKCS7Exception("SignedData has no signer.");
        try {
            OfContainer digestAlgorithms = new OfContainer(0, true, 0, 0x3100, new EncodedContainer(0x3000));
            List<String> seen = new ArrayList<String>();
            OfContainer signers = new OfContainer(0, true, 0, 0x3100, new EncodedContainer(0x3000));
            for (SignerInfo info : signerInfos) {
                // A signer is signed here on the first encoding or after a reset; one already
                // signed keeps its signature, so repeated encodings do not sign again.
                if (info.getEncryptedDigest() == null)
                    sign(info);
                String algorithm = info.getDigestAlgorithm().toUpperCase();
                // Names are compared upper-cased, so signers using "sha256" and "SHA256" add only
                // one digest algorithm entry.
                if (!seen.contains(algorithm)) {
                    seen.add(algorithm);
                    byte[] id = Algorithms.digest(algorithm);
                    digestAlgorithms.addContainer(new EncodedContainer(0, true, 0, id, 0, id.length));
                }
                byte[] signer = info.encode();
                signers.addContainer(new EncodedContainer(0, true, 0, signer, 0, signer.length));
            }
            // The data is left out when the message is detached or only a digest was given, yet a
            // Data content info is still written.
            byte[] data = detached || content == null ? null : content.encodeContent();
            byte[] contentInfo = encodeContentInfo(DATA, data);
            // The present flag is true only when a certificate was added, so an empty list leaves
            // the certificates field out of the encoding.
            OfContainer certs = new OfContainer(0x810000, !certificates.isEmpty(), 0, 0x3100,
                new EncodedContainer(0x3000));
            for (X509Certificate cert : certificates) {
                byte[] der = new byte[cert.getDERLen(0)];
                cert.getDEREncoding(der, 0, 0);
                certs.addContainer(new EncodedContainer(0, true, 0, der, 0, der.length));
            }
            // Fields in SignedData order: version 1, digest algorithms, content info, optional
            // certificates, signer infos.
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new IntegerContainer(0, true, 0, 1), digestAlgorithms,
                new EncodedContainer(0, true, 0, contentInfo, 0, contentInfo.length), certs, signers,
                new EndContainer()});
        } catch (ASN_Exception | CertificateException e) {
            throw new PKCS7Exception("Could not encode SignedData: " + e.getMessage());
        }
    }
}
