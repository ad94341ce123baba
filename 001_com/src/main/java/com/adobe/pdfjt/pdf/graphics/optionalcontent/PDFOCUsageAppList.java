package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** Concrete Class representing the Usage Dictionary Application Array */
public class PDFOCUsageAppList
        extends PDFCosArrayList < PDFOCUsageApp >
{
    /**
     * Private so that lists are only obtained through getInstance or newInstance.
     */
    private PDFOCUsageAppList(CosArray prmCosArray)
            throws PDFInvalidDocumentException
    {
        super(prmCosArray);
    }


    /** Concrete PDFCosArrayList and PDFUsage Application factory method
        @param prmCosArray expects the CosArray to wrap
    */
    public static PDFOCUsageAppList getInstance(
            CosArray prmCosArray)
            throws PDFInvalidDocumentException
    {
        // A null array yields a null list, not an exception.
        if (PDFCosObject.checkNullCosObject(prmCosArray) == null)
        {
            return null;
        }
        
        // A list already cached for this array is reused. Otherwise a new wrapper is built around
        // the same array.
        PDFOCUsageAppList usageAppList =
                    PDFCosObject.getCachedInstance(prmCosArray, PDFOCUsageAppList.class);
        
        if (usageAppList == null)
        {
            usageAppList = new PDFOCUsageAppList(prmCosArray);
        }
        
        return usageAppList;
    }


    /** Concrete PDFCosArrayList Item instantiator
        @param prmCosObject expects a CosObject to place into the supposed-to-be PDFCosArrayList
    */
    @Override
    protected PDFOCUsageApp itemInstantiator(CosObject prmCosObject)
            throws PDFInvalidDocumentException
    {
        // Each array element is wrapped through PDFOCUsageApp.getInstance, so elements share its
        // caching.
        return PDFOCUsageApp.getInstance(prmCosObject);
    }


    /** Usage Application List factory method
        @param prmDoc expects the document in which this list will be used.
    */
    public static PDFOCUsageAppList newInstance(PDFDocument prmDoc)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // The new array starts empty and belongs to the given document.
        CosArray cosArray = PDFCosObject.newCosArray(prmDoc);
        return new PDFOCUsageAppList(cosArray);        
    }


    /** returns the index of prmOCUsage in this array or -1 if it is not in this array
        @param prmOCUsage expects the PDFOCUsageApp object for which to search
    */
    public int indexOf(PDFOCUsageApp prmOCUsage)
    {
        // This typed overload delegates to the superclass, so matching follows the superclass's
        // equality.
        return super.indexOf(prmOCUsage);
    }
    
    /** returns the index of prmOCUsage in this array; starts searching backwards from last entry.
        @param prmOCUsage expects the PDFOCUsageApp object for which to search
    */
    public int lastIndexOf(PDFOCUsageApp prmOCUsage)
    {
        return super.lastIndexOf(prmOCUsage);
    }

    /** returns true if prmOCUsage is in this array
        @param prmOCUsage expects a PDFOCUsageApp object
    */
    public boolean contains(PDFOCUsageApp prmOCUsage)
    {
        return super.contains(prmOCUsage);
    }

    /** removes the first occurrence of prmOCUsage in this array
         @param prmOCUsage expects a PDFOCUsageApp object
         @return true if found (and therefore removed) or false if not found
     */
    public boolean remove(PDFOCUsageApp prmOCUsage)
    {
        // Only the first match is removed. Later duplicates stay in the array.
        return super.remove(prmOCUsage);
    }
}
