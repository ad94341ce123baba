package com.peldevo.shaded.com.rsa.jsafe.provider;

/**
 * Interface that provides methods for a cache used during revocation checking.
 * 
 * Each implementing class can decide how 
 * this cache is to be stored. It provides means to download and upload 
 * the cache data so it can be stored in a file, database, or any other place.
 */
public interface CacheInterface {
        
    /**
     * Get the item that corresponds to the given identifier from the
     * cache and return its data.
     * 
     * @param id The identifier of the item.
     * @return The stored raw data in the cache, or null
     *  if nothing was found.
     */
    byte[] getItem(byte[] id);

    /**
     * Replaces an item that is no longer up to date, or adds it if it is
     * not present in the cache.
     * 
     * @param id The identifier of the item.
     * @param updatedBytes Raw data that contains the item that should be
     *  stored to the cache.
     * @param dateInMillis The date (in milliseconds) representative for this cache 
     * item.
     */
    void updateItem(byte[] id, byte[] updatedBytes, long dateInMillis);

    /**
     * This method should invalidate the entire cache.
     * 
     * @return the result of the invalidation.
     */
    int invalidateCache();
    
    /**
     * Resets the cache content.
     */
    void clearCache();

    /**
     * Get the current item count in the cache.
     * 
     * @return The current number of items in the cache.
     */
    int getItemCount();
    
    /**
     * Load the provided data into the cache.
     * 
     * @param data raw cache data
     */
    void loadCacheData(byte[] data);
    
    /**
     * Save the cache data in a raw format.
     * 
     * @return The raw data representative of the cache.
     */
    byte[] getCacheData();
    
    /**
     * @return The current size in bytes of the cache.
     */
    int getCacheSize();
}
