package com.peldevo.shaded.com.rsa.jsafe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;

import org.junit.jupiter.api.Test;

/**
 * The mode queries of the current FIPS140 context, run on the packaged jar (the crypto module is
 * found by it).
 */
class CryptoJJarTest {

    @Test
    void contextInTheEccModeIsInTheEccMode() {
        FipsContext before = GlobalFipsContext.getCurrentContext();
        GlobalFipsContext.setCurrentContext(FipsContext.createContext(CryptoJ.FIPS140_ECC_MODE, CryptoJ.USER_ROLE));
        try {
            assertTrue(CryptoJ.isInECCMode());
            assertTrue(com.peldevo.shaded.com.rsa.jsafe.crypto.CryptoJ.isInECCMode());
        } finally {
            GlobalFipsContext.setCurrentContext(before);
        }
    }
}
