package net.normelia.dsm.x509;

import net.normelia.dsm.DSMException;

/**
 * Tells whether an object is self-issued or signed by an issuer certificate.
 */
public interface SignedObj {

    /**
     * 自签名
     * @return
     */
    boolean isSelfSigned();

    /**
     * 是否由某个证书签名
     * @param issueCert
     * @return
     * @throws DSMException
     */
    boolean isSignedBy(DSMCertificate issueCert) throws DSMException;



}
