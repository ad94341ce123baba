/*
 * Base for algorithm objects that keep a reference to a crypto module; every construction first
 * calls the module loader's self-test check, and clones keep the same module object as the
 * original.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.jcm.ModuleLoader;

import java.io.Serializable;

public abstract class ck implements Serializable{
    /**
     * The Crypto Module.
     */
    protected kb c;

    public ck(final kb module) {
        // Called before the module is stored, so the check runs on each construction, ahead of any
        // use of the field.
        ModuleLoader.ensureSelfTestsPassed();
        this.c = module;
    }

    /**
     * Get the Crypto Module.
     */
    public final CryptoModule getCryptoModule() {
        return c;
    }

    /**
     * Clones the given cryptographic algorithm
     *
     * @return the clone.
     */
    @Override
    public Object clone() {
        ck result;
        try {
            result = (ck) super.clone();
        } catch (CloneNotSupportedException e) {
            // shouldn't happen
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
        // The module is shared between original and clone, not copied.
        result.c = this.c;
        return result;
    }
}
