package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Revocation parameters that contain either a collection of
 * certificate revocation lists or a list of certificate stores
 * from which CRLs can be retrieved.
 *
 * This class is immutable.
 * 
 * @see java.security.cert.PKIXBuilderParameters
 *
 */
public final class CRLParameters implements RevocationParameters {

    /**
     * Exactly one of these two fields is non-null, set by whichever constructor ran. getCRLs
     * depends on that.
     */
    private final Collection<? extends CRL> collection;
    private final List<CertStore> parameters;
    
    /**
     * Create a new CRLParameters object that contains the given certificate revocation lists.
     * @param crls Collection of CRLs to be used in revocation checking.
     * @throws IllegalArgumentException If the collection is null.
     */
    public CRLParameters(Collection<? extends CRL> crls) throws IllegalArgumentException {
        checkNotNull(crls);
        // Stored by reference, so later changes to the caller's collection are seen by getCRLs.
        this.collection = crls;
        this.parameters = null;
    }
    
    /**
     * Create a new CRLParameters object that contains the certificate stores
     * which can be used to retrieve CRL lists.
     * @param certStores List of CertStores to be used in revocation checking.
     * @throws IllegalArgumentException If the list is null.
     */
    public CRLParameters(List<CertStore> certStores) {
        checkNotNull(certStores);
        this.parameters = certStores;
        this.collection = null;
    }
    
    private void checkNotNull(Object object) throws IllegalArgumentException {
        if (object == null) {
            throw new IllegalArgumentException("Value cannot be null.");
        }
    }
    
    /**
     * Gets the CRLs matching the specified CRLSelector from the collection of CRLs or
     * from the CertStores in the List of CertStores
     * @param selector A CRLSelector used to select which CRLs will be returned. 
     * Specify null to return all CRLs.
     * @return Collection of CRLs matching the specified selector
     * @throws CertStoreException if a CertStore fails to retrieve CRLs
     */
    public Collection<? extends CRL> getCRLs(CRLSelector selector) throws CertStoreException {
        // A set is used so a CRL returned by several stores appears once. Result order is not
        // kept.
        Set<CRL> result = new HashSet<CRL>();
        if (collection != null) {
            for (CRL crl : collection) {
                // A null selector matches every CRL in the collection.
                if (selector == null || selector.match(crl)) {
                    result.add(crl);
                }
            }
        } else {
            for (CertStore source : parameters) {
                // The selector is passed to each store unchanged, null included. One failing store
                // ends the whole call with CertStoreException.
                result.addAll(source.getCRLs(selector));
            }
        }
        
        return result;
    }
    
    /**
     * @return The collection of CRLs, or null if CertStores were given.
     */
    public Collection<? extends CRL> getCollection() {
        return collection;
    }
    
    /**
     * @return The list of CertStores, or null if a collection of CRLs was given.
     */
    public List<CertStore> getParameters() {
        return parameters;
    }
       
    /**
     * A shallow copy: the clone shares the same collection or store list.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw (new Error("Object.clone() unexpectedly threw CloneNotSupportedException."));
        }
    }
}
