/*
 * Loads CRLs from files or streams during construction and caches only those accepted by a trusted
 * certificate for their issuer. Each input is parsed as X.509 and tried against every trusted
 * certificate registered under the CRL issuer's name. The first certificate that both verifies the
 * signature and has the crlSign key usage lets the CRL be stored through CachedCRLSource.addCRL.
 * An input that no candidate accepts ends construction with DSMException.
 */
package net.normelia.dsm.x509.crl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.KeyUsageBit;
import net.normelia.dsm.x509.TrustedCertificateSource;

@Slf4j
public class OfflineCRLSource extends CachedCRLSource {

    public OfflineCRLSource(TrustedCertificateSource trustedCertSource,
                            String... paths) throws DSMException {
        // Paths are handled in order, and the first one that cannot be opened ends construction
        // with DSMException.
        for (String path : paths) {
            InputStream is;
            try {
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                log.error("cannot load CRL[{}]", path);
                throw new DSMException(String.format("cannot load CRL[%s]", path), e);
            }
            addCRL(trustedCertSource, is);
        }
    }

    public OfflineCRLSource(TrustedCertificateSource trustedCertSource,
                            InputStream... fis) throws DSMException {
        for (InputStream is : fis) {
            addCRL(trustedCertSource, is);
        }
    }

    /**
     * Overloaded on the stream, apart from the inherited addCRL(DSMCRL), which it calls once a
     * trusted signer is found.
     */
    private void addCRL(TrustedCertificateSource trustedCertSource, InputStream inputStream)
            throws DSMException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509CRL x509CRL = (X509CRL) certificateFactory.generateCRL(inputStream);
            log.debug("x509CRL: " + x509CRL);
            Date thisUpdate = x509CRL.getThisUpdate();
            Date nextUpdate = x509CRL.getNextUpdate();
            // An overdue nextUpdate only logs a warning; the CRL is still processed.
            if (nextUpdate != null && nextUpdate.before(new Date())) {
                log.warn("next CRL update overdue: " + nextUpdate);
            }

            List<DSMCertificate> trustedList = trustedCertSource.get(x509CRL.getIssuerX500Principal());
            boolean isVerified = false;
            // An empty candidate list leaves isVerified false and leads to the DSMException below.
            for (DSMCertificate trustedCert : trustedList) {
                log.debug("trustedCert: " + trustedCert);
                try {
                    x509CRL.verify(trustedCert.getCertificate().getPublicKey());
                    Date notAfter = trustedCert.getNotAfter();
                    Date notBefore = trustedCert.getNotBefore();
                    // For example, a CRL with thisUpdate day 10 and nextUpdate day 17 overlaps a
                    // certificate valid from day 0 to day 365, so no warning is logged. A null
                    // nextUpdate always triggers the warning. The warning never rejects the CRL.
                    boolean periodAreIntersecting = (thisUpdate.before(notAfter) &&
                            (nextUpdate != null && nextUpdate.after(notBefore)));
                    if (!periodAreIntersecting) {
                        log.warn("The CRL was not issued during the validity period of the certificate! Certificate: " + trustedCert.getSubjectDN());

                    }
                    boolean isCrlSignKeyUsage = trustedCert.checkKeyUsage(KeyUsageBit.crlSign);
                    // Throwing SignatureException sends a key without crlSign down the same path
                    // as a bad signature, so the loop moves on to the next candidate.
                    if (!isCrlSignKeyUsage)
                        throw new SignatureException("Signing key usage does not support crl sign usage");
                    addCRL(DSMCRL.getInstance(x509CRL));
                    isVerified = true;
                    break;
                } catch (SignatureException e) {
                    log.error("Signature Exception", e);
                    isVerified = false;
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException e) {
                    throw new DSMException("Failed to validate CRL", e);
                }
            }
            if (!isVerified) {
                throw new DSMException(String.format("Failed to add CRL[%s]",
                        x509CRL.getIssuerX500Principal().toString()));
            }
        } catch (CertificateException | CRLException e) {
            throw new DSMException("Failed to read CRL", e);
        }
    }
}
