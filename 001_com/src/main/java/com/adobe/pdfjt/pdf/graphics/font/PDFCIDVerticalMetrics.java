/*
 * Parses a vertical metrics COS array once, at construction, into entries that each cover a range
 * of cids. Per-cid queries are answered by scanning those entries. A cid covered by no entry gives
 * null from getMetrics and getPositionVector and 0.0 from getVerticalDisplacement. The last
 * successful lookup is cached by cid, so repeated queries for one cid skip the scan.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.util.HashSet;
import java.util.Iterator;

/**
  * This class provides access to the vertical metrics entries of CIDFonts.
  */
public class PDFCIDVerticalMetrics extends PDFCosObject
{
    /**
     * Kept in a HashSet, so findEntry scans in hash order rather than in the order of the source
     * array.
     */
    private HashSet<VerticalMetricEntry> entries;

    private boolean cacheValid = false;
    private VerticalMetricEntry cachedEntry;
    private int cachedCid;

  /**
    * Obtain a PDFCIDVerticalMetrics instance.  If the given CosObject is null,
    * null is returned.
    *
    * @param cosObj cosObject should be a valid vertical metrics array.
    *
    * @return PDFCIDVerticalMetrics instance
    *
    */
  public static PDFCIDVerticalMetrics getInstance(CosObject cosObj)  throws PDFInvalidDocumentException {
    if(PDFCosObject.checkNullCosObject(cosObj) == null) {
      return null;        // Help when CosNull is passed
    }
    // Reuses a cached wrapper for the same COS object; a new wrapper parses its array in the
    // constructor.
    PDFCIDVerticalMetrics pdfNode = PDFCosObject.getCachedInstance(cosObj, PDFCIDVerticalMetrics.class);

    if(pdfNode == null) {
        pdfNode = new PDFCIDVerticalMetrics(cosObj);
    }

    return pdfNode;
  }

    /** Return <code>true</code> if this metrics object contains 
        an entry for the given <code>cid</code> value.
    */
    public boolean containsMetric(int cid) {
	if (findEntry(cid) != null)
	    return true;
	return false;
    }

    public double[] getMetrics(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	double[] retval = null;
	VerticalMetricEntry r = findEntry(cid);
	if (r != null) 
	    retval = r.getMetrics(cid);
	return retval;
    }

    public double getVerticalDisplacement(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	double retval = 0.0;
	VerticalMetricEntry r = findEntry(cid);
	if (r != null) 
	    retval = r.getVerticalDisplacement(cid);
	return retval;
    }

    public double[] getPositionVector(int cid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	double[] retval = null;
	VerticalMetricEntry r = findEntry(cid);
	if (r != null) 
	    retval = r.getPositionVector(cid);
	return retval;
    }

    private PDFCIDVerticalMetrics(CosObject cosArray) throws PDFInvalidDocumentException {
	super(cosArray);
	loadEntries();
    }

    private VerticalMetricEntry findEntry(int cid) {
	// The cache is read only after a hit has set cacheValid; a miss leaves the earlier cached
	// entry in place.
	if (cacheValid == true && cid == cachedCid)
	    return cachedEntry;
	for (Iterator iter = entries.iterator(); iter.hasNext();) {
	    VerticalMetricEntry r = (VerticalMetricEntry) iter.next();
	    if (r.covers(cid)) {
		cachedCid = cid;
		cachedEntry = r;
		cacheValid = true;
		return r;
	    }
	}
	return null;
    }

    /**
     * Each entry is a numeric first cid followed either by an array or by a numeric last cid and
     * three numbers w1y, vx, vy. Every item must fit one of these shapes for the casts to succeed.
     */
    private void loadEntries() {
        if (entries == null) {
	    entries = new HashSet<VerticalMetricEntry>();
	    for (Iterator iter = getCosArray().iterator(); iter.hasNext();) {
		int startIndex = ((CosNumeric)iter.next()).intValue();
		CosObject obj = (CosObject)iter.next();
		if (!(obj instanceof CosArray)) {
		    int endIndex = ((CosNumeric)obj).intValue();
		    double w1y = ((CosNumeric)iter.next()).doubleValue();
		    double vx = ((CosNumeric)iter.next()).doubleValue();
		    double vy = ((CosNumeric)iter.next()).doubleValue();
		    entries.add(new VerticalMetricEntry(startIndex, endIndex, w1y, vx, vy));
		} else {
		    entries.add(new VerticalMetricEntry(startIndex, (CosArray)obj));
		} 
	    }
	}
    }
}
