/*
 * Wraps a dictionary of Type MinBitDepth that carries an integer V and an optional integer M.
 * newInstance creates the dictionary in a document and sets Type and then V, so a newly created
 * object always has both keys. getInstance wraps an existing object as it is. V can be read in two
 * ways: getValue uses the generic integer getter, while requireValue checks the stored object
 * itself and fails when it is not numeric.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMinBitDepth extends PDFCosDictionary
{

	/**
	 * Private, so instances are only created through the factories.
	 */
	private PDFMinBitDepth(CosObject cosobj) throws PDFInvalidDocumentException {
		super(cosobj);
	}
	
	public static PDFMinBitDepth newInstance(PDFDocument doc, int value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosdoc = PDFCosObject.newCosDictionary(doc);        
        
        PDFMinBitDepth mbd = new PDFMinBitDepth(cosdoc);
        mbd.initType();
        // Type is set first, then V. Both are written through the wrapper, so the wrapper must
        // already exist.
        mbd.setValue(value);
        
        return mbd;                                              
    }

    public static PDFMinBitDepth getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When there is no object to wrap, null is returned.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFMinBitDepth mbd = PDFCosObject.
                getCachedInstance(obj, PDFMinBitDepth.class);
        // On a cache miss, obj is wrapped anew.
        if (mbd == null)
        {
            mbd = new PDFMinBitDepth(obj);
        }
        return mbd;
    }

    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, ASName.k_MinBitDepth);
    }
    
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }
    
    public int getValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryIntValue(ASName.k_V);
    }
    
    public void setValue(int v) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryIntValue(ASName.k_V, v);
    }
    
    public int requireValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw object is fetched so that its kind can be checked before any conversion.
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_V);
        
        // instanceof is also false for null, so this throws both when V is absent and when V is
        // stored as, for example, a name or a string, instead of returning a number.
        if (!(obj instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException("Unable to get Value.");
        }
        
        return ((CosNumeric)obj).intValue();
    }
    
    public boolean hasValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_V);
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
}
