/*
 * Enum of the revocation data sources, NONE through OCSP, each tied to an integer code.
 * valueOf(int) maps a code back to its constant and throws IllegalArgumentException for any code
 * outside 0 to 3.
 */
package net.normelia.dsm.revocation;

/**
 * Defines order and source of revocation data to be used in DSM validation
 */
public enum RevocationInfoSource {
    NONE(0),
    CRLCACHE(1),
    CRL(2),
    OCSP(3);
    
    private int value;

    private RevocationInfoSource(int value) {
    	this.value = value;
    }

    public int value() {
    	return value;
    }

    public static RevocationInfoSource valueOf(int value) {
    	for (RevocationInfoSource level : values()) {
    		if (level.value == value) {
    			return level;
    		}
    	}
    	throw new IllegalArgumentException("Invalid RevocationInfoSource: " + value);
    }
  
}
