/*
 * Reads and builds a CID font width array whose entries are either "first [w1 w2 ...]" or "first
 * last w". Entries become WidthRange objects in a TreeSet sorted by start cid. Lookups by cid scan
 * that set, with a cache of the last hit. getInstance parses an existing COS array once. The
 * newInstance factories start from an empty set, and buildWidths, loadFromFont or addWidths fill
 * it. Each added entry is appended to this object's own COS array and to the set together.
 * toCosArray returns the wrapped array when there is one, otherwise it rebuilds an array from the
 * set.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
   This class is used to manage the <b>W</b> entries in CIDFonts.
   Specifically, is used to manage <b>W</b> entries of type
   <code>PDFCosObject</code>.
*/
public class PDFCIDFontWidths extends PDFCosObject
{
    // Cache of the last range found by findRange
    private boolean cacheValid = false;   
    /**
     * cachedRange and cachedCid are read only while cacheValid is true, so a repeated query for
     * the same cid returns without scanning.
     */
    private WidthRange cachedRange;
    private int cachedCid;
    /**
     * Ordered by WidthRange.compareTo, start then end. Stays null until loadWidths, a newInstance
     * factory or addRange creates it. A range with the same start and end as one already present
     * is not added.
     */
    private TreeSet widthRanges;
    /**
     * Set only by the font-taking constructor; loadFromFont reads glyph advances from it.
     */
    private Font font = null;

    /**
     * Keeps the glyph id beside its cid so buildWidths can sort by cid and still look up the
     * glyph's advance.
     */
    private static class GlyphWidthPair implements Comparable {
	int glyphId;
	int cid;
	public int compareTo(Object o) {
	    return cid - ((GlyphWidthPair)o).cid;
	}
	GlyphWidthPair(int glyphId, int cid) {
	    this.glyphId = glyphId;
	    this.cid = cid;
	}
    }

    /**
     * Adds array-form entries for glyphs from iter whose cid is not yet covered and whose rounded
     * advance differs from defaultWidth, one entry per run of consecutive cids. Example: kept cids
     * 5, 6, 7, 10 lead to two addWidths calls, 5..7 and 10..10. Nothing is added when no glyph
     * qualifies.
     */
    public void buildWidths(Iterator<GlyphIDHolder> iter, PDFFontDescription desc, double defaultWidth) 
        throws InvalidFontException, 
               UnsupportedFontException, 
               FontLoadingException, 
               PDFInvalidDocumentException, 
               PDFIOException, 
               PDFSecurityException 
    {
	// Collect the glyphs whose cids have no width yet and whose
	// widths differ from the default width
	List pairs = new ArrayList();
	while (iter.hasNext()) {
	    GlyphIDHolder h = iter.next();
	    int glyphId = h.getGlyphID();
	    int cid = desc.getGlyphCid(glyphId);
	    // Cids already covered, including by entries from earlier calls, keep their existing
	    // width.
	    if (containsWidth(cid)){
		continue;
	    }
	    // The rounded advance is compared, so an advance of 499.6 with defaultWidth 500 is
	    // skipped. Kept glyphs store their unrounded advance.
	    if (Math.round(desc.getAdvance(glyphId)) == defaultWidth)
		continue;
	    pairs.add(new GlyphWidthPair(glyphId, cid));
	}
	if (pairs.isEmpty()){
	    return;
	}
	GlyphWidthPair[] pairsArray = (GlyphWidthPair[])pairs.toArray(new GlyphWidthPair[pairs.size()]);
	// Sorting by cid places consecutive cids next to each other, which the run detection below
	// depends on.
	Arrays.sort(pairsArray);
	// Find contiguous ranges of cids
	int prevCid = pairsArray[0].cid;
	int prevGlyphId = pairsArray[0].glyphId;
	// One buffer sized for the longest possible run. Each run writes from index 0, and addWidths
	// reads only the first lastCid-firstCid+1 values, so values left from a longer earlier run are
	// not used.
	double [] widths = new double[pairsArray.length];
	for (int i = 0; i < pairsArray.length;) {
	    int startCid = pairsArray[i].cid;
	    // prevGlyphId is the glyph of pairsArray[i]; it is set before the loop for the first run
	    // and at the end of each pass for the next.
	    widths[0] = desc.getAdvance(prevGlyphId);
	    int j = i + 1;
	    int currCid = 0;
	    int currGlyphId = 0;
	    if (j < pairsArray.length) {
		currCid = pairsArray[j].cid;
		currGlyphId = pairsArray[j].glyphId;
		double width = desc.getAdvance(currGlyphId);
		// The run grows while the cid at j equals startCid plus j-i. Trace for cids 5, 6, 7, 10: j
		// stops at 3 because 10 is not 8, and prevCid is left at 7.
		while (currCid == (startCid + (j - i))) {
		    widths[j - i] = width;
		    prevCid = currCid;
		    j++;
		    if (j >= pairsArray.length)
			break;
		    currCid = pairsArray[j].cid;
		    currGlyphId = pairsArray[j].glyphId;
		    width = desc.getAdvance(currGlyphId);
		}
	    }
	    // prevCid is the last cid of the run. For a one-cid run it still holds that run's own cid,
	    // set before the loop or by the previous pass, so firstCid equals lastCid.
	    addWidths(widths, startCid, prevCid);
	    // The pair that broke the run becomes the first pair of the next one. When j ran past the
	    // end these values are 0, but the loop then ends because i equals the array length.
	    prevCid = currCid;
	    prevGlyphId = currGlyphId;
	    i = j;
	}
    }

    /**
     * One width entry in either array form, one width per cid from start, or range form, one width
     * for every cid from start to end. cosArray is null exactly in range form.
     */
    static class WidthRange implements Comparable {
	private final int start;
	private final int end;
	private final CosArray cosArray;
	private final double value;

	// Constructor for cosArray representation
	WidthRange(int start, CosArray cosArray) {
	    this.start = start;
	    // n widths cover n cids, so start 10 with 3 widths gives end 12. An empty array gives end
	    // start-1 and covers no cid.
	    this.end = start + cosArray.size() - 1;
	    this.cosArray = cosArray;
	    this.value = 0;
	}
  
	// Constructor for range representation
	WidthRange(int start, int end, double width) {
	    this.start = start;
	    this.end = end;
	    this.cosArray = null;
	    this.value = width;
	}
  
	/**
	 * Array form prints widths truncated to ints.
	 */
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    if (cosArray != null) {
		sb.append(start).append(" [ ");
		for (Iterator iter = cosArray.iterator(); iter.hasNext();) {
		    CosNumeric num = (CosNumeric)iter.next();
		    sb = sb.append(num.intValue()).append(" ");
		}
		sb.append("]");
	    } else {
		sb.append(start).append(" ").append(end).append(" ");
		sb.append(value);
	    }
	    return sb.toString();
	}
  
	int getStart() { return start; }
  
	int getEnd() { return end; }

	CosArray getCosArray2() { return cosArray; }
  
	boolean covers(int cid) {
	    if ((cid >= start) && (cid <= end))
		return true;
	    return false;
	}
  
	/**
	 * In array form the width sits at offset cid-start; for example start 10 and cid 12 read
	 * element 2. The cid should be one that covers accepts.
	 */
	double getWidth2(int cid)
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
	    if (cosArray != null) {
		return cosArray.getDouble(cid - start);
	    } else {
		return value;
	    }
	}
  
	/**
	 * This order decides TreeSet membership and the order in which toCosArray writes entries.
	 */
	public int compareTo(Object o) {
	    int diff = start - ((WidthRange)o).start;
	    if (diff != 0)
		return diff;
	    else
		return end - ((WidthRange)o).end;
	}
    }
  
    /**
     * Reuses a cached wrapper for the same COS object when one exists. loadWidths parses only
     * while widthRanges is null, so a reused instance keeps its set.
     */
    public static PDFCIDFontWidths getInstance(CosObject cosObj) throws PDFInvalidDocumentException {
	if (PDFCosObject.checkNullCosObject(cosObj) == null)
	    return null;
	PDFCIDFontWidths widths = getCachedInstance(cosObj, PDFCIDFontWidths.class);
	if (widths == null)
	    widths = new PDFCIDFontWidths(cosObj);
	widths.loadWidths();
	return widths;
    }
  
    public static PDFCIDFontWidths newInstance(PDFDocument pdfDocument) 
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
	// sourceCosArray is cleared so that toCosArray rebuilds from widthRanges instead of returning
	// the wrapped array.
	CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);
	PDFCIDFontWidths widths = new PDFCIDFontWidths(cosArray);
	widths.widthRanges = new TreeSet();
	widths.sourceCosArray = null;
	return widths;
    }

    public static PDFCIDFontWidths newInstance(PDFDocument pdfDocument, Font font) 
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
	CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);
	PDFCIDFontWidths widths = new PDFCIDFontWidths(cosArray, font);
	widths.widthRanges = new TreeSet();
	widths.sourceCosArray = null;  //cos array unused
	// Fills the set from the font's advances; if the font data is not OpenType, the set stays
	// empty.
	widths.loadFromFont();
        return widths;
    }

    public static PDFCIDFontWidths newInstance(PDFDocument pdfDocument,
                                               double[] widths,
                                               int firstCid)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        PDFCIDFontWidths result = newInstance(pdfDocument);
        // Example: three widths with firstCid 100 give one entry covering 100..102.
        result.addWidths(widths, firstCid, firstCid + widths.length - 1);
        return result;
    }

    public void addWidths(double[] widths, int firstCid, int lastCid)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Appends "firstCid [widths]" to this object's COS array and records the same nested array
        // as a range, which keeps the two in step. widths must hold at least lastCid-firstCid+1
        // values, read from index 0.
        CosArray aWidths = PDFCosObject.newCosArray(getPDFDocument());
        for (int i = firstCid; i <= lastCid; i++) {
            aWidths.addDouble(widths[i - firstCid]);
        }
        getCosArray().addInt(firstCid);
        getCosArray().add(aWidths);
        addRange(firstCid, aWidths);
    }

    public void addWidths(ArrayList<Double> widths, int firstCid, int lastCid)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // An empty list does nothing, so loadFromFont can flush at every break without checking.
        // The list is cleared after copying so it can be refilled with the next run.
        if (!widths.isEmpty()) {
            double[] wds = new double[widths.size()];
            for (int i = 0; i < widths.size(); i++) {
                wds[i] = widths.get(i).doubleValue();
            }
            addWidths(wds, firstCid, lastCid);
            widths.clear();
        }
    }

    /** Return <code>true</code> if this width object contains 
        an entry for the given <code>cid</code> value.
    */
    public boolean containsWidth(int cid) {
	if (findRange(cid) != null)
	  return true;
	return false;
    }

    /** Return the width for the given <code>cid</code>.
        If there is no width, this method returns <code>0.0</code>.
    */
    public double getWidth(int cid)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
	WidthRange r = findRange(cid);
	if (r != null)
	    return r.getWidth2(cid);
	return 0.0;
    }

    // this does not use a binary search
    private WidthRange findRange(int cid) {
	// On a miss, the first covering range in ascending start order is returned and cached. If no
	// range covers the cid, the cache is left unchanged.
	if (cacheValid && (cid == cachedCid))
	    return cachedRange;
	for (Iterator iter = widthRanges.iterator(); iter.hasNext();) {
	    WidthRange r = (WidthRange)iter.next();
	    if (r.covers(cid)) {
		cacheValid = true;
		cachedCid = cid;
		cachedRange = r;
		return r;
	    }
	}
	return null;
    }

    private PDFCIDFontWidths(CosObject cosArray) 
	throws PDFInvalidDocumentException 
    {
	// Keeping the wrapped array as sourceCosArray makes toCosArray return it unchanged.
	super(cosArray);
	sourceCosArray = cosArray;
    }

    private PDFCIDFontWidths(CosObject cosArray, Font font) 
	throws PDFInvalidDocumentException 
    {
	super(cosArray);
	this.font = font;
	sourceCosArray = cosArray;
    }

    private void loadWidths() {
	// Parse cos array and build internal array of wids
	if (widthRanges == null) {
	    widthRanges = new TreeSet();
	    // Each entry is a numeric first cid followed either by an array of widths or by a numeric
	    // last cid and a width. The casts require every entry to have one of these shapes.
	    for (Iterator iter = getCosArray().iterator(); iter.hasNext();) {
		CosObject obj = (CosObject)iter.next();
		if (!(obj instanceof CosNumeric)) {
		    // non-numeric entries are skipped
		} else {
		    int startIndex = ((CosNumeric)obj).intValue();
		    obj = (CosObject)iter.next();
		    if (!(obj instanceof CosArray)) {
			int endIndex = ((CosNumeric)obj).intValue();
			double val = ((CosNumeric)iter.next()).doubleValue();
			widthRanges.add(new WidthRange(startIndex, endIndex, val));
		    } else {
		        widthRanges.add(new WidthRange(startIndex, (CosArray)obj));  
		    }
		}
	    }
	}
    }

    private static class SimpleGlyphIDHolder implements GlyphIDHolder {
      	SimpleGlyphIDHolder(int gid) {
            glyphId = gid;
    	}
    	public int getGlyphID() {
            return glyphId;
    	}
    	int glyphId;
    }
    
    /**
     * Yields holders for glyph ids 0 to numberOfGlyphs-1 in order; remove does nothing.
     */
    private static class GlyphIDIterator implements Iterator {
    	GlyphIDIterator(int numberOfGlyphs) {
        	count = numberOfGlyphs;
        	index = 0;
    	}
    	public boolean hasNext() {
        	return index < count;
    	}
    	public Object next() {
        	return new SimpleGlyphIDHolder(index++);
    	}
    	public void remove() {
        	// Not supported
    	}
    	int index;
    	int count;
    }
    
    /**
     * Walks every glyph id and maps it to a cid, using the glyph id when the font returns -1.
     * Consecutive cids with positive advances are grouped into runs and flushed through addWidths.
     * Example: cids 0, 1, 2 with advances 500, 0, 600 give entries 0..0 and 2..2, because the zero
     * advance flushes the run and is left out. An exception ends the walk, and ranges already
     * added remain.
     */
    private void loadFromFont() {
        try {
            FontData fontData = null;
            if (font != null) {
                fontData = PDFFontUtils.unwrapFontData(((FontImpl)font).getFontData());
            }
            if ((font == null) || (!(fontData instanceof OpenTypeFont))) {
                return;
            }
            OpenTypeFont openTypeFont = (OpenTypeFont)fontData;
            widthRanges = new TreeSet();
            PDFFontDescription fontDesc = font.getPDFFontDescription();
            Iterator iter = new GlyphIDIterator(fontDesc.getNumGlyphs());
            ArrayList widthArray = new ArrayList();
            int cid;
            int startCid = 0;
            // With endCid starting at 0, a first cid of 1 does not flush, but the buffer is empty
            // then anyway.
            int endCid = 0;  //for first iter
            int gid = 0;
            double aw;
            font.getPDFFontDescription();
            while (iter.hasNext()) {
                GlyphIDHolder holder = (GlyphIDHolder)iter.next();
                gid = holder.getGlyphID();
                cid = openTypeFont.getGlyphCid(gid);
                if (cid == -1) {
                    cid = gid;
                }
                aw = fontDesc.getAdvance(gid);
                // A gap in cids closes the current run before this glyph is considered.
                if (cid != (endCid + 1)) {
		    addWidths(widthArray, startCid, endCid);
                }
                if (aw > 0) {
                    if (widthArray.isEmpty()) {
                        startCid = cid;
                    }
                    widthArray.add(new Double(aw));
                } else {
                    addWidths(widthArray, startCid, endCid);
                }
                endCid = cid;
            }
            addWidths(widthArray, startCid, endCid);
        } catch (Exception e) {
        }
    }

    // Called to add a new width range into widthRanges set
    private void addRange(int startCid, CosArray cosArray) {
	// Creates the set lazily for an instance whose set was never set up.
	if (widthRanges == null)
	  widthRanges = new TreeSet();
	widthRanges.add(new WidthRange(startCid, cosArray));
    }

    // save off the source CosArray whenever possible instead of creating a new cos data structure
    private CosObject sourceCosArray;  

    public CosObject toCosArray() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Only the factory instances have no source array. For them the array is rebuilt from
        // widthRanges in ascending start order, or null is returned if there is no set.
        if (sourceCosArray != null)
            return sourceCosArray;
        else if (widthRanges == null)
            return null;
        
        CosArray cosArray = PDFCosObject.newCosArray(getPDFDocument());
        for (Iterator iter = widthRanges.iterator(); iter.hasNext();) {
            WidthRange entry = (WidthRange)iter.next();
            CosArray cos = entry.getCosArray2();
            if (cos != null) {
              cosArray.addInt(entry.getStart());
              cosArray.add(cos);
            } else {
              cosArray.addInt(entry.getStart());
              cosArray.addInt(entry.getEnd());
              // In range form getWidth2 returns the one stored width whatever cid is passed.
              cosArray.addDouble(entry.getWidth2(entry.getStart()));
            }
        }
        return cosArray;
    }
}
