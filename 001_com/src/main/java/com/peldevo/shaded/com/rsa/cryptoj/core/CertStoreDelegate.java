/*
 * Holds one CollectionCertStore, built from the parameters and FIPS context when the delegate is
 * made, and hands every certificate and CRL lookup to it. The selector alone decides what each
 * lookup returns.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.util.Collection;
import java.util.List;

/**
 * The store behind a DelegatingCertStore, chosen by the kind of parameters: a
 * CollectionCertStoreParameters gives a {@link CollectionCertStore} in the given FIPS context.
 */
final class CertStoreDelegate
{
    private final CollectionCertStore store;

    /**
     * @param devices the devices of the provider; the stores answer lookups without a device
     * @throws InvalidAlgorithmParameterException if no store takes parameters of this kind
     */
    CertStoreDelegate(CertStoreParameters params, FipsContext fipsContext, List<Device> devices)
        throws InvalidAlgorithmParameterException
    {
        this.store = new CollectionCertStore(params, fipsContext);
    }

    /**
     * Both lookups reach the same store made in the constructor. They return whatever collection
     * its engine method gives back, and a CertStoreException from it passes straight through.
     */
    Collection getCertificates(CertSelector selector) throws CertStoreException
    {
        return store.engineGetCertificates(selector);
    }

    Collection getCRLs(CRLSelector selector) throws CertStoreException
    {
        return store.engineGetCRLs(selector);
    }
}
