/*
 * Keeps named values in a HashMap next to the module the parameters belong to; nothing is checked
 * or copied on the way in or out.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.util.HashMap;

/**
 * Named algorithm parameters. Values are stored as given; a clone has its own table but shares
 * the values.
 */
public class AlgInputParamsImpl implements AlgInputParams {

    private static final long serialVersionUID = 1L;

    private final CryptoContext module;
    private HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * @param module the module the parameters belong to; may be null.
     */
    public AlgInputParamsImpl(CryptoContext module) {
        this.module = module;
    }

    @Override
    public void set(String param, Object value) {
        // Setting a name again replaces its value; HashMap accepts null names and values.
        values.put(param, value);
    }

    @Override
    public Object get(String param) {
        // An unset name gives null, the same as one set to null.
        return values.get(param);
    }

    @Override
    public CryptoModule getCryptoModule() {
        return module;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            AlgInputParamsImpl copy = (AlgInputParamsImpl) super.clone();
            // Only the map is new; the module and the values are shared, so set on the copy leaves
            // the original unchanged, but a mutable value changed after get shows in both.
            copy.values = (HashMap<String, Object>) values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
