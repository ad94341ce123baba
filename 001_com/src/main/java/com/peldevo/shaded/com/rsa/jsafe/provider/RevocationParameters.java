package com.peldevo.shaded.com.rsa.jsafe.provider;

/**
 * clone() is redeclared public so implementations can be copied through this interface.
 */
public interface RevocationParameters extends Cloneable {
    
    /**
     * Returns the clone of the object.
     *
     * @return the clone of the object
     */
    public Object clone();  
}
