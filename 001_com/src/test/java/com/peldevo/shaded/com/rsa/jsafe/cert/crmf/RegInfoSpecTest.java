/*
 * Adds one encoded attribute to a spec, clones it, and adds the same attribute again to the clone.
 * Counts of one and two show that the clone holds its own list.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RegInfoSpecTest {

    // AttributeTypeAndValue { commonName, UTF8String "A" }
    private static final byte[] CN_A = {0x30, 0x08, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0C, 0x01, 0x41};

    @Test
    void regInfoAddedToACloneStaysOutOfTheOriginal() throws Exception {
        RegInfoSpec original = new RegInfoSpec();
        original.addOtherRegInfo(CN_A);
        // Adding the same bytes twice is allowed, and the clone keeps both entries.
        RegInfoSpec copy = (RegInfoSpec) original.clone();
        copy.addOtherRegInfo(CN_A);

        assertEquals(1, original.getOtherRegInfos().size());
        assertEquals(2, copy.getOtherRegInfos().size());
    }
}
