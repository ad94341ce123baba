/*
 * Describes the field under a curve to the curve generators.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

/**
 * The field a curve is defined over, as seen by the curve generators: its size and the factory
 * for its elements.
 */
public interface DomainParams2 extends Serializable {

    /**
     * Returns the field size in bits.
     */
    int getFieldSize();

    /**
     * Returns the factory for elements of this field.
     */
    PointFactory getPointFactory();

    /**
     * getFieldContext and getArithmetic are both aliases of getPointFactory.
     */
    default PointFactory getFieldContext() {
        return getPointFactory();
    }

    default PointFactory getArithmetic() {
        return getPointFactory();
    }

    /**
     * Returns the length in bytes of an encoded field element.
     */
    default int getOctetLength() {
        // Rounds bits up to whole bytes: 163 bits give 21 and 521 give 66.
        return (getFieldSize() + 7) / 8;
    }
}
