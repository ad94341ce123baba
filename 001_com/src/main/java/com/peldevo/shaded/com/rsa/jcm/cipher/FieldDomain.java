/*
 * Lets code that holds domain parameters reach the factory for its field elements.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A field that hands out its element factory.
 */
public interface FieldDomain extends DomainParams2 {

    PointFactory getElementFactory();
}
