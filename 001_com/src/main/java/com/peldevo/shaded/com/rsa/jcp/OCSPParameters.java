package com.peldevo.shaded.com.rsa.jcp;

import com.peldevo.shaded.com.rsa.jsafe.provider.RevocationParameters;

/**
 * An interface used to specify an implementation specific set of OCSP
 * parameters to be used by the CertPathValidator.
 * 
 * @see com.peldevo.shaded.com.rsa.jcp.OCSPWithRespondersParameters
 */
public interface OCSPParameters extends RevocationParameters {
}
