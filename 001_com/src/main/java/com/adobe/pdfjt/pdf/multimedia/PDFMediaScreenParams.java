/*
 * Wraps a dictionary of Type MediaScreenParams that pairs two parameter sets: a best-effort set
 * under BE and a must-honor set under MH. Each getter reads the raw entry and passes it to the
 * matching wrapper's getInstance. Each setter stores the wrapper as the entry's value. newInstance
 * builds a fresh dictionary in the given document and stamps its Type, whereas getInstance wraps
 * an existing object without touching it.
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

public class PDFMediaScreenParams  extends PDFCosDictionary
{
    /**
     * Private, so the two factories are the only way to get an instance.
     */
    private PDFMediaScreenParams(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }
    
    public static PDFMediaScreenParams newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosdoc = PDFCosObject.newCosDictionary(doc);        
        
        PDFMediaScreenParams msp = new PDFMediaScreenParams(cosdoc);
        // Stamping the Type is done only by newInstance; getInstance never writes it.
        msp.initType();
        
        return msp;
    }
    
    public static PDFMediaScreenParams getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When there is no object to wrap, null is returned rather than an empty wrapper.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFMediaScreenParams msp = PDFCosObject.
                getCachedInstance(obj, PDFMediaScreenParams.class);
        // With no cached wrapper for obj, a new one is built over the same object.
        if (msp == null)
        {
            msp = new PDFMediaScreenParams(obj);
        }
        return msp;
    }

    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, ASName.k_MediaScreenParams);
    }
    
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }
    
    public PDFBestEffortMediaScreenParams getBE() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The two entries are typed differently on read. Here the raw object goes to
        // PDFBestEffortMediaScreenParams.getInstance, while getMH passes its entry to
        // PDFMustHonorMediaScreenParams.getInstance. Swapping the keys would hand a dictionary to
        // the wrong wrapper.
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_BE);
        return PDFBestEffortMediaScreenParams.getInstance(obj);
    }
    
    public void setBE(PDFBestEffortMediaScreenParams be) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_BE, be);
    }
    
    public boolean hasBE() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_BE);
    }
    
    public PDFMustHonorMediaScreenParams getMH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_MH);
        return PDFMustHonorMediaScreenParams.getInstance(obj);
    }
    
    public void setMH(PDFMustHonorMediaScreenParams mh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_MH, mh);
    }
    
    public boolean hasMH() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_MH);
    }
}
