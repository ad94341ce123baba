package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.net.URI;

/**
 * Revocation parameters that contain CRL Distribution Point URI information.
 * 
 * This class is immutable.
 * 
 * @see java.security.cert.PKIXBuilderParameters
 */
public final class CRLDPParameters implements RevocationParameters {

    private final URI alternateDP;
    private final URI proxyURI;
    private final boolean doOverride;
    private final CacheInterface cache;

    /**
     * Create a new CRLDPParameters with default values.
     * Alternate DP will be set to null, there will be no proxy used and 
     * DP overriding will be disabled.
     */
    public CRLDPParameters() {
        // No alternate DP, no override, no proxy and no cache; all getters except doOverride
        // return null.
        this(null, false, null, null);
    }
    
    /**
     * Create a new CRLDPParameters that will use the provided cache.
     * @param cache The cache to be used 
     */
    public CRLDPParameters(CacheInterface cache) {
        // The cache may be null; no alternate DP, override or proxy is set.
        this(null, false, null, cache);
    }
    
    /**
     * Create a new CRLDPParameters with the provided values.
     * @see java.net.URI URI
     * @param alternateDP The alternate DP URI.
     * @param doOverride Whether or not the alternate DP should be used.
     * @param proxy The proxy URI to be used when retrieving CRLs.
     * @throws IllegalArgumentException If doOverride is true
     *  and alternateDP is null.
     */
    public CRLDPParameters(URI alternateDP, boolean doOverride, URI proxy) {
        this(alternateDP, doOverride, proxy, null);
    }
    
    /**
     * Create a new CRLDPParameters with the provided values and cache.
     * 
     * @see java.net.URI URI
     * @param alternateDP The alternate DP URI.
     * @param doOverride Whether or not the alternate DP should be used.
     * @param proxy The proxy URI to be used when retrieving CRLs.
     * @param cache A cache for downloaded distribution point CRLs.
     * @throws IllegalArgumentException If doOverride is true and alternateDP is null.
     */
    public CRLDPParameters(URI alternateDP, boolean doOverride, URI proxy, CacheInterface cache) {
        // Runs before any field is set, so an override with no alternate DP is rejected before the
        // object holds values.
        validateOverride(alternateDP, doOverride);
        
        this.alternateDP = alternateDP;
        this.proxyURI = proxy;
        this.doOverride = doOverride;
        this.cache = cache;
    }
    
    private void validateOverride(URI alpha, boolean doOverride) {
        // Only override-on with a null URI is rejected. An alternate DP given with override off is
        // still stored and returned.
        if (doOverride && (alpha == null)) {
            throw new IllegalArgumentException("When overriding DP, DP URI"
                    + " cannot be null.");
        }
    }
    
    /**
     * @return The alternate DP URI.
     */
    public URI getAlternateDP() {
        return alternateDP;
    }
    
    /**
     * @return The proxy URI, which can be null.
     *  
     */
    public URI getProxyURI() {
        return proxyURI;
    }
    
    /**
     * @return Whether or not the alternate DP should be used.
     */
    public boolean doOverride() {
        return doOverride;
    }

    /**
     * @return The CacheInterface object for retrieved CRLs.
     */
    public CacheInterface getCache() {
        return cache;
    }

    /**
     * A shallow copy: the clone shares the same URI and cache instances.
     * CloneNotSupportedException is turned into an Error, so callers need not handle it.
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
