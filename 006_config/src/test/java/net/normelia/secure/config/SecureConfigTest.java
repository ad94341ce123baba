/*
 * Checks how SecureConfig.secure rewrites the JVM-wide encrypt.key property: a three-character key
 * comes back with the expected suffix, and an unset key stays unset.
 */
package net.normelia.secure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SecureConfigTest {

    /**
     * System properties outlive a single test, so clearing the key keeps one test's value from
     * reaching the other.
     */
    @AfterEach
    void clearKey() {
        System.clearProperty("encrypt.key");
    }

    @Test
    void shortKeyIsExtendedByTheTwelveCharacterSuffix() {
        System.setProperty("encrypt.key", "abc");

        SecureConfig.secure();

        assertEquals("abcPLACEHOLDER_", System.getProperty("encrypt.key"));
    }

    @Test
    void unsetKeyStaysUnset() {
        System.clearProperty("encrypt.key");

        SecureConfig.secure();

        assertNull(System.getProperty("encrypt.key"));
    }
}
