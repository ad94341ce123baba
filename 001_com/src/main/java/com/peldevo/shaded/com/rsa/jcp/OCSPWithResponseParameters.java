package com.peldevo.shaded.com.rsa.jcp;

import java.security.InvalidParameterException;
import java.security.cert.X509Certificate;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;

/**
 * An implementation of {@link com.peldevo.shaded.com.rsa.jcp.OCSPParameters} that carries an existing OCSP
 * response, the certificate used to verify it and, optionally, the expected nonce.
 */
public class OCSPWithResponseParameters implements OCSPParameters {

    /**
     * Assigned only from DefensiveCopier.copy results, in the constructor and in clone. getResponseBytes also
     * returns DefensiveCopier.copy of this field rather than the field itself.
     */
    private byte[] responseBytes; // the OCSP response data
    private X509Certificate trustedResponderCert; // the cert used to verify the OCSP
    // response
    private byte[] expectedNonce; // the nonce, may be unavailable

    /**
     * Construct a <code>OCSPWithResponseParameters</code> object that carries the <code>byte</code> array for the
     * response data and the <code>X509Certificate</code> that can be used to validate the response data.
     * 
     * @param responseDER the byte [] data response to be validated
     * @param responderCert the <code>X509Certificate</code> that is used to validate the OCSP response data returned
     * @exception InvalidParameterException If either parameter provided is null
     */
    public OCSPWithResponseParameters(byte[] responseDER, X509Certificate responderCert)
        throws InvalidParameterException {
        // Both values are checked before any field is set. The three-argument constructor reaches
        // this check through this(...), so it rejects the same null inputs.
        if (responseDER == null || responderCert == null) {
            throw new InvalidParameterException("responseDER and responderCertificate must be non-null.");
        }
        responseBytes = DefensiveCopier.copy(responseDER);
        trustedResponderCert = responderCert;
    }

    /**
     * Construct a <code>OCSPWithResponseParameters</code> object that carries the <code>byte</code> array for the
     * response data and the <code>X509Certificate</code> that can be used to validate the response data. This
     * constructor is identical to the other one but additionally takes as input the expected nonce value.
     * 
     * @param responseDER the byte [] data response to be validated
     * @param responderCert the <code>X509Certificate</code> that is used to validate the OCSP response data returned
     * @param nonce the expected nonce value
     * @exception InvalidParameterException If either responseDER or responderCert is null
     */
    public OCSPWithResponseParameters(byte[] responseDER, X509Certificate responderCert, byte[] nonce) {
        // Delegating first means the response and certificate checks run before the nonce is
        // stored. With the two-argument constructor, expectedNonce stays null.
        this(responseDER, responderCert);
        expectedNonce = DefensiveCopier.copy(nonce);
    }

    /**
     * Get the <code>X509Certificate</code> that is used to validate the response data.
     * 
     * @return the <code>X509Certificate</code> set in the constructor
     */
    public X509Certificate getTrustedResponderCert() {
        // Returned exactly as passed to the constructor. Unlike the two byte arrays, the
        // certificate does not go through DefensiveCopier.copy.
        return trustedResponderCert;
    }

    /**
     * Get the OCSP response data.
     * 
     * @return a copy of the <code>byte []</code> array containing the OCSP response data
     */
    public byte[] getResponseBytes() {
        return DefensiveCopier.copy(responseBytes);
    }

    /**
     * Get the expected nonce value.
     * 
     * @return a copy of the expected nonce value set in the constructor
     */
    public byte[] getExpectedNonce() {
        return DefensiveCopier.copy(expectedNonce);
    }

    /**
     * Returns a clone of this <code>OCSPWithResponseParameters</code> object with its own copies of the response data
     * and the expected nonce.
     * 
     * @return a copy of this object
     */
    @Override
    public Object clone() {
        OCSPWithResponseParameters ocsp = null;
        try {
            // super.clone copies every field reference. The two array fields are then reassigned
            // from DefensiveCopier.copy, while trustedResponderCert stays shared with this object.
            ocsp = (OCSPWithResponseParameters) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen
            throw new Error("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
        ocsp.responseBytes = DefensiveCopier.copy(this.responseBytes);
        ocsp.expectedNonce = DefensiveCopier.copy(this.expectedNonce);
        return ocsp;
    }
}
