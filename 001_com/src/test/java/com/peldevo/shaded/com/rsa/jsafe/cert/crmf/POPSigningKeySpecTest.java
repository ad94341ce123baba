/*
 * Two specs that differ only in the case of the algorithm name and have no MAC algorithm must be
 * equal and, as the equals contract demands, share a hash code.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class POPSigningKeySpecTest {

    @Test
    void specWithoutMacAlgorithmHashesLikeAnEqualOne() {
        POPSigningKeySpec one = new POPSigningKeySpec("SHA256withRSA", null, new byte[] {1, 2}, 1000);
        POPSigningKeySpec two = new POPSigningKeySpec("sha256withrsa", null, new byte[] {1, 2}, 1000);

        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
    }
}
