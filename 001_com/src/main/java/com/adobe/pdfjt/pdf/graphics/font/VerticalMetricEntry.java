/*
 * Holds one W2 entry and gives, for a CID it covers, the triple w1y, vx, vy. A range entry stores
 * its single triple, while an array entry keeps the CosArray and reads three numbers at offset
 * (cid - first) * 3 on each call. Callers must check covers first, because getMetrics does no
 * range check of its own.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * One entry of a CIDFont's vertical metrics (W2): either a range "cfirst clast w1y vx vy" giving
 * all its CIDs the same vertical displacement w1y and position vector (vx, vy), or "c [w1y vx
 * vy ...]" giving consecutive CIDs from c their own triple. The array form is read when asked.
 */
class VerticalMetricEntry
{
    private final int first;
    private final int last;
    private final CosArray metrics;
    private final double[] rangeMetrics;

    VerticalMetricEntry(int first, int last, double w1y, double vx, double vy)
    {
        this.first = first;
        this.last = last;
        this.metrics = null;
        this.rangeMetrics = new double[] { w1y, vx, vy };
    }

    VerticalMetricEntry(int first, CosArray metrics)
    {
        this.first = first;
        // Each CID takes three numbers, so a 6-element array starting at 100 gives last = 101. A
        // length that is not a multiple of 3 drops the trailing numbers, and an empty array makes
        // last = first - 1, so the entry covers nothing.
        this.last = first + metrics.size() / 3 - 1;
        this.metrics = metrics;
        this.rangeMetrics = null;
    }

    boolean covers(int cid)
    {
        return cid >= this.first && cid <= this.last;
    }

    /**
     * {w1y, vx, vy} of the CID, which must be covered.
     */
    double[] getMetrics(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.rangeMetrics != null)
        {
            // A copy is returned so a caller changing the result cannot alter the stored triple.
            return this.rangeMetrics.clone();
        }
        // With first 100 and cid 101 the triple starts at index 3.
        int at = (cid - this.first) * 3;
        return new double[] { this.metrics.getDouble(at), this.metrics.getDouble(at + 1), this.metrics.getDouble(at + 2) };
    }

    double getVerticalDisplacement(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getMetrics(cid)[0];
    }

    /**
     * {vx, vy} of the CID.
     */
    double[] getPositionVector(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double[] m = getMetrics(cid);
        // w1y at index 0 is dropped; elements 1 and 2 form the vector.
        return new double[] { m[1], m[2] };
    }
}
