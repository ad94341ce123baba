/*
 * Holds an X.509 certificate together with the PKCS15Object value that describes it, which
 * CredentialBase.buildCertificateObject builds once, marked trusted, when the credential is
 * created.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

public final class CertificateCredential extends CredentialBase
{
    private final X509Certificate certificate;
    private Asn1Value attributes2;
    
    CertificateCredential(final X509Certificate certificate, final String name, final FipsContext provider, final List<Device> deviceList) throws CertificateEncodingException {
        super(name, provider, deviceList);
        this.certificate = certificate;
        // The attributes are built eagerly, so a certificate that cannot be encoded makes
        // construction fail with CertificateEncodingException instead of surfacing later in
        // getAttributes.
        this.buildAttributes();
    }
    
    X509Certificate getCertificate() {
        return this.certificate;
    }
    
    private void buildAttributes() throws CertificateEncodingException {
        this.attributes2 = this.buildCertificateObject(this.name, this.certificate, true);
    }
    
    Asn1Value getAttributes() {
        return this.attributes2;
    }
}
