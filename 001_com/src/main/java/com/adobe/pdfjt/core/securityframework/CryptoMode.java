/*
 * Two crypto modes, FIPS and non-FIPS, tagged with the fixed codes 0 and 1.
 */
package com.adobe.pdfjt.core.securityframework;

public enum CryptoMode {
    FIPS_MODE(0),
    NON_FIPS_MODE(1);

    private final int cryptoMode;
    
    CryptoMode(int param) {
        this.cryptoMode = param;
    }
    
}
