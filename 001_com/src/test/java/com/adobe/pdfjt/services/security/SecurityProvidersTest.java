/*
 * Checks that the seven-argument password factory stores the SHA-1 and AES providers passed in its
 * third and fourth positions and hands back the same instances.
 */
package com.adobe.pdfjt.services.security;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.Test;

class SecurityProvidersTest
{
    @Test
    void sevenProviderPasswordFactoryPutsAesAndSha1InTheirSlots() throws Exception
    {
        // SUN and SunJCE are standard JDK providers, so both lookups return a provider.
        Provider sha1 = Security.getProvider("SUN");
        Provider aes = Security.getProvider("SunJCE");

        SecurityProviders providers = SecurityProviders.newInstancePassword(null, null, sha1, aes, null, null, null);

        assertSame(aes, providers.requireAES());
        assertSame(sha1, providers.requireSHA1());
    }
}
