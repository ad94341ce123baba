/*
 * Gates access to the Java crypto module. load and ensureSelfTestsPassed both ask SelfTestHooks
 * whether the power-up tests are due and run them, then check ModuleState, so no ModuleConfigImpl
 * is returned from a module marked as failed.
 */
package com.peldevo.shaded.com.rsa.crypto.jcm;

import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;
import com.peldevo.shaded.com.rsa.jcm.cipher.ModuleConfigImpl;
import com.peldevo.shaded.com.rsa.jcm.cipher.ModuleState;
import com.peldevo.shaded.com.rsa.jcm.cipher.SelfTestHooks;

/**
 * Entry point of the Java crypto module. The toolkit loads this class by name and calls load().
 */
public final class ModuleLoader {

    private ModuleLoader() {
    }

    /**
     * Runs the power-up self tests if they are due and returns the module configuration.
     */
    public static ModuleConfig load() {
        ensureSelfTestsPassed();
        return new ModuleConfigImpl();
    }

    /**
     * Runs the power-up self tests when the module needs them, and refuses to go on once the
     * module has failed them.
     */
    public static void ensureSelfTestsPassed() {
        if (SelfTestHooks.needsSelfTest()) {
            SelfTestHooks.runSelfTest(null, null);
        }
        // This is checked even when no test ran just now, so a failure from an earlier run still
        // blocks every later call.
        if (ModuleState.isFailed()) {
            throw new SecurityException("The crypto module failed its self tests and is inoperable.");
        }
    }
}
