/*
 * Wraps a JSAFE_Crypto TSTInfo in the CertJ type. Only this package can create it, and the getter
 * returns the same wrapped object, not a copy.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

/**
 * The TSTInfo of a time-stamp token, wrapping the JSAFE_Crypto object that holds it.
 */
public final class TimeStampInfo {

    private final com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampInfo jceInfo;

    TimeStampInfo(com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampInfo jceInfo) {
        this.jceInfo = jceInfo;
    }

    /** The JSAFE_Crypto TSTInfo this object wraps. */
    public com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampInfo getJceTimeStampInfo() {
        return jceInfo;
    }
}
