/*
 * Reports FIPS 140 status for the toolkit API: it maps the module's self-test flags in ModuleState
 * to four state codes, uses the call stack to tell whether the JsafeJCE provider class is being
 * statically initialized, and takes MD5 permission from the current global FIPS context. It keeps
 * no state of its own, so each call reads ModuleState, the thread's stack or the current context
 * afresh.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jcm.cipher.ModuleState;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

/**
 * The FIPS 140 settings the toolkit API reports: the self-test state of the crypto module (as the
 * module tracks it in ModuleState) and whether MD5 may be used under the FIPS 140 policy.
 */
public final class FipsSettings {

    /** Self-test state: not yet run (CryptoJ.NOT_INITIALIZED). */
    private static final int NOT_INITIALIZED = 0;

    /** Self-test state: running (CryptoJ.UNDER_SELF_TEST). */
    private static final int UNDER_SELF_TEST = 1;

    /** Self-test state: passed, ready for use (CryptoJ.OPERATIONAL). */
    private static final int OPERATIONAL = 2;

    /** Self-test state: failed (CryptoJ.FAILED). */
    private static final int FAILED = 3;

    /**
     * Only static members, so no instances are made.
     */
    private FipsSettings() {
    }

    /**
     * Returns the self-test state of the crypto module: NOT_INITIALIZED (0), UNDER_SELF_TEST (1),
     * OPERATIONAL (2) or FAILED (3).
     */
    public static int getState() {
        // The checks run in this order, so uninitialized wins over failed and failed wins over the
        // self-test flag; only a module that is none of these reports OPERATIONAL (2).
        if (ModuleState.isUninitialized()) {
            return NOT_INITIALIZED;
        }
        if (ModuleState.isFailed()) {
            return FAILED;
        }
        return ModuleState.isSelfTest() ? UNDER_SELF_TEST : OPERATIONAL;
    }

    /**
     * True while the calling thread runs the static initialization of the JsafeJCE provider class.
     */
    public static boolean inJCEStaticInitialization() {
        final String providerClass = JsafeJCE.class.getName();
        // The whole stack of the calling thread is scanned, so the answer is also true when the
        // provider's static initializer reaches this method through any depth of calls; an
        // initializer running on another thread is not seen.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if ("<clinit>".equals(frame.getMethodName()) && providerClass.equals(frame.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * MD5 is allowed under the FIPS 140 policy only in the FIPS140 SSL mode of the current context
     * (as the SSL policy allows it for the TLS handshake).
     */
    public static boolean isMd5Allowed() {
        // Read on each call, so a mode change in the current context takes effect at the next
        // check.
        return GlobalFipsContext.getCurrentContext().isSslMode();
    }
}
