/*
 * Reads X.509 certificates and CRLs for the provider by handing all parsing to the platform's
 * X.509 factory of the "SUN" provider. Every method looks that factory up afresh through
 * platformFactory. Certificates are then re-encoded and rebuilt as ParsedX509Certificate objects,
 * so callers always get the provider's own type. CRLs are returned exactly as the platform made
 * them. Parse failures surface as CertificateException, or as CRLException in the CRL methods.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.InputStream;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The X.509 certificate factory of the provider: certificates are read into
 * {@link ParsedX509Certificate} objects; CRLs are read by the platform's X.509 factory (of the
 * "SUN" provider).
 */
public final class X509CertFactory extends CertificateFactorySpi
{
    /**
     * @param context the FIPS 140 context of the provider
     * @param devices the devices of the provider; parsing needs neither
     */
    public X509CertFactory(FipsContext context, List<Device> devices)
    {
    }

    /**
     * Reads one DER certificate from the stream.
     */
    @Override
    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException
    {
        // The platform parses first, so malformed input fails there; getEncoded then yields the
        // DER bytes that ParsedX509Certificate reads a second time.
        return new ParsedX509Certificate(platformFactory().generateCertificate(in).getEncoded());
    }

    /**
     * Reads the certificates of the stream, each as by engineGenerateCertificate.
     */
    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException
    {
        List<Certificate> result = new ArrayList<Certificate>();
        // Every certificate the platform finds is rebuilt the same way, and the platform's order
        // is kept.
        for (Certificate cert : platformFactory().generateCertificates(in)) {
            result.add(new ParsedX509Certificate(cert.getEncoded()));
        }
        return result;
    }

    @Override
    public CRL engineGenerateCRL(InputStream in) throws CRLException
    {
        try {
            return platformFactory().generateCRL(in);
        } catch (CertificateException e) {
            // The factory lookup declares CertificateException, which this signature cannot throw,
            // so only its message is carried into the CRLException.
            throw new CRLException(e.getMessage());
        }
    }

    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException
    {
        try {
            return platformFactory().generateCRLs(in);
        } catch (CertificateException e) {
            throw new CRLException(e.getMessage());
        }
    }

    /**
     * The platform's X.509 factory, of the "SUN" provider: asked for by name alone, "X.509" would
     * give this factory again when this provider comes first.
     */
    static CertificateFactory platformFactory() throws CertificateException
    {
        // Nothing is cached: each call asks for a new platform factory.
        return CertificateFactory.getInstance("X.509", Security.getProvider("SUN"));
    }
}
