/*
 * Wraps a parsed platform certificate behind a class owned by the provider. The constructor has
 * the factory from X509CertFactory.platformFactory parse the DER bytes once. Every accessor then
 * forwards to that parsed instance, so return values, exceptions and null results are those of the
 * platform object. The parsed certificate is the only state, fixed at construction, so no call
 * order is needed.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The provider's own X.509 certificate object, made from the certificate's encoding. The fields
 * are read by the platform's X.509 certificate parser (of the "SUN" provider), to which each
 * accessor hands on.
 */
public final class ParsedX509Certificate extends X509Certificate
{
    private static final long serialVersionUID = 3395203519442618117L;

    private final X509Certificate parsed;

    /**
     * @param encoding the DER encoding of the certificate
     * @throws CertificateException if it is not a certificate
     */
    public ParsedX509Certificate(byte[] encoding) throws CertificateException
    {
        // Parsing is eager, so a malformed encoding fails here with CertificateException and not
        // on first use. A null encoding fails with NullPointerException from ByteArrayInputStream.
        // The byte array is not kept after parsing.
        this.parsed = (X509Certificate) X509CertFactory.platformFactory()
            .generateCertificate(new ByteArrayInputStream(encoding));
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
    {
        // Checks against the current time; the overload below checks against a given date.
        parsed.checkValidity();
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
    {
        parsed.checkValidity(date);
    }

    @Override
    public int getVersion()
    {
        return parsed.getVersion();
    }

    @Override
    public BigInteger getSerialNumber()
    {
        return parsed.getSerialNumber();
    }

    @Override
    public Principal getIssuerDN()
    {
        // Returns the X500Principal, not the parsed object's getIssuerDN, so the Principal handed
        // out is always an X500Principal.
        return parsed.getIssuerX500Principal();
    }

    @Override
    public Principal getSubjectDN()
    {
        // Same choice as for the issuer: the subject comes back as an X500Principal.
        return parsed.getSubjectX500Principal();
    }

    @Override
    public Date getNotBefore()
    {
        return parsed.getNotBefore();
    }

    @Override
    public Date getNotAfter()
    {
        return parsed.getNotAfter();
    }

    @Override
    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException
    {
        // The DER of the signed part of the certificate, the bytes that verify checks the
        // signature over.
        return parsed.getTBSCertificate();
    }

    @Override
    public byte[] getSignature()
    {
        return parsed.getSignature();
    }

    @Override
    public String getSigAlgName()
    {
        return parsed.getSigAlgName();
    }

    @Override
    public String getSigAlgOID()
    {
        return parsed.getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams()
    {
        return parsed.getSigAlgParams();
    }

    @Override
    public boolean[] getIssuerUniqueID()
    {
        return parsed.getIssuerUniqueID();
    }

    @Override
    public boolean[] getSubjectUniqueID()
    {
        return parsed.getSubjectUniqueID();
    }

    @Override
    public boolean[] getKeyUsage()
    {
        // Null when the certificate has no key usage extension, as X509Certificate defines.
        return parsed.getKeyUsage();
    }

    @Override
    public List<String> getExtendedKeyUsage() throws java.security.cert.CertificateParsingException
    {
        return parsed.getExtendedKeyUsage();
    }

    @Override
    public int getBasicConstraints()
    {
        // -1 when the certificate is not a CA. Otherwise it is the path length constraint, with
        // Integer.MAX_VALUE meaning no limit, as X509Certificate defines.
        return parsed.getBasicConstraints();
    }

    @Override
    public Collection<List<?>> getSubjectAlternativeNames() throws java.security.cert.CertificateParsingException
    {
        return parsed.getSubjectAlternativeNames();
    }

    @Override
    public Collection<List<?>> getIssuerAlternativeNames() throws java.security.cert.CertificateParsingException
    {
        return parsed.getIssuerAlternativeNames();
    }

    @Override
    public javax.security.auth.x500.X500Principal getIssuerX500Principal()
    {
        return parsed.getIssuerX500Principal();
    }

    @Override
    public javax.security.auth.x500.X500Principal getSubjectX500Principal()
    {
        return parsed.getSubjectX500Principal();
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException
    {
        // The bytes come from the parsed platform object, not from the array given to the
        // constructor.
        return parsed.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException
    {
        // The platform object chooses the signature provider; the overload below lets the caller
        // name one.
        parsed.verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException
    {
        parsed.verify(key, sigProvider);
    }

    @Override
    public String toString()
    {
        // The text is in the platform certificate's format.
        return parsed.toString();
    }

    @Override
    public PublicKey getPublicKey()
    {
        // The key object is produced by the platform parser, not by this provider's key factories.
        return parsed.getPublicKey();
    }

    @Override
    public boolean hasUnsupportedCriticalExtension()
    {
        return parsed.hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs()
    {
        return parsed.getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs()
    {
        return parsed.getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid)
    {
        // Returns the DER OCTET STRING that wraps the extension value, or null if the extension is
        // absent, as X509Certificate defines.
        return parsed.getExtensionValue(oid);
    }
}
