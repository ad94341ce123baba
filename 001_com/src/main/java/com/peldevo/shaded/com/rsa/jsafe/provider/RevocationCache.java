package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1ByteArray;
import com.peldevo.shaded.com.rsa.cryptoj.core.AsnInteger;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.ByteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An internal implementation of a CacheInterface object.
 * Contains details of the cache entries and the logic for populating and extracting the contents.
 */
public class RevocationCache implements CacheInterface {
    /**
     * A utility class that encapsulates details of individual cache entries.
     */
    private class CacheEntry {
        /**
         * Entries hold their own array. initialize and getData both copy, so callers never share
         * it.
         */
        byte[] data;
        long timeout;
        long expiryTime;
        int size;
        
        /**
         * Create a new CacheEntry.
         * @param itemData The data to store in the entry.
         * @param itemTimeout The timeout of the entry (in milliseconds). 
         */
        public CacheEntry(byte[] itemData, long itemTimeout) {
            initialize(itemData, itemTimeout);
        }

        private void initialize(byte[] itemData, long itemTimeout) {
            this.data = new byte[itemData.length];
            System.arraycopy(itemData, 0, this.data, 0, itemData.length);
            this.timeout = itemTimeout;
            final Calendar now = Calendar.getInstance();
            /* Set the expiry time in milliseconds. */
            this.expiryTime = now.getTimeInMillis() + itemTimeout;
            // The accounted size is the data length plus 20 bytes of overhead. For example, 100
            // data bytes give 120, and entrySize adds the key bytes on top.
            this.size = data.length + 16 + 4;
        }
        
        byte[] getData() {
            byte[] dataCopy = new byte[data.length];
            System.arraycopy(data, 0, dataCopy, 0, data.length);
            return dataCopy;
        }
        
        /**
         * Retrieve the timeout of the entry (in milliseconds).
         * @return The timeout of the entry.
         */
        long getTimeout() {
            return timeout;
        }
        
        /**
         * Retrieve the size of the entry in bytes.
         * @return The size of the entry in bytes. 
         */
        int getSize() {
            return size;
        }
        
        /**
         * Retrieve the expiry time of the entry.
         * @return The expiry time specified in milliseconds. 
         */
        long getExpiryTime() {
            return expiryTime;
        }
        
        /**
         * Check the expiry time of the entry.
         * @return If the entry has expired or not.
         */
        boolean isExpired() {
            final Calendar now = Calendar.getInstance();
            // The comparison is strict, so an entry is still valid at exactly expiryTime.
            return now.getTimeInMillis() > expiryTime;
        }
    }
    
    /**
     * The map doubles as the lock for compound updates of entries together with cacheSize.
     */
    private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
    private long maxLifetime;
    private int cacheSize;
    private int maxCacheSize;
    
    /**
     * Create a new cache.
     * @param newMaxLifetime The maximum lifetime for entries in the cache.
     */
    public RevocationCache(long newMaxLifetime) {
        maxLifetime = newMaxLifetime;
        cacheSize = 0;
        // -1 means no size limit. Any value of 0 or less disables the check in storeItem.
        maxCacheSize = -1;
    }
    
    /**
     * Create a new cache.
     * @param newMaxLifetime The maximum lifetime for entries in the cache.
     * @param newMaxCacheSize The maximum size for the entire cache. 
     */
    public RevocationCache(long newMaxLifetime, int newMaxCacheSize) {
        maxLifetime = newMaxLifetime;
        cacheSize = 0;
        maxCacheSize = newMaxCacheSize;
    }
    
    /**
     * Return the maximum lifetime of entries in the cache.
     * @return The maximum cache lifetime.
     */
    public long getMaxLifetime() {
        return maxLifetime;
    }
    
    @Override
    public byte[] getItem(byte[] itemID) {
        byte[] data = null;
        String id = computeKey(itemID);
        synchronized (entries) {
            if (entries.containsKey(id)) {
                CacheEntry entry = entries.get(id);
                // Expired entries are purged lazily on read, and cacheSize is reduced with them.
                // Both a missing and an expired item return null.
                if (!entry.isExpired()) {
                    data = entry.getData();
                } else {
                    /* The entry has expired. */
                    cacheSize -= entrySize(id, entry);
                    entries.remove(id);
                }
            }
        }
        return data;
    }
    
    @Override
    public void updateItem(byte[] itemID, byte[] data, long timeout) {
        /* Use the specified timeout value, or the maximum lifetime value if its lower. */
        storeItem(itemID, new CacheEntry(data, Math.min(timeout, maxLifetime)));
    }
    
    private void storeItem(byte[] itemID, CacheEntry entry) {
        String id = computeKey(itemID);
        if (!entries.containsKey(id)) {
            // The limit is enforced only for new keys. Replacing an existing key is always stored,
            // even if cacheSize then exceeds maxCacheSize.
            if ((maxCacheSize > 0) && (maxCacheSize < (cacheSize + entry.getSize()))) {
                /* The cache is full and this is a pure add with no replace, so the entry is not stored. */
                return;
            }
        }
        synchronized (entries) {       
            // The old entry's size is subtracted before the new one is added. This keeps cacheSize
            // equal to the sum of entrySize over all entries.
            CacheEntry previous = entries.get(id);
            if (previous != null) {
                /* Replacing an entry: drop the size of the old one. */
                cacheSize -= entrySize(id, previous);
            }
            cacheSize += entrySize(id, entry);
            entries.put(id, entry);
        }
    }
    
    @Override
    public int invalidateCache() {
        int count = 0;
        synchronized (entries) {       
            // Removal goes through the iterator. Removing through the map during iteration would
            // throw ConcurrentModificationException.
            Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                String key = it.next().getKey();
                if (entries.get(key).isExpired()) {
                    // The size is taken before removal, because entries.get(key) returns null
                    // afterwards.
                    cacheSize -= entrySize(key, entries.get(key));
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // The count includes expired entries that have not been purged yet.
        return entries.size();
    }

    @Override
    public void clearCache() {
        synchronized (entries) {
            entries.clear();
            cacheSize = 0;
        }
    }
    
    @Override
    public void loadCacheData(byte[] cache) {
        synchronized (entries) {       
            // Loading replaces everything, and cacheSize is rebuilt from zero.
            entries.clear();
            cacheSize = 0;
            Asn1Value cacheData = Asn1Codec.decode("Cache", cache, 0);
            for (int i = 0; i < cacheData.size(); i++) {
                Asn1Value entry = cacheData.getComponent(i);
                String itemId = entry.getComponent("itemID").toString();
                byte[] data = ((Asn1ByteArray) entry.getComponent("itemData")).getBytes();
                long currentTime = ((AsnInteger) entry.getComponent("itemExpiry")).toLong();
                
                // The stored value is an absolute time and CacheEntry expects a relative timeout,
                // so it is converted. An expiry 5000 ms ahead gives 5000. A past expiry gives a
                // negative value and an already-expired entry. maxLifetime is not applied here.
                long timeToExpiry = currentTime - Calendar.getInstance().getTimeInMillis();
                
                CacheEntry cacheEntry = new CacheEntry(data, timeToExpiry);
                // Loaded entries bypass the maxCacheSize check.
                entries.put(itemId, cacheEntry);
                cacheSize += entrySize(itemId, cacheEntry);
            }
        }
    }

    @Override
    public byte[] getCacheData() {
        List<Asn1Value> cacheVals = new ArrayList<Asn1Value>();
        synchronized (entries) {
            Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                String key = it.next().getKey();
                // Expired entries are purged instead of saved.
                if (entries.get(key).isExpired()) {
                    cacheSize -= entrySize(key, entries.get(key));
                    it.remove();
                    continue;
                }
                CacheEntry entry = entries.get(key);
                // The absolute expiry time is saved, so loadCacheData can restore the remaining
                // lifetime.
                Asn1Value value = Asn1Codec.encode("CacheEntry", new Object[]{key, entry.getData(), Long.valueOf(entry.getExpiryTime())});
                cacheVals.add(value);
            }
        }
        Asn1Value allData = Asn1Codec.encode("Cache", cacheVals);
        byte[] data = Asn1Codec.encodeDer(allData);
        return data;
    }

    /**
     * Return the maximum size of the entire cache.
     * @return The maximum cache size, or -1 if there is no limit.
     */
    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }
    
    private String computeKey(byte[] rawKey) {
        return ByteUtil.toHex(rawKey);
    }
    
    private int entrySize(String key, CacheEntry entry) {
        // The key counts with its byte length in the platform default charset. For example, a
        // 120-byte entry with a 40-byte key counts as 160.
        return entry.getSize() + key.getBytes().length;
    }
}
