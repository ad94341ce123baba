package com.peldevo.shaded.com.rsa.jcp;

import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds the configuration of an OCSP responder.
 */
public class OCSPResponderConfig implements Cloneable {
    /**
     * Used only when setSignOCSPRequest is given a null algorithm.
     */
    private static final String DEFAULT_SIGNING_ALGORITHM = "SHA1withRSA";
    private static final String DEFAULT_DIGEST_ALGORITHM = "SHA1";

    private String responderUrl;
    private String ocspProxy;
    /**
     * No range is enforced by the setter, so any int, including a negative one, is kept.
     */
    private int timeTolerance = 5;
    private X509Certificate trustedResponderCert;
    private boolean delegatedResponderCertRevocationEnabled;
    private boolean nonceInUse;
    private boolean signingEnabled;
    private PrivateKey signingKey;
    private String signingAlgorithm;
    private List<X509Certificate> extraCerts;
    /**
     * Unlike the signing algorithm, the digest algorithm has a default from the start.
     */
    private String digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;

    /**
     * Constructs an OCSPResponderConfig object with no responder URL and no
     * trusted responder certificate.
     */
    public OCSPResponderConfig() {
        // Both values may be null and can be set later through the setters.
        this(null, null);
    }

    /**
     * Constructs an OCSPResponderConfig object with responder URL and no
     * trusted responder certificate.
     * 
     * @param responderURL
     *            String containing URL of the OCSP responder.
     */
    public OCSPResponderConfig(final String responderURL) {
        this(responderURL, null);
    }

    /**
     * Constructs an OCSPResponderConfig object with responder URL and trusted
     * responder certificate.
     * 
     * @param responderURL
     *            String containing URL of the OCSP responder.
     * @param trustedResponderCert
     *            X509Certificate that is used to sign OCSPResponse messages.
     */
    public OCSPResponderConfig(final String responderURL,
            final X509Certificate trustedResponderCert) {
        this.responderUrl = responderURL;
        this.trustedResponderCert = trustedResponderCert;
    }

    /**
     * Indicates whether to check revocation of OCSP responder cert if it is a
     * delegated cert. This setting only applies to responders that are not
     * configured using the trustedResponderCert.
     * 
     * @param responderRevocationEnabled
     *            Boolean that indicates whether revocation of OCSP responder's
     *            certificate should be enabled.
     */
    public void setDelegatedResponderCertRevocationEnabled(
            final boolean responderRevocationEnabled) {
        // Has effect only while no trusted responder certificate is set; see
        // isResponderRevocationCheckingEnabled.
        delegatedResponderCertRevocationEnabled = responderRevocationEnabled;
    }

    /**
     * Setting the OCSP proxy used to query the OCSP Responder.
     * 
     * @param url
     *            String containing the URL of the OCSP proxy.
     */
    public void setOCSPResponderProxy(final String url) {
        this.ocspProxy = url;
    }

    /**
     * Set the URL that should be used for sending OCSP requests generated from
     * this OCSPResponderConfig object.
     * 
     * @param url
     *            String containing URL of the OCSP responder.
     */
    public void setResponderURL(final String url) {
        this.responderUrl = url;
    }

    /**
     * Set the certificate that is trusted to sign OCSP responses for this
     * OCSPResponderConfig object.
     * 
     * @param trustedResponderCert
     *            X509Certificate trusted to sign OCSP response messages for
     *            this OCSPResponderConfig object.
     */
    public void setTrustedResponderCert(
            final X509Certificate trustedResponderCert) {
        this.trustedResponderCert = trustedResponderCert;
    }

    /**
     * Configure outgoing messages to be signed with the input private key
     * using the default signing algorithm (SHA1withRSA).
     * 
     * @param privateKey
     *            The private key that will be used to sign the OCSP request.
     * @param certList
     *            The cert and its cert path to be included in outgoing OCSP
     *            requests.
     */
    public void setSignOCSPRequest(final PrivateKey privateKey,
            final List<X509Certificate> certList) {
        setSignOCSPRequest(privateKey, null, certList);
    }

    /**
     * Configure outgoing messages to be signed with the input private key using
     * the indicated signing algorithm.
     * 
     * @param privateKey
     *            The private key that will be used to sign the OCSP request.
     * @param signingAlgorithm
     *            The signing algorithm to be used when signing an OCSP request,
     *            or null for SHA1withRSA.
     * @param certList
     *            The cert and its cert path to be included in outgoing OCSP
     *            requests.
     */
    public void setSignOCSPRequest(final PrivateKey privateKey,
            final String signingAlgorithm, final List<X509Certificate> certList) {

        // All inputs are validated before any field changes, so a rejected call keeps the previous
        // signing setup.
        if ((privateKey == null) || (certList == null)) {
            throw new InvalidParameterException("Inputs should not be null");
        }

        if (certList.size() < 1) {
            throw new InvalidParameterException(
                    "Must specify at least one certificate.");
        }

        // Signing state is set only here. The key, algorithm, certificates and flag are always set
        // together.
        this.signingKey = privateKey;
        this.signingAlgorithm = (signingAlgorithm == null ? DEFAULT_SIGNING_ALGORITHM
                : signingAlgorithm);
        // The list is copied, so later changes to the caller's list do not affect this
        // configuration. The certificates themselves are shared.
        this.extraCerts = new ArrayList<X509Certificate>(certList);
        this.signingEnabled = true;
    }

    /**
     * Sets the time tolerance that the producedAt field of an OCSP response
     * must be within the chain validation current time.
     * 
     * @param time
     *            Time tolerance for an OCSPResponse's producedAt time.
     */
    public void setTimeTolerance(final int time) {
        // The value is stored as given, without a range check.
        timeTolerance = time;
    }

    /**
     * For outgoing OCSP requests whether the nonce should be used to protect
     * against replay attacks.
     * 
     * @param nonceInUse
     *            whether nonce is to be used in the OCSP request
     */
    public void setUseNonce(final boolean nonceInUse) {
        this.nonceInUse = nonceInUse;
    }

    /**
     * Set the digest algorithm to use in outgoing OCSP requests.
     * 
     * @param digestAlgorithm
     *            String name of the digest algorithm to use.
     */
    public void setDigestAlgorithm(final String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * Return the trusted responder certificate configured for this
     * OCSPResponderConfig object.
     * 
     * @return the X509 certificate used to sign OCSP responses
     */
    public X509Certificate getTrustedResponderCert() {
        return trustedResponderCert;
    }

    /**
     * Return URL that this object is to use to send the OCSP requests.
     * 
     * @return String containing URL of the OCSP responder.
     */
    public String getOCSPResponderURL() {
        return responderUrl;
    }

    /**
     * Return the OCSP proxy URL used to connect to the OCSP Responder.
     * 
     * @return String containing the URL of the OCSP proxy.
     */
    public String getOCSPProxy() {
        return this.ocspProxy;
    }

    /**
     * A copy of the cert list that is used to sign an outgoing OCSP
     * requests.
     * 
     * @return the cert list to be included in an outgoing OCSP requests
     */
    public List<X509Certificate> getExtraCerts() {
        // Call only after setSignOCSPRequest. Until then extraCerts is null, and the ArrayList
        // constructor throws NullPointerException. Each call returns a new list.
        return new ArrayList<X509Certificate>(extraCerts);
    }

    /**
     * Return the key used to sign the future outgoing requests for this
     * OCSPResponderConfig object.
     * 
     * @return the key used to sign an outgoing OCSP requests
     */
    public PrivateKey getSigningKey() {
        return signingKey;
    }

    /**
     * Return the signing algorithm to be used when signing the future requests.
     * 
     * @return the signing algorithm used by OCSPRequest
     */
    public String getSigningAlgorithm() {
        // Null until setSignOCSPRequest has been called.
        return signingAlgorithm;
    }

    /**
     * Return the time tolerance
     * 
     * @return the time difference tolerance
     * 
     */
    public int getTimeTolerance() {
        return timeTolerance;
    }

    /**
     * Return the digest algorithm to be used in the future requests.
     * 
     * @return the digest algorithm used by OCSPRequest
     */

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Returns TRUE if delegated OCSP responder certificates should be checked
     * for revocation and no trusted responder certificate is configured for
     * this {@code OCSPResponderConfig} object.
     * 
     * @return TRUE if we allow checking the delegated certificate itself for
     *         revocation. FALSE otherwise.
     */
    public boolean isResponderRevocationCheckingEnabled() {
        // A configured trusted responder certificate turns this off, whatever the flag says.
        return ((trustedResponderCert == null) && delegatedResponderCertRevocationEnabled);
    }

    /**
     * Returns true if nonce is in use.
     * 
     * @return true if the nonce is used in the request, false otherwise
     */
    public boolean isNonceInUse() {
        return nonceInUse;
    }

    /**
     * Returns true if signing is enabled.
     * 
     * @return true if the OCSP request is signed, false otherwise
     */
    public boolean isSigningEnabled() {
        return signingEnabled;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        OCSPResponderConfig clone;
        try {
            // The class implements Cloneable, so this does not throw.
            clone = (OCSPResponderConfig) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new Error(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }

        // Only the list is copied. The key and certificates are shared with the original.
        if (extraCerts != null) {
            clone.extraCerts = new ArrayList<X509Certificate>(extraCerts);
        }

        return clone;
    }
}
