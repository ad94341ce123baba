/*
 * Wraps a dictionary of Type MediaPlayers that holds three lists of media player descriptions:
 * must-use under MU, may-use under A, and must-not-use under NU. Each list is read as a raw object
 * and passed to PDFMediaPlayerInfoArray.getInstance. Each list is written by storing the wrapper's
 * underlying CosArray. newInstance creates the dictionary in a document and sets its Type, while
 * getInstance only wraps an existing object. The wrapper keeps no fields of its own, so every read
 * and write goes to the shared dictionary.
 */
package com.adobe.pdfjt.pdf.multimedia;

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

public class PDFMediaPlayers extends PDFCosDictionary
{

	/**
	 * Package-private, unlike the constructors of the other wrappers here. Code in this package
	 * can therefore wrap an object directly, skipping both the Type stamp and the cache lookup.
	 */
	PDFMediaPlayers(CosObject cosobj) throws PDFInvalidDocumentException {
		super(cosobj);
	}
	
	public static PDFMediaPlayers newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosdoc = PDFCosObject.newCosDictionary(doc);        
        
        PDFMediaPlayers mp = new PDFMediaPlayers(cosdoc);
        // Type is written only for new dictionaries; wrapped ones are left unchanged.
        mp.initType();
        
        return mp;
    }

    public static PDFMediaPlayers getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        // Reuses a cached wrapper for obj when one exists; otherwise a new wrapper is built over
        // it.
        PDFMediaPlayers mp = PDFCosObject.
                getCachedInstance(obj, PDFMediaPlayers.class);
        if (mp == null)
        {
            mp = new PDFMediaPlayers(obj);
        }
        return mp;
    }
	
	public PDFMediaPlayerInfoArray getMustUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    CosObject obj = this.getDictionaryCosObjectValue(ASName.k_MU);
	    return PDFMediaPlayerInfoArray.getInstance(obj);
	}
	
	public void setMustUse(PDFMediaPlayerInfoArray mu) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
	    // mu must not be null, because its CosArray is read before anything is stored. The array
	    // itself, not the wrapper, is what goes into MU.
	    this.setDictionaryArrayValue(ASName.k_MU, mu.getCosArray());
	}
	
	public boolean hasMustUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    return this.dictionaryContains(ASName.k_MU);
	}
	
	public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, ASName.k_MediaPlayers);
    }
    
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }
    
    public PDFMediaPlayerInfoArray getMayUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // May-use players are stored under the key A rather than under a key echoing the method
        // name. getMayUse, setMayUse and hasMayUse all use this same key.
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_A);
        return PDFMediaPlayerInfoArray.getInstance(obj);
    }
    
    public void setMayUse(PDFMediaPlayerInfoArray mu) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryArrayValue(ASName.k_A, mu.getCosArray());
    }
    
    public boolean hasMayUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_A);
    }
    
    public PDFMediaPlayerInfoArray getMustNotUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_NU);
        return PDFMediaPlayerInfoArray.getInstance(obj);
    }
    
    public void setMustNotUse(PDFMediaPlayerInfoArray mu) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryArrayValue(ASName.k_NU, mu.getCosArray());
    }
    
    public boolean hasMustNotUse() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_NU);
    }
}
