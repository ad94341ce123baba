package com.peldevo.shaded.com.rsa.certj.spi.revocation;

import com.peldevo.shaded.com.rsa.certj.NotSupportedException;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathCtx;

/**
 * Classes which implement the <code>CertStatusInterface</code> interface allow
 * other CertJ classes to check certificate revocation status.
 */
public interface CertStatusInterface {

    /**
     * Checks certificate revocation status and returns the revocation
     * information for the given certificate. If the revocation status
     * cannot be determined, an exception is thrown.
     *
     * @param cpc           The <code>CertPathCtx</code> object.
     * @param cert            The <code>Certificate</code> object.
     *
     * @return The revocation information for the certificate.
     *
     * @exception NotSupportedException Operation not supported.
     *
     * @exception CertStatusException Unable to check certificate revocation
     * status.
     *
     * @see CertPathCtx
     * @see com.peldevo.shaded.com.rsa.certj.cert.Certificate
     */
    public CertRevocationInfo checkCertRevocation (CertPathCtx cpc,
        Certificate cert)
        throws NotSupportedException,
        CertStatusException;

}  // End of interface CertStatusInterface
