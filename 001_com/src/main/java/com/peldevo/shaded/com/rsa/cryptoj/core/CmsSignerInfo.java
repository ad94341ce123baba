/*
 * Models one RFC 5652 SignerInfo in two forms that share the read-only getters. A value read from
 * DER can check a signature, given the content digest, through check. A signer made from a private
 * key and certificate builds a new SignerInfo value through sign. Fields that belong to the other
 * form stay null: signature and the encoded signed attributes for a signer, and the key and
 * certificate for a read value. The signed attributes are always signed and checked under the SET
 * tag, even though the SignerInfo stores them under [0].
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.SignerInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.security.auth.x500.X500Principal;

/**
 * A SignerInfo of signed data (RFC 5652, 5.3): either read from an encoding, when it can check
 * its signature, or made from a private key and certificate, when it can sign.
 */
public final class CmsSignerInfo implements SignerInfo
{
    /** id-contentType, the content-type attribute. */
    static final String CONTENT_TYPE_ATTRIBUTE = "1.2.840.113549.1.9.3";

    /** id-messageDigest, the message-digest attribute. */
    static final String MESSAGE_DIGEST_ATTRIBUTE = "1.2.840.113549.1.9.4";

    /** Key algorithm identifiers of signature algorithms given without a digest. */
    private static final String[][] KEY_ALGORITHMS = {
        { "1.2.840.113549.1.1.1", "RSA" }, { "1.2.840.10045.2.1", "ECDSA" }, { "1.2.840.10040.4.1", "DSA" },
    };

    /**
     * For a read value, exactly one way of naming the signer is set: issuer with serial number, or
     * subjectKeyIdentifier. A signer made from a key always uses issuer and serial number.
     */
    private final X500Principal issuer;

    private final BigInteger serialNumber;

    private final byte[] subjectKeyIdentifier;

    private final String digestOid;

    private final Attribute[] signedAttributes;

    private final Attribute[] unsignedAttributes;

    /** The DER of the signed attributes as a SET, as signed; {@code null} if there are none. */
    private final byte[] signedAttributesEncoding;

    private final String signatureOid;

    private final byte[] signature;

    /**
     * Set only by the signing constructor, so calling sign on a value read from DER has no key to
     * sign with.
     */
    private final PrivateKey privateKey;

    private final X509Certificate certificate;

    /**
     * A signer read from a SignerInfo value.
     */
    CmsSignerInfo(Asn1Value value) throws IOException
    {
        AnyValue sid = (AnyValue) value.getComponent("sid");
        Asn1InputStream sidReader = Asn1InputStream.open(sid.getBytes());
        // A sid tagged [0] is an implicit SubjectKeyIdentifier, so its content is the key ID
        // itself. Any other tag is read as IssuerAndSerialNumber.
        if (sidReader.getTag() == Asn1Codec.contextTag(0)) {
            issuer = null;
            serialNumber = null;
            subjectKeyIdentifier = sidReader.getContent();
        } else {
            Asn1Value issuerAndSerial = Asn1Codec.decode("IssuerAndSerialNumber", sid.getBytes());
            issuer = new X500Principal(((Asn1Name) issuerAndSerial.getComponent(0)).getBytes());
            serialNumber = ((AsnInteger) issuerAndSerial.getComponent(1)).toBigInteger();
            subjectKeyIdentifier = null;
        }
        digestOid = new AlgorithmIdentifier(value.getComponent("digestAlgorithm")).getAlgorithmOid().toString();
        AnyValue signed = (AnyValue) value.getComponent("signedAttrs");
        if (signed == null) {
            signedAttributesEncoding = null;
            signedAttributes = new Attribute[0];
        } else {
            signedAttributesEncoding = signed.copyBytes();
            // RFC 5652 computes the signature over the signed attributes with the SET OF tag
            // (0x31), not the [0] tag (0xA0) stored in the SignerInfo. Swapping the first byte
            // gives the exact bytes that were signed.
            signedAttributesEncoding[0] = 0x31;
            signedAttributes = attributes(signedAttributesEncoding);
        }
        signatureOid = new AlgorithmIdentifier(value.getComponent("signatureAlgorithm")).getAlgorithmOid().toString();
        signature = ((Asn1ByteArray) value.getComponent("signature")).getBytes();
        Asn1Value unsigned = value.getComponent("unsignedAttrs");
        unsignedAttributes = unsigned == null ? new Attribute[0]
            : attributes(Asn1Codec.encodeDer(unsigned.retag(Asn1Codec.TAG_SET)));
        privateKey = null;
        certificate = null;
    }

    /**
     * A signer that signs with the key.
     *
     * @param privateKey the signer's private key (RSA, EC or DSA)
     * @param certificate the signer's certificate
     * @param digestAlgorithm the digest, such as {@code "SHA256"}; {@code null} for SHA-256
     * @param signedAttributes attributes to sign besides content type and message digest, or
     *        {@code null}
     * @param unsignedAttributes unsigned attributes, or {@code null}
     * @throws CMSException if the key or digest is not supported
     */
    public CmsSignerInfo(PrivateKey privateKey, X509Certificate certificate, String digestAlgorithm,
                         Attribute[] signedAttributes, Attribute[] unsignedAttributes) throws CMSException
    {
        if (privateKey == null || certificate == null) {
            throw new CMSException("A signer needs a private key and a certificate.");
        }
        // A null digest name means SHA256. A name OcspEncoder does not know gives a null OID,
        // which is rejected here.
        this.digestOid = OcspEncoder.digestOid(digestAlgorithm == null ? "SHA256" : digestAlgorithm);
        if (digestOid == null) {
            throw new CMSException("Unsupported digest algorithm: " + digestAlgorithm);
        }
        // For example, an RSA key with the SHA-256 OID gives "SHA256withRSA", which ValueReader
        // turns into the signature OID. A name it cannot map is rejected.
        this.signatureOid = ValueReader.oidOf(signatureName(digestOid, keyAlgorithm(privateKey.getAlgorithm())));
        if (signatureOid == null) {
            throw new CMSException("Unsupported signature algorithm for a " + privateKey.getAlgorithm() + " key.");
        }
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.issuer = certificate.getIssuerX500Principal();
        this.serialNumber = certificate.getSerialNumber();
        this.subjectKeyIdentifier = null;
        // The arrays are cloned, so later changes to the caller's arrays do not alter what is
        // signed.
        this.signedAttributes = signedAttributes == null ? new Attribute[0] : signedAttributes.clone();
        this.unsignedAttributes = unsignedAttributes == null ? new Attribute[0] : unsignedAttributes.clone();
        this.signedAttributesEncoding = null;
        this.signature = null;
    }

    /**
     * Steps into the SET encoding and wraps each element's encoding as one Attribute, in order.
     */
    private static Attribute[] attributes(byte[] setEncoding) throws IOException
    {
        List<Attribute> result = new ArrayList<Attribute>();
        Asn1InputStream reader = Asn1InputStream.open(setEncoding);
        reader.parse();
        while (reader.hasNext()) {
            result.add(new Attribute(reader.getEncoded()));
        }
        return result.toArray(new Attribute[result.size()]);
    }

    private static String keyAlgorithm(String algorithm)
    {
        // An "EC" key is signed with ECDSA, and other key names are upper-cased. For example,
        // "rsa" becomes "RSA".
        return "EC".equalsIgnoreCase(algorithm) ? "ECDSA" : algorithm.toUpperCase();
    }

    /**
     * The provider name of a signature algorithm, such as {@code "SHA256withRSA"}.
     */
    private static String signatureName(String digestOid, String keyAlgorithm)
    {
        String digest = OcspEncoder.digestName(digestOid);
        // The hyphen is dropped to form the provider name: for example, "SHA-256" becomes
        // "SHA256withECDSA". An unknown digest gives null.
        return digest == null ? null : digest.replace("-", "") + "with" + keyAlgorithm;
    }

    /**
     * @return the identifier of the digest algorithm
     */
    String getDigestOid()
    {
        return digestOid;
    }

    /**
     * @return the signer's certificate, for a signer that signs
     */
    X509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * Checks the signature of a signer that was read.
     *
     * @param publicKey the signer's public key
     * @param contentDigest the digest of the content with the signer's digest algorithm
     * @param contentType the type of the content
     * @return {@code null} if the signature is valid, otherwise why it is not
     */
    String check(PublicKey publicKey, byte[] contentDigest, String contentType)
    {
        // Some signers put a bare key algorithm OID in signatureAlgorithm. In that case the
        // signature name is built from it and the digest OID, for example rsaEncryption with
        // SHA-256 gives SHA256withRSA.
        String name = ValueReader.nameOf(signatureOid);
        if (name == null) {
            for (String[] row : KEY_ALGORITHMS) {
                if (row[0].equals(signatureOid)) {
                    name = signatureName(digestOid, row[1]);
                }
            }
        }
        if (name == null) {
            return "Unsupported signature algorithm: " + signatureOid;
        }
        try {
            // Without signed attributes, the signature covers the content itself and can only be
            // checked against the digest.
            if (signedAttributesEncoding == null) {
                return checkOverContent(publicKey, name, contentDigest);
            }
            byte[] digestValue = null;
            String typeValue = null;
            for (Attribute attribute : signedAttributes) {
                Asn1Value decoded = Asn1Codec.decode("Attribute", attribute.getEncoded());
                String type = ((AlgorithmId) decoded.getComponent(0)).getOid();
                Asn1Value values = decoded.getComponent(1);
                // Attributes with zero or several values are ignored. A message digest attribute
                // with two values therefore counts as missing and fails the check.
                if (values.size() != 1) {
                    continue;
                }
                byte[] first = ((AnyValue) values.getComponent(0)).getBytes();
                if (MESSAGE_DIGEST_ATTRIBUTE.equals(type)) {
                    digestValue = ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, first)).getBytes();
                } else if (CONTENT_TYPE_ATTRIBUTE.equals(type)) {
                    typeValue = ((AlgorithmId) Asn1Codec.decode(AsnObjectIdentifierType.INSTANCE, first)).getOid();
                }
            }
            // The message digest attribute is required. The content type attribute is compared
            // only when present.
            if (digestValue == null || !MessageDigest.isEqual(digestValue, contentDigest)) {
                return "The message digest attribute does not match the content.";
            }
            if (typeValue != null && !typeValue.equals(contentType)) {
                return "The content type attribute does not match the content.";
            }
            Signature verifier = Signature.getInstance(name);
            verifier.initVerify(publicKey);
            // Verifies over the SET-tagged bytes kept by the constructor, not over the stored [0]
            // form.
            verifier.update(signedAttributesEncoding);
            return verifier.verify(signature) ? null : "The signature is not valid.";
        } catch (GeneralSecurityException e) {
            return "The signature could not be checked: " + e.getMessage();
        } catch (Asn1DecodeException e) {
            return "The signer information could not be read: " + e.getMessage();
        }
    }

    /**
     * Checks a signature made directly over the content (no signed attributes), given only the
     * digest of the content: for RSA the signature is opened and its DigestInfo compared.
     */
    private String checkOverContent(PublicKey publicKey, String name, byte[] contentDigest)
        throws GeneralSecurityException
    {
        // Only RSA signatures can be opened to recover the signed digest. Other key types fail
        // here with a message rather than an exception.
        if (!name.endsWith("withRSA")) {
            return "Signatures without signed attributes are checked for RSA only.";
        }
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, publicKey);
        // Opening the PKCS #1 v1.5 signature with the public key yields the DER DigestInfo that
        // was signed.
        byte[] digestInfo = rsa.doFinal(signature);
        Asn1Value decoded = Asn1Codec.decode("DigestInfo", digestInfo);
        String oid = new AlgorithmIdentifier(decoded.getComponent(0)).getAlgorithmOid().toString();
        byte[] digest = ((Asn1ByteArray) decoded.getComponent(1)).getBytes();
        // Both the digest algorithm and the digest bytes must match. The DigestInfo's algorithm
        // parameters are not compared.
        return oid.equals(digestOid) && MessageDigest.isEqual(digest, contentDigest) ? null
            : "The signature is not valid.";
    }

    /**
     * Signs for a signer made from a private key.
     *
     * @param contentDigest the digest of the content with the signer's digest algorithm
     * @param contentType the type of the content
     * @return the SignerInfo value
     * @throws CMSException if signing fails
     */
    Asn1Value sign(byte[] contentDigest, AlgorithmId contentType) throws CMSException
    {
        // The caller's attributes come first, followed by the content type and message digest
        // attributes, which are always added here.
        List<Object> signed = new ArrayList<Object>();
        for (Attribute attribute : signedAttributes) {
            signed.add(new AnyValue(attribute.getEncoded()));
        }
        signed.add(Asn1Codec.encode("Attribute", new Object[] {
            new AlgorithmId(CONTENT_TYPE_ATTRIBUTE), new Object[] { contentType } }));
        signed.add(Asn1Codec.encode("Attribute", new Object[] {
            new AlgorithmId(MESSAGE_DIGEST_ATTRIBUTE),
            new Object[] { Asn1Codec.encode(OctetStringType.INSTANCE, contentDigest) } }));
        // The type of an Attribute's second component, its SET of values, is reused to encode the
        // whole attribute list as a SET. This is the form that gets signed.
        Asn1Type attributeSet = Asn1Registry.INSTANCE.lookup("Attribute").componentAt(1);
        byte[] signedEncoding = Asn1Codec.encodeDer(Asn1Codec.encode(attributeSet, signed));
        byte[] signatureValue;
        try {
            Signature signer = Signature.getInstance(ValueReader.nameOf(signatureOid));
            signer.initSign(privateKey);
            signer.update(signedEncoding);
            signatureValue = signer.sign();
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
        Object issuerAndSerial;
        try {
            // The issuer Name is decoded from the certificate's encoding, so it is copied into the
            // SignerInfo without being rebuilt from strings.
            issuerAndSerial = Asn1Codec.encode("IssuerAndSerialNumber", new Object[] {
                Asn1Codec.decode("Name", certificate.getIssuerX500Principal().getEncoded()),
                certificate.getSerialNumber() });
        } catch (Asn1DecodeException e) {
            throw new CMSException(e);
        }
        Object unsigned = null;
        if (unsignedAttributes.length > 0) {
            List<Object> values = new ArrayList<Object>();
            for (Attribute attribute : unsignedAttributes) {
                values.add(new AnyValue(attribute.getEncoded()));
            }
            unsigned = values;
        }
        // Signature OIDs under the PKCS #1 arc get NULL parameters. Others, such as ECDSA and DSA,
        // leave the parameters out.
        boolean rsa = signatureOid.startsWith("1.2.840.113549.1.1.");
        // In the SignerInfo the signed attributes carry [0] in place of the SET tag.
        byte[] taggedSignedAttributes = signedEncoding.clone();
        taggedSignedAttributes[0] = (byte) 0xA0;
        // Version 1 goes with an IssuerAndSerialNumber sid. The digest AlgorithmIdentifier has no
        // parameters, and a null unsigned list leaves unsignedAttrs out.
        return Asn1Codec.encode("SignerInfo", new Object[] {
            1, issuerAndSerial,
            new Object[] { new AlgorithmId(digestOid), null },
            new AnyValue(taggedSignedAttributes),
            new Object[] { new AlgorithmId(signatureOid), rsa ? new AsnNullValue() : null },
            signatureValue, unsigned });
    }

    /**
     * @return whether the signer identifier names the certificate
     */
    boolean identifies(X509Certificate cert)
    {
        if (subjectKeyIdentifier != null) {
            // The extension value is an OCTET STRING wrapping the SubjectKeyIdentifier, itself an
            // OCTET STRING, so the key ID is unwrapped twice before comparing. A certificate
            // without the extension never matches.
            byte[] extension = cert.getExtensionValue("2.5.29.14");
            if (extension == null) {
                return false;
            }
            byte[] ski = ((Asn1ByteArray) Asn1Codec.decode("SubjectKeyIdentifier",
                ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, extension)).getBytes())).getBytes();
            return Arrays.equals(ski, subjectKeyIdentifier);
        }
        // Both the issuer name and the serial number must be equal.
        return issuer.equals(cert.getIssuerX500Principal()) && serialNumber.equals(cert.getSerialNumber());
    }

    @Override
    public Attribute[] getSignedAttributes()
    {
        // Returns a copy each time, so callers cannot change the attributes held by this object.
        return signedAttributes.clone();
    }

    @Override
    public Attribute[] getUnsignedAttributes()
    {
        return unsignedAttributes.clone();
    }

    @Override
    public X500Principal getIssuer()
    {
        return issuer;
    }

    @Override
    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    @Override
    public byte[] getSubjectKeyIdentifier()
    {
        return subjectKeyIdentifier == null ? null : subjectKeyIdentifier.clone();
    }
}
