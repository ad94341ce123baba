/*
 * Checks the registered ASN.1 types through two of their users: a revocation cache that is saved
 * and reloaded, and a CMP message header given one InfoTypeAndValue.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peldevo.shaded.com.rsa.jsafe.cert.cmp.MessageHeaderInfo;
import com.peldevo.shaded.com.rsa.jsafe.provider.RevocationCache;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named types the revocation cache and CMP headers use (Cache, CacheEntry, InfoTypeAndValue).
 */
class Asn1RegistryTest {

    @Test
    void revocationCacheSavesAndLoadsItsEntries() {
        RevocationCache cache = new RevocationCache(60000);
        // Stores the value 9, 8, 7 under the key 1, 2, 3.
        cache.updateItem(new byte[] {1, 2, 3}, new byte[] {9, 8, 7}, 60000);
        RevocationCache loaded = new RevocationCache(60000);
        // A second cache loads the first cache's saved data, so the lookup succeeds only if both
        // saving and loading work.
        loaded.loadCacheData(cache.getCacheData());
        assertArrayEquals(new byte[] {9, 8, 7}, loaded.getItem(new byte[] {1, 2, 3}));
    }

    @Test
    void messageHeaderTakesInfoTypeAndValue() {
        // InfoTypeAndValue { id-it-implicitConfirm (1.3.6.1.5.5.7.4.13), NULL } (RFC 4210, 5.1.1.1)
        byte[] implicitConfirm = {0x30, 0x0c, 0x06, 0x08, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x04, 0x0d, 0x05, 0x00};
        MessageHeaderInfo header = new MessageHeaderInfo();
        header.setGeneralInfo(List.of(implicitConfirm));
        // One encoded entry goes in and one comes out.
        assertEquals(1, header.getGeneralInfo().size());
    }
}
