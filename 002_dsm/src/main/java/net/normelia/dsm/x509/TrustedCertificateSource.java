/*
 * Fills its inherited cache from another source. Certificates already present by thumbprint are
 * kept as they are, and a failure to read the source throws before anything is added.
 */
package net.normelia.dsm.x509;

import java.util.List;

import net.normelia.dsm.DSMException;

public class TrustedCertificateSource extends CachedCertificateSource {

    public void importAsTrusted(CertificateSource source) throws DSMException {
        List<DSMCertificate> certTokenList = source.getCertificates();
        for (DSMCertificate certToken : certTokenList) {
            certCache.addCertificate(certToken);
        }
    }
}
