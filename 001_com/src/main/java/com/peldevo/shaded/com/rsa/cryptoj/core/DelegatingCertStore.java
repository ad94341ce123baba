/*
 * Serves certificate and CRL lookups for the JCA CertStore engine by forwarding each selector to
 * one CertStoreDelegate, built once at construction from the parameters, FIPS context and device
 * list; the class keeps no other state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.util.Collection;
import java.util.List;

public final class DelegatingCertStore extends CertStoreSpi 
{
    private final CertStoreDelegate delegate;

    public DelegatingCertStore(
                CertStoreParameters params,
                FipsContext fipsContext,
                List<Device> devices) throws InvalidAlgorithmParameterException {
        super(params);

        // If building the delegate throws, the constructor fails and no store exists, so the
        // engine methods can rely on the delegate being set.
        this.delegate = new CertStoreDelegate(
                params,
                fipsContext,
                devices);
    }

    @Override
    public Collection engineGetCertificates(CertSelector selector) throws CertStoreException 
    {
        // The selector, null included, is passed unchanged; the result collection and any
        // CertStoreException come from the delegate.
        return this.delegate.getCertificates(selector);
    }

    @Override
    public Collection engineGetCRLs(CRLSelector selector) throws CertStoreException 
    {
        // CRL lookups follow the same path as certificate lookups.
        return this.delegate.getCRLs(selector);
    }
}
