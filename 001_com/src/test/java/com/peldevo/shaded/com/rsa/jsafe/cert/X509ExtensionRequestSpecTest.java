/*
 * Gives one spec a single certificate policy and another spec the same policy plus a second one.
 * Inequality is checked in both directions, so equals must compare the whole policy sets rather
 * than test containment one way.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class X509ExtensionRequestSpecTest {

    @Test
    void policiesThatAreASubsetAreNotEqual() {
        ObjectID first = new ObjectID("1.2.3.4");
        ObjectID second = new ObjectID("1.2.3.5");
        X509ExtensionRequestSpec one = new X509ExtensionRequestSpec();
        one.setCertificatePolicies(Collections.singleton(first));
        X509ExtensionRequestSpec two = new X509ExtensionRequestSpec();
        two.setCertificatePolicies(new HashSet<ObjectID>(Arrays.asList(first, second)));

        assertNotEquals(one, two);
        assertNotEquals(two, one);
    }
}
