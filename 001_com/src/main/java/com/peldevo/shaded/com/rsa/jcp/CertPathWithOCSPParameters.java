package com.peldevo.shaded.com.rsa.jcp;

import java.security.cert.CertPathParameters;

/**
 * Class used to specify an implementation specific set of parameters to be
 * used by the CertPathValidator that supports OCSP. This paremeters has
 * information required to validate a CertPath and the OCSPParameters that will
 * be used to pass OCSP validation related inputs to the CertPathValidator in
 * addition to the inputs that can be passed to the CertPathValidator in
 * CertPathParameters to validate a CertPath.
 * 
 * @see OCSPParameters
 */
public class CertPathWithOCSPParameters implements CertPathParameters {
    /**
     * Not final, so clone can replace it with a copy.
     */
    private CertPathParameters certPathParameters;
    private OCSPParameters ocspParameters;

    /**
     * Constructor for specifying OCSP and CertPath inputs.
     * 
     * @param certPathParameters
     *            Object that has the CertPath related inputs
     * @param ocspParameters
     *            Object that has the OCSP related inputs
     * @exception java.lang.IllegalArgumentException
     *                Exception thrown if either of the parameters objects is
     *                null
     */
    public CertPathWithOCSPParameters(CertPathParameters certPathParameters,
            OCSPParameters ocspParameters) {
        // Both inputs are checked before either is stored, so a rejected call leaves nothing
        // half-set. The getters never return null.
        if (certPathParameters == null) {
            throw new IllegalArgumentException(
                    "CertPathParameters object is null");
        }
        if (ocspParameters == null) {
            throw new IllegalArgumentException("OCSPParameters object is null");
        }
        this.certPathParameters = certPathParameters;
        this.ocspParameters = ocspParameters;
    }

    /**
     * Method to get the CertPathParameters that have the information required
     * to validate a CertPath.
     * 
     * @return The CertPathParameters that have the information required to
     *         validate a CertPath.
     */
    public CertPathParameters getCertPathParameters() {
        return certPathParameters;
    }

    /**
     * Method to get the OCSPParameters that have the information required for
     * the OCSP related operations.
     * 
     * @return The OCSPParameters that have the information required for the OCSP
     *         related operations.
     */
    public OCSPParameters getOCSPParameters() {
        return ocspParameters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        CertPathWithOCSPParameters clone;
        try {
            // CertPathParameters extends Cloneable, so super.clone does not throw here.
            clone = (CertPathWithOCSPParameters) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new Error(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }

        // Each contained object is copied through its own clone, so the clone does not hold the
        // original's parameter objects. No null check is needed because the constructor rejects
        // null.
        clone.certPathParameters = (CertPathParameters) certPathParameters
                .clone();
        clone.ocspParameters = (OCSPParameters) ocspParameters.clone();

        return clone;
    }
}
