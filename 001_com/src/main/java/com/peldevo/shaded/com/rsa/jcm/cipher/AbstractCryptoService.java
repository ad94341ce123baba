/*
 * Every service object passes the module self-test check before it is built and keeps its module
 * as a KeyData, returned through getCryptoModule.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.jcm.ModuleLoader;

import java.io.Serializable;

/**
 * Base of the algorithm, key and parameter objects: holds the module they were made by.
 */
public abstract class AbstractCryptoService implements Cloneable, Serializable {

    /**
     * The module. Every module reference is a KeyData, whichever of its types a constructor
     * declares.
     */
    protected KeyData module;

    protected AbstractCryptoService(CryptoContext module) {
        // No instance is created unless this check returns.
        ModuleLoader.ensureSelfTestsPassed();
        // The cast throws ClassCastException when the given context is not a KeyData.
        this.module = (KeyData) module;
    }

    public CryptoModule getCryptoModule() {
        return module;
    }

    /**
     * The clone shares the module with the original.
     */
    @Override
    public Object clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here; the catch
            // exists only for the checked exception.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
