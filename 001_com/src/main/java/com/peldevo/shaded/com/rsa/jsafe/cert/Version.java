package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * This class implements the Version enumeration.
 * 
 */

public enum Version {

    /**
     * Version 1.
     */
    V1 (0, "V1"),
    
    /**
     * Version 2.
     */
    V2 (1, "V2"),
    
    /**
     * Version 3.
     */
    V3 (2, "V3");
    
    /**
     * Zero-based: one less than the number in the label, so V1 holds 0 and V3 holds 2.
     */
    private int intValue;

    private String label;

    private Version(int intValue, String label) {
        this.intValue = intValue;
        this.label = label;
    }
    
    /**
     * Obtain the version integer value.
     *
     * @return version value
     */
    public int getIntValue () {
        return this.intValue;
    }
    
    /**
     * Obtain the string representation of this object.
     *
     * @return string representation of this object
     */
    @Override
    public String toString () {
        // Returns the label, which matches name() for every constant.
        return this.label;
    }

}
