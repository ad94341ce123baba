/*
 * Maps algorithm names to native integer IDs, calling the native lookup once per name and keeping
 * the result in a static concurrent cache shared by all callers.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up native algorithm IDs by name, caching the results.
 */
public class CCMEAlgorithmIdentifier
{
    public static final int R_CR_ID_UNKNOWN     = 0;


    private static final Map<String,Integer> ID_CACHE = new ConcurrentHashMap<>();

    public static int getAlgId(final String alg) {
        // ConcurrentHashMap rejects null keys, so null is reported here with a clearer message.
        if (alg == null) throw new IllegalArgumentException("algName parameter is null");
        Integer longId = ID_CACHE.get(alg);
        if (longId == null) {
            longId = getAlgIdNative(alg);
            // Unknown results (0) are cached too, so later calls for that name throw from the
            // cache without another native lookup.
            ID_CACHE.put(alg, longId);
        }
        if (longId == R_CR_ID_UNKNOWN) throw new CCMEException("NOT_FOUND", CCMEException.R_ERROR_NOT_FOUND);
        return longId;
    }

    private static native int getAlgIdNative(final String alg);

}
