/*
 * Enumerates resampling choices; the constants carry no data beyond their identity.
 */
package com.adobe.pdfjt.image;

/**
 * The ways an image can be resampled to another size: nearest neighbour, linear or bicubic
 * interpolation.
 */
public enum ImageResamplingMethod
{
    kResampleNearestNeighbor, kResampleLinear, kResampleBicubic;
}
