/*
 * Holds one Curve and builds EcPoint objects bound to it, with no coordinates, with x and y, or
 * with x, y and z, so every point it creates shares that same Curve instance.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

public class ContextFactory2 implements Serializable {
    private Curve engine;
    
    public ContextFactory2(Curve engine) {
        this.engine = engine;
    }

    public EcPoint createContext() {
        return new EcPoint(engine);
    }

    public EcPoint createContext(FieldElement x, FieldElement y) {
        return new EcPoint(engine, x, y);
    }

    public EcPoint createContext(FieldElement x, FieldElement y, FieldElement z) {
        return new EcPoint(engine, x, y, z); 
    }
}
