/*
 * Registers a certification path provider under the CertJ path service type. instantiate hands
 * CertJ an implementation that adds no members to ProviderImplementation, and wraps a failure to
 * construct it in ProviderManagementException.
 */
package com.peldevo.shaded.com.rsa.certj.provider.path;

import com.peldevo.shaded.com.rsa.certj.CertJ;
import com.peldevo.shaded.com.rsa.certj.InvalidParameterException;
import com.peldevo.shaded.com.rsa.certj.Provider;
import com.peldevo.shaded.com.rsa.certj.ProviderImplementation;
import com.peldevo.shaded.com.rsa.certj.ProviderManagementException;

/**
 * The PKIX certification path provider (service type CertJ.SPT_CERT_PATH).
 */
public class PKIXCertPath extends Provider {

    public PKIXCertPath(String name) throws InvalidParameterException {
        super(CertJ.SPT_CERT_PATH, name);
    }

    @Override
    public ProviderImplementation instantiate(CertJ certJ) throws ProviderManagementException {
        try {
            return new ProviderImplementation(certJ, getName()) {
            };
        } catch (InvalidParameterException e) {
            throw new ProviderManagementException("Could not instantiate PKIXCertPath: " + e.getMessage());
        }
    }
}
