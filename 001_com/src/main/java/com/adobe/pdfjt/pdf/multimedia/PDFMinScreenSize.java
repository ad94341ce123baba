/*
 * Wraps a dictionary of Type MinScreenSize whose V entry is an array and whose M entry is an
 * optional integer. V is treated as required: both newInstance and setValues reject a null array,
 * so no path through this class stores null under V. newInstance creates the dictionary in a
 * document and sets Type and then V. getInstance only wraps an existing object and does not check
 * that V is present.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMinScreenSize extends PDFCosDictionary
{
    /**
     * Private, so the two factories are the only way to create an instance.
     */
    private PDFMinScreenSize(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }
    
    public static PDFMinScreenSize newInstance(PDFDocument doc, CosArray values) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // This check runs before the dictionary is created, so a null array leaves no half-built
        // object in the document.
        if (values == null)
        {
            throw new PDFInvalidParameterException("Values is required when " +
                    "creating newInstance of PDFMinScreenSize.");
        }
        CosDictionary cosdoc = PDFCosObject.newCosDictionary(doc);        
        
        PDFMinScreenSize mss = new PDFMinScreenSize(cosdoc);
        mss.initType();
        // Goes through setValues, which repeats the null check; that check cannot fail here
        // because of the guard above.
        mss.setValues(values);
        
        return mss;
    }
    

    public static PDFMinScreenSize getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When there is no object to wrap, null is returned rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFMinScreenSize mss = PDFCosObject.
                getCachedInstance(obj, PDFMinScreenSize.class);
        // No cached wrapper was found, so a new one is built over obj.
        if (mss == null)
        {
            mss = new PDFMinScreenSize(obj);
        }
        return mss;
    }

    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, ASName.k_MinScreenSize);
    }
    
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }

    public int getMonitor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryIntValue(ASName.k_M);
    }
    
    public void setMonitor(int m) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryIntValue(ASName.k_M, m);
    }
    
    public boolean hasMonitor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_M);
    }
    
    public CosArray getValues() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No check of the array's length or element kinds is made here.
        return this.getDictionaryArrayValue(ASName.k_V);
    }
    
    public void setValues(CosArray values) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Because V is required, null cannot be used to clear it. The call fails with
        // PDFInvalidParameterException before anything is written, so the existing array stays in
        // place.
        if (values == null)
        {
            throw new PDFInvalidParameterException("Values is a required key therefore cannot be removed.");
        }
        this.setDictionaryValue(ASName.k_V, values);
    }
    
    public boolean hasValues() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_V);
    }
}
