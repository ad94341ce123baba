/*
 * Maps non-negative int indices to int values in 32-int buckets held in a growable array of
 * buckets, so an unset index reads as 0.
 */
package com.adobe.pdfjt.core.cos;

public final class CosListInt
{
    private int bucketCount = 32;

    private int[][] buckets = new int[this.bucketCount][];

    /**
     * The bucket is i >> 5 and the slot is i & 31. When the bucket lies past the array, the array
     * doubles until the bucket fits, and existing buckets are carried over. Example: i = 2000
     * gives bucket 62, which grows the array from 32 buckets to 64, and slot 16.
     */
    public void add(int i, int value)
    {
        int bucket = i >> 5;
        if (bucket >= this.bucketCount) {
            int oldBucketCount = this.bucketCount;
            int newBucketCount;
            for (newBucketCount = oldBucketCount; bucket >= newBucketCount; newBucketCount *= 2);

            int[][] newBuckets = new int[newBucketCount][];

            for (int k = 0; k < oldBucketCount; k++) {
                newBuckets[k] = this.buckets[k];
            }

            this.bucketCount = newBucketCount;
            this.buckets = newBuckets;
        }

        int[] sum = this.buckets[bucket];
        if (sum == null) {
            sum = new int[32];
            this.buckets[bucket] = sum;
        }

        sum[(i & 31)] = value;
    }

    /**
     * An index beyond the bucket array or in an unallocated bucket returns 0, the same as a stored
     * 0.
     */
    public int get(int i)
    {
        int bucket = i >> 5;
        if (bucket >= this.bucketCount)
            return 0;

        int[] sum = this.buckets[bucket];
        if (sum == null) {
            return 0;
        }

        return sum[(i & 31)];
    }
}
