package com.peldevo.shaded.com.rsa.jcp;

import com.peldevo.shaded.com.rsa.jsafe.provider.CacheInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to specify an implementation specific set of parameters to be used
 * by the CertPathValidator that supports OCSP when configured OCSP responders
 * are to be used in addition to or instead of the authority information (AIA)
 * found in the certificates being checked for revocation.
 * 
 * @see com.peldevo.shaded.com.rsa.jcp.OCSPParameters
 */
public class OCSPWithRespondersParameters implements OCSPParameters {
    /**
     * Not final, so clone can give the copy its own list.
     */
    private List<OCSPResponderConfig> responderConfigs;
    /**
     * Both flags may be true at once; no combination is rejected.
     */
    private final boolean overrideAiaEnabled;
    private final boolean supplementAiaEnabled;
    private final CacheInterface cache;

    /**
     * Constructs an OCSPWithRespondersParameters object for the given OCSP
     * responder configurations. In this case the AIA from the certificates
     * will not be overridden.
     * 
     * @param responderConfigs
     *            List of OCSPResponderConfig objects for configuring the
     *            responders that should be used when performing revocation
     *            checking.
     */
    public OCSPWithRespondersParameters(
            final List<OCSPResponderConfig> responderConfigs) {
        // Defaults: the AIA is not overridden, the AIA is supplemented, and there is no cache.
        this(responderConfigs, false, true, null);
    }

    /**
     * Constructs an OCSPWithRespondersParameters object for the given OCSP
     * responder configurations and HTTP response cache.
     * 
     * @param responderConfigs
     *            List of OCSPResponderConfig objects for configuring the
     *            responders that should be used when performing revocation
     *            checking.
     * @param cache
     *            an instance of CacheInterface which can be used to cache the
     *            value of HTTP response.
     */
    public OCSPWithRespondersParameters(
            final List<OCSPResponderConfig> responderConfigs,
            final CacheInterface cache) {
        this(responderConfigs, false, true, cache);
    }

    /**
     * Constructs an OCSPWithRespondersParameters object for the given OCSP
     * responder configurations and AIA usage.
     * 
     * @param responderConfigs
     *            List of OCSPResponderConfig objects for configuring the
     *            responders that should be used when performing revocation
     *            checking.
     * @param overrideAiaEnabled
     *            Flag that indicates whether the OCSP responder URL should be
     *            used instead of the AIA from the certificate being checked.
     * @param supplementAiaEnabled
     *            Flag that indicates whether the AIA should be supplemented
     *            with the OCSP responder URL.
     */
    public OCSPWithRespondersParameters(
            final List<OCSPResponderConfig> responderConfigs,
            final boolean overrideAiaEnabled, final boolean supplementAiaEnabled) {
        this(responderConfigs, overrideAiaEnabled, supplementAiaEnabled, null);
    }

    /**
     * Constructs an OCSPWithRespondersParameters object for the given OCSP
     * responder configurations, AIA usage and HTTP response cache.
     * 
     * @param responderConfigs
     *            List of OCSPResponderConfig objects for configuring the
     *            responders that should be used when performing revocation
     *            checking.
     * @param overrideAiaEnabled
     *            Flag that indicates whether the OCSP responder URL should be
     *            used instead of the AIA from the certificate being checked.
     * @param supplementAiaEnabled
     *            Flag that indicates whether the AIA should be supplemented
     *            with the OCSP responder URL.
     * @param cache
     *            an instance of CacheInterface which can be used to cache the
     *            value of HTTP response.
     */
    public OCSPWithRespondersParameters(
            final List<OCSPResponderConfig> responderConfigs,
            final boolean overrideAiaEnabled,
            final boolean supplementAiaEnabled, final CacheInterface cache) {
        // The list is copied, so later changes to the caller's list do not affect these
        // parameters. The config objects are shared, and a null list throws NullPointerException.
        this.responderConfigs = new ArrayList<OCSPResponderConfig>(
                responderConfigs);
        this.overrideAiaEnabled = overrideAiaEnabled;
        this.supplementAiaEnabled = supplementAiaEnabled;
        this.cache = cache;
    }

    /**
     * Method to get the configuration for the OCSP responder to use when
     * performing revocation checking.
     * 
     * @return a copy of the OCSP responder configurations to use when
     *         performing revocation checking.
     */
    public List<OCSPResponderConfig> getResponderConfigurations() {
        // Returns a new list each time. Its elements are the stored config objects, so changes
        // made to them are visible here.
        return new ArrayList<OCSPResponderConfig>(responderConfigs);
    }

    /**
     * Returns whether the AIA in the certificates to be checked for revocation
     * should be overridden with the OCSP responder URL.
     * 
     * @return whether the AIA in the certificates to be checked for revocation
     *         should be overridden with the OCSP responder URL.
     */
    public boolean isOverrideAIAEnabled() {
        return this.overrideAiaEnabled;
    }

    /**
     * Returns whether the AIA in the certificates to be checked for revocation
     * should be supplemented with the OCSP responder URL.
     * 
     * @return whether the AIA in the certificates to be checked for revocation
     *         should be supplemented with the OCSP responder URL.
     */
    public boolean isSupplementAIAEnabled() {
        return this.supplementAiaEnabled;
    }

    /**
     * Method to get the HTTP response cache to be used with OCSP when
     * performing revocation checking.
     * 
     * @return the HTTP response cache to be used with OCSP when performing
     *         revocation checking.
     */
    public CacheInterface getCache() {
        // May be null when no cache was supplied.
        return this.cache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        OCSPWithRespondersParameters clone;
        try {
            clone = (OCSPWithRespondersParameters) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new Error(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }

        // The clone gets its own list. The config objects and the cache are still shared with the
        // original.
        clone.responderConfigs = new ArrayList<OCSPResponderConfig>(
                responderConfigs);

        return clone;
    }
}
