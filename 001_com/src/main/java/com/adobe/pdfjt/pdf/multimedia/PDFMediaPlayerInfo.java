/*
 * Wraps a dictionary whose Type is MediaPlayerInfo. Its BE and MH entries are exposed as raw
 * dictionaries and its PID entry as a PDFSoftwareIdentifier. Instances come only from the two
 * static factories: newInstance allocates a fresh dictionary in a document and stamps its Type,
 * while getInstance wraps an existing object and never writes to it. Each accessor reads or writes
 * one key of the underlying dictionary, so changes go straight to the document's objects and the
 * wrapper keeps no state of its own.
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

public class PDFMediaPlayerInfo extends PDFCosDictionary
{

    /**
     * Private so that callers must go through newInstance or getInstance, and those decide whether
     * Type gets written.
     */
    private PDFMediaPlayerInfo(CosObject cosobj) throws PDFInvalidDocumentException
    {
        super(cosobj);
    }
    
    public static PDFMediaPlayerInfo newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is created inside doc, so the new object belongs to that document.
        CosDictionary cosdoc = PDFCosObject.newCosDictionary(doc);        
        
        PDFMediaPlayerInfo mpi = new PDFMediaPlayerInfo(cosdoc);
        // Runs after construction because it writes through the wrapper. newInstance is its only
        // caller, so objects obtained from getInstance keep whatever Type they already had.
        mpi.initType();
        
        return mpi;
    }

    public static PDFMediaPlayerInfo getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // When there is no object to wrap, null is returned instead of a wrapper, so callers must
        // check the result.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFMediaPlayerInfo mpi = PDFCosObject.
                getCachedInstance(obj, PDFMediaPlayerInfo.class);
        // When no cached wrapper is found, a fresh one is built over the same object.
        if (mpi == null)
        {
            mpi = new PDFMediaPlayerInfo(obj);
        }
        return mpi;
    }

    public CosDictionary getDestEffort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryDictionaryValue(ASName.k_BE);
    }
    
    public void setDestEffort(CosDictionary dest) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_BE, dest);
    }
    
    public boolean hasDestEffort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_BE);
    }
    
    public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryNameValue(ASName.k_Type);
    }
    
    private void initType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Type, ASName.k_MediaPlayerInfo);
    }
    
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }
    
    /**
     * Only the raw PID object is fetched here. Turning it into a wrapper, and deciding what
     * happens when the key is absent, is left to PDFSoftwareIdentifier.getInstance.
     */
    public PDFSoftwareIdentifier getPID() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject obj = this.getDictionaryCosObjectValue(ASName.k_PID);
        return PDFSoftwareIdentifier.getInstance(obj);
    }
    
    public void setPID(PDFSoftwareIdentifier pid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_PID, pid);
    }
    
    public boolean hasPID() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_PID);
    }
    
    public CosDictionary getMustHonor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryDictionaryValue(ASName.k_MH);
    }
    
    public void setMustHonor(CosDictionary mh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        this.setDictionaryValue(ASName.k_MH, mh);
    }
    
    public boolean hasMustHonor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_MH);
    }
}
