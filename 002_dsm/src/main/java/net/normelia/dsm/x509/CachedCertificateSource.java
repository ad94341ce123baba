/*
 * Exposes a CertificateCache as a CertificateSource: each instance creates its own empty cache,
 * and adding, looking up by subject and listing are passed straight through to it.
 */
package net.normelia.dsm.x509;

import java.util.List;

import javax.security.auth.x500.X500Principal;

public class CachedCertificateSource implements CertificateSource {

    /**
     * Protected so subclasses can fill the cache directly.
     */
    protected CertificateCache certCache;

    public CachedCertificateSource() {
        certCache = new CertificateCache();
    }

    public DSMCertificate addCertificate(DSMCertificate certificateToAdd) {
        return certCache.addCertificate(certificateToAdd);
    }

    public List<DSMCertificate> get(X500Principal subjectPrincipal) {
        return certCache.get(subjectPrincipal);
    }

    @Override
    public List<DSMCertificate> getCertificates() {
        return certCache.getCertificates();
    }
}
