/*
 * Checks that textUtils.maskNric masks the identity captured by the first client expression whose
 * named group took part in the match.
 */
package net.normelia.dsm.pades.signature.visible;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.normelia.dsm.pades.signature.VisibleSignatureParameters;

import org.junit.jupiter.api.Test;

/** Identities found by the client's regular expressions, and their masking. */
class textUtilsTest {

    /** The first expression matches the whole value without its optional identity group, so the next one is tried. */
    @Test
    void maskNricTriesTheNextExpressionWhenTheIdentityGroupTookNoPart() throws Exception {
        VisibleSignatureParameters parameters = new VisibleSignatureParameters();
        parameters.setClientIdentityFormatList(List.of("ID (?<identity>[A-Z]\\d{7}[A-Z])?.*", "ID (?<identity>\\d{9})"));
        // The second expression captures all nine digits of 123456789, and the expected XXXXX6789
        // keeps the last four digits and replaces the first five with X.
        assertEquals("XXXXX6789", textUtils.maskNric("ID 123456789", parameters, true));
    }
}
