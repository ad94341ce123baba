package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A CertStoreSpi that answers certificate and CRL lookups from a snapshot of the collection given
 * in CollectionCertStoreParameters.
 */
public class CollectionCertStore extends CertStoreSpi
{
    private final Collection entries;

    private static final String PARAMS_ERROR_MESSAGE =
        "The specified parameters must be of type CollectionCertStoreParameters";

    public CollectionCertStore(
            CertStoreParameters params,
            FipsContext fips)
        throws
            InvalidAlgorithmParameterException
    {
        super(params);
        // The type check has to follow super(params), because the superclass constructor call must
        // come first.
        if (!(params instanceof CollectionCertStoreParameters))
            throw new InvalidAlgorithmParameterException(PARAMS_ERROR_MESSAGE);

        // Copy the collection
        final CollectionCertStoreParameters colParams =
            (CollectionCertStoreParameters) params;
        final Collection collection = colParams.getCollection();
        // The collection is copied once, so later changes to the caller's collection are not seen.
        // The copy is shallow, so the entries themselves are still shared.
        entries = new ArrayList(collection);
    }

    public CollectionCertStore(CertStoreParameters params) throws
            InvalidAlgorithmParameterException
    {
            this(
                 params,
                 GlobalFipsContext.getCurrentContext());
    }

    /**
     * Return a Collection of Certificates matching the given selector.
     *
     * @param selector specifies the criteria for the Certificates to match
     * @return a Collection of Certificates matching the given selector
     */
    public Collection engineGetCertificates(CertSelector selector)
    {
        // A HashSet drops entries that are equal and returns them in no particular order.
        Set results = new HashSet();

        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            Object next = it.next();
            // Entries that are not certificates, such as CRLs held in the same collection, are
            // skipped.
            if (next instanceof Certificate)
            {
                // A null selector matches every certificate.
                if (selector != null && selector.match((Certificate) next))
                {
                    results.add(next);
                }
                else if (selector == null)
                {
                    results.add(next);
                }
            }
        }

        return results;
    }

    /**
     * Return a Collection of CRLs matching the given selector.
     * @param selector specifies the criteria for the CRLs to match
     * @return a Collection of CRLs matching the given selector
     */
    public Collection engineGetCRLs(CRLSelector selector)
    {
        // A HashSet drops equal CRLs and returns them in no particular order.
        Set results = new HashSet();

        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            Object next = it.next();
            if (next instanceof CRL)
            {
                // Only CRL entries are tested, and a null selector matches every CRL.
                if (selector != null && selector.match((CRL) next))
                {
                    results.add(next);
                }
                else if (selector == null)
                {
                    results.add(next);
                }
            }
        }

        return results;
    }

}
