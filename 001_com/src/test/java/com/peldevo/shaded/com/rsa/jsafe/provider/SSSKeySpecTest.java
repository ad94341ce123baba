/*
 * Builds a spec with two x and y entries and no digest data, encodes it, and decodes the bytes
 * into a new spec. The second y value must survive the round trip and the digest must stay null.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SSSKeySpecTest {

    @Test
    void shareWithoutDigestEncodesAndDecodes() throws Exception {
        SSSKeySpec spec = new SSSKeySpec(2, new byte[] {0x61}, new byte[][] {{1}, {2}}, new byte[][] {{5}, {9}},
            null, null);

        SSSKeySpec decoded = new SSSKeySpec(spec.getEncoded());

        assertArrayEquals(new byte[] {9}, decoded.getYData()[1]);
        assertNull(decoded.getDigestData());
    }
}
