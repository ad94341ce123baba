package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class specifies the parameters used with the PKIX algorithm,
 * together with revocation parameters. Revocation checking is always enabled.
 */
public final class PKIXWithRevocationParameters extends PKIXParameters {

    /**
     * Unmodifiable list of revocation parameters.
     */
    private List<RevocationParameters> revocationParams;

    /**
     * Constructor that takes a trust anchor key store and revocation parameters.
     *
     * @param keystore <code>KeyStore</code> containing the set of 
     * trust anchor certificates
     *
     * @param revocationParams <code>List</code> containing implementation-specific 
     * parameters needed for the Crypto-J implementation of the PKIX algorithm.
     * The <code>List</code> must not be <code>null</code> and must contain at 
     * least one element.
     *
     * @exception KeyStoreException thrown if unable to get trust anchor.
     *
     * @exception InvalidAlgorithmParameterException thrown if unable to get trust anchor
     * or if the revocation parameters are empty.
     *
     * @exception NullPointerException if the <code>keystore</code> specified is 
     * <code>null</code>.
     */
    public PKIXWithRevocationParameters(KeyStore keystore,
                                        List<RevocationParameters> revocationParams)
    throws KeyStoreException, InvalidAlgorithmParameterException {

        // super runs first, so KeyStore and trust anchor errors from PKIXParameters are raised
        // before the revocation list is checked.
        super(keystore);
        setRevocationParams(revocationParams);
    }

    /**
     * Constructor that takes a set of trust anchors and revocation parameters.
     *
     * @param trustAnchors set of trust anchor certificates
     *
     * @param revocationParams <code>List</code> containing implementation-specific
     * parameters needed for the Crypto-J implementation of the PKIX algorithm.
     * The <code>List</code> must not be <code>null</code> and must contain at 
     * least one element.
     *
     * @exception InvalidAlgorithmParameterException thrown if the trust anchors
     * or the revocation parameters are empty.
     *
     * @exception NullPointerException if the <code>trustAnchors</code> specified is <code>null</code>.
     */
    public PKIXWithRevocationParameters(Set<TrustAnchor> trustAnchors,
                                        List<RevocationParameters> revocationParams)
    throws InvalidAlgorithmParameterException {

        // super runs first, so a null set throws NullPointerException and an empty set throws
        // InvalidAlgorithmParameterException before the revocation list is checked.
        super(trustAnchors);
        setRevocationParams(revocationParams);
    }

    /*
     * Private method for setting the revocation parameter.  
     * The <code>revocationParams</code> must not be <code>null</code> or empty.
     */
    private void setRevocationParams(List<RevocationParameters> revocationParams)
    throws InvalidAlgorithmParameterException {
        // A null or empty list throws InvalidAlgorithmParameterException. The list is copied and
        // then wrapped, so later changes to the caller's list do not show here. The elements
        // themselves are shared.
        if ((revocationParams != null) && (!revocationParams.isEmpty()))
            this.revocationParams = Collections.unmodifiableList
                (new ArrayList<RevocationParameters>(revocationParams));
        else
            throw new InvalidAlgorithmParameterException
                ("Revocation parameters must not be empty.");
    }

    /**
     * Gets the revocation parameters.
     */

    public List<RevocationParameters> getRevocationParams() {
        // Returns the unmodifiable copy, so trying to add to it or set an element throws
        // UnsupportedOperationException.
        return revocationParams;
    }

    /**
     * Specifies whether or not certificate revocation checking is to be 
     * supported
     *
     * @return Always <code>true</code>
     */
    public boolean isRevocationEnabled() {
        // setRevocationEnabled(false) is still stored by PKIXParameters, but this override reports
        // true regardless.
        return true;
    }

}
