package com.peldevo.shaded.com.rsa.certj.internal;

import com.peldevo.shaded.com.rsa.jsafe.FIPS140Context;

/**
 * Settings of one CertJ object that the internal classes read.
 */
public final class CertJContext {

    /** FIPS 140 context for JSAFE objects, null for the default one. */
    public FIPS140Context jsafe;

    /** Device the JSAFE objects are created on. */
    public String device = "Java";
}
