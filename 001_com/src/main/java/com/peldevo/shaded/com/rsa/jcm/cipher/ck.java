/*
 * Runs the module's self-test check before any subclass instance exists, keeps the module in c and
 * exposes it as the CryptoModule. clone is shallow, so a copy shares the module with the original.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.jcm.ModuleLoader;

import java.io.Serializable;

/**
 * Base of the short-named algorithm classes: holds the module {@code c} they were made by.
 */
public abstract class ck implements Serializable {

    /**
     * The crypto module.
     */
    protected kb c;

    public ck(final kb module) {
        // No instance is created unless this check returns.
        ModuleLoader.ensureSelfTestsPassed();
        this.c = module;
    }

    public final CryptoModule getCryptoModule() {
        return c;
    }

    /**
     * The clone shares the module with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
