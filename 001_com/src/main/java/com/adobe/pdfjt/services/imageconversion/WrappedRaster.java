/*
 * Gives code in this package a way to build a writable raster directly from a chosen sample model
 * and data buffer placed at a given origin. It adds no behaviour of its own.
 */
package com.adobe.pdfjt.services.imageconversion;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

// -- INTERNAL CLASS ---------------------------------------------------------
// Exposes the protected WritableRaster constructor
class WrappedRaster extends WritableRaster
{
    WrappedRaster(
        SampleModel sm,
        DataBuffer db,
        Point origin)
    {
        super(sm, db, origin);
    }
}
