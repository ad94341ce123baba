/*
 * Checks that the JCE form of a PSS spec built with 20 names MGF1 as its mask generation function.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PSSParameterSpecTest {

    @Test
    void jceParametersNameMgf1() {
        assertEquals("MGF1", new PSSParameterSpec(20).getJCEParameters().getMGFAlgorithm());
    }
}
