/*
 * Static entry points for the JCE classes: toCryptoContext turns a public FIPS140Context into the
 * core FipsContext by delegating to CmsSupport, and newProvider builds a JsafeJCE provider from
 * such a context and a device list.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.security.Provider;
import java.util.List;

/**
 * Context and provider helpers of the JCE classes.
 */
public final class JceSupport {

    private JceSupport() {
    }

    /**
     * The core context for a public FIPS 140 context.
     *
     * @see CmsSupport#toCryptoContext(FIPS140Context)
     */
    public static FipsContext toCryptoContext(FIPS140Context context) {
        return CmsSupport.toCryptoContext(context);
    }

    /**
     * A JCE provider working in the given context on the given devices.
     *
     * @param context the core context
     * @param devices the devices, in order of preference, or {@code null} for the default list
     * @return the provider
     */
    public static Provider newProvider(FipsContext context, List<Device> devices) {
        // Builds a new provider on every call and passes the device list, null included, to
        // JsafeJCE unchanged.
        return new JsafeJCE(context, devices);
    }
}
