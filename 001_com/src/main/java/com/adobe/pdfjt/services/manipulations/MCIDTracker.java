/*
 * Tracks the highest marked-content ID seen, starting either from the largest one already in a
 * document or from -1, and only ever moves it upward.
 */
package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.interchange.structure.StructureUtil;

class MCIDTracker
{
    //----------------------------------------------------------------------
    // Instance variables

    private int maxMCID;

    //----------------------------------------------------------------------
    // Ctors

    public MCIDTracker(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFInvalidParameterException, PDFSecurityException
    {
        // Seeds the maximum from the largest MCID that StructureUtil finds in the document.
        maxMCID = StructureUtil.getMaximumMCID(doc);
    }

    public MCIDTracker()
    {
    	 // -1 means no MCID has been recorded yet, so the first raise with any non-negative value,
    	 // such as 0, replaces it.
    	 maxMCID = -1;
    }
    
    
    //----------------------------------------------------------------------
    // Methods

    void raiseMaxMCID(int newMCID)
    {
        // Keeps the larger of the two values, so a smaller or repeated MCID leaves the maximum
        // unchanged: with a maximum of 5, raising with 3 keeps 5, and raising with 8 gives 8.
        maxMCID = Math.max(newMCID, maxMCID);
    }

    public int getMaxMCID()
    {
        return maxMCID;
    }
}
