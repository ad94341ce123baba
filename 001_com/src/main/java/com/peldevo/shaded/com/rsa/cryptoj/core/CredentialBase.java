/*
 * Provides the shared state and ASN.1 building steps for credentials: a name, a FipsContext and a
 * device list used when a key identifier has to be computed, and a creation time fixed at
 * construction. buildCertificateObject is the main path. It calls the helpers for subject key id,
 * subject name and authority key id, then nests their results with the issuer, serial number,
 * validity and the encoded certificate into one PKCS15Object value. Subclasses pass their fields
 * to this constructor and call buildCertificateObject afterward, as CertificateCredential does.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public abstract class CredentialBase
{
    /**
     * Set to the construction time; getCreationDate hands out clones, so a caller cannot change
     * this value through the returned Date.
     */
    private final Date creationDate;
    String name;
    FipsContext provider;
    final List<Device> attributes;
    /**
     * Two false values, written unchanged as the flags field of every CommonObjectAttributes built
     * here.
     */
    private static final boolean[] flags;
    
    CredentialBase(final String name, final FipsContext provider, final List<Device> attributes) {
        this.attributes = attributes;
        this.creationDate = new Date();
        this.name = name;
        this.provider = provider;
    }
    
    public Date getCreationDate() {
        return (Date)this.creationDate.clone();
    }
    
    public String getName() {
        return this.name;
    }
    
    Asn1Value buildSubjectName(final X509Certificate certificate) {
        return Asn1Codec.decode("Name", certificate.getSubjectX500Principal().getEncoded(), 0);
    }
    
    /**
     * Prefers the certificate's SubjectKeyIdentifier extension. Only when that extension is absent
     * is an identifier computed from the public key with this credential's provider and devices,
     * and a NoSuchAlgorithmException from that computation is rethrown unchecked.
     */
    byte[] buildSubjectKeyId(final X509Certificate certificate) {
        final byte[] certId = CertificateUtils.getExtension(certificate, ControlType.SUBJECT_KEY_IDENTIFIER);
        byte[] ei = null;
        if (certId != null) {
            ei = ((Asn1ByteArray)Asn1Codec.decode("SubjectKeyIdentifier", certId)).getBytes();
        }
        else {
            try {
                ei = CertificateUtils.computeKeyIdentifier(certificate.getPublicKey(), this.provider, this.attributes);
            }
            catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
        return ei;
    }
    
    /**
     * Returns null when the extension is missing and also when it has no keyIdentifier field, so
     * the authority id slot in CommonObjectAttributes is then empty.
     */
    byte[] buildAuthorityKeyId(final X509Certificate certificate) {
        byte[] akbi = null;
        final byte[] certAkid = CertificateUtils.getExtension(certificate, ControlType.AUTHORITY_KEY_IDENTIFIER);
        if (certAkid != null) {
            final Asn1Value akid = Asn1Codec.decode("AuthorityKeyIdentifier", certAkid);
            final Asn1Value keyId = akid.getComponent("keyIdentifier");
            if (keyId != null) {
                akbi = ((Asn1ByteArray)keyId).getBytes();
            }
        }
        return akbi;
    }
    
    Asn1Value buildCertificateObject(final String name, final X509Certificate certificate, final boolean isTrusted) throws CertificateEncodingException {
        final byte[] ei = this.buildSubjectKeyId(certificate);
        final Asn1Value subject = this.buildSubjectName(certificate);
        final byte[] akbi = this.buildAuthorityKeyId(certificate);
        boolean isCA = false;
        // getBasicConstraints returns -1 for a non-CA certificate and the path length limit (0 or
        // more) for a CA, so any value of 0 or above marks it as a CA.
        if (certificate.getBasicConstraints() >= 0) {
            isCA = true;
        }
        final Asn1Value issuer = Asn1Codec.decode("Name", certificate.getIssuerX500Principal().getEncoded(), 0);
        final Asn1Value issuerAndSerialNumber = Asn1Codec.encode("IssuerAndSerialNumber", new Object[] { issuer, certificate.getSerialNumber() });
        // Identifier type 1 is the issuer-and-serial form. Type 2, the key-identifier form, is
        // built below only when a subject key id exists; otherwise null is passed in its place.
        final Asn1Value credentialId = Asn1Codec.encode("CredentialIdentifier", new Object[] { 1, issuerAndSerialNumber });
        Asn1Value credentialId2 = null;
        if (ei != null) {
            final Asn1Value keyIdentifier = Asn1Codec.encode("Identifier", (Object)ei);
            credentialId2 = Asn1Codec.encode("CredentialIdentifier", new Object[] { 2, keyIdentifier });
        }
        Asn1Value credentialIdentifiers = Asn1Codec.encode("CredentialIdentifierSequence", new Object[] { credentialId, credentialId2 });
        credentialIdentifiers = credentialIdentifiers.wrapInContextTag(Asn1Codec.contextTag(2));
        // The positional fields are the key id, the CA flag, three fields left null, the
        // [2]-tagged identifier sequence, the trust flag passed in, and then the validity window.
        final Asn1Value x509General = Asn1Codec.encode("CommonCertificateAttributes", new Object[] { ei, isCA, null, null, null, credentialIdentifiers, isTrusted, certificate.getNotBefore(), certificate.getNotAfter() });
        // The full encoded certificate is embedded under context tag [0]. The issuer name is
        // decoded a second time so that it can carry its own [0] tag inside
        // X509CertificateAttributes.
        Asn1Value value = Asn1Codec.decode("Certificate", certificate.getEncoded(), 0);
        value = value.withContextTag(Asn1Codec.contextTag(0));
        final Asn1Value asn1Issuer = Asn1Codec.decode("Name", certificate.getIssuerX500Principal().getEncoded(), 0);
        final Asn1Value asn1IssuerCtx = asn1Issuer.withContextTag(Asn1Codec.contextTag(0));
        final Asn1Value cda = Asn1Codec.encode("CommonObjectAttributes", new Object[] { name, CredentialBase.flags, akbi, null, null });
        final Asn1Value x509 = Asn1Codec.encode("X509CertificateAttributes", new Object[] { value, subject, asn1IssuerCtx, certificate.getSerialNumber() });
        final Asn1Value certX509 = x509.withContextTag(Asn1Codec.contextTag(1));
        // The third slot is null, and the certificate attributes go in the fourth slot under
        // context tag [1].
        return Asn1Codec.encode("PKCS15Object", new Object[] { cda, x509General, null, certX509 });
    }
    
    static {
        flags = new boolean[] { false, false };
    }
}
