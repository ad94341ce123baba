package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * PDFBead wraps the "Bead" object type in a PDF file.
 * 
 */
public class PDFBead extends PDFCosDictionary
{
    /**
     * Written to Type only by the document constructor. Wrapping an existing object leaves its
     * Type as found.
     */
    private static ASName beadType = ASName.create("Bead");

    protected PDFBead(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Makes a fresh dictionary in doc and sets only Type. R, N, P and V are left for the caller,
     * which newInstance fills in.
     */
    protected PDFBead(PDFDocument doc) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        super(PDFCosObject.newCosDictionary(doc));
        setDictionaryNameValue(ASName.k_Type, beadType);
    }

    /**
     * newInstance is a static factory method to acquire a PDFBead from a
     * created CosObject.
     * 
     * @return the PDFBead wrapper for the CosObject
     */
    public static PDFBead newInstance(PDFDocument doc, PDFRectangle rect,
            PDFBead next, PDFPage page, PDFBead previous)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // All four links are checked before anything is created. A null argument therefore throws
        // before a dictionary is allocated in doc.
        if (rect == null) {
            throw new PDFInvalidParameterException(
                    "Rectangle is required when creating "
                            + "newInstance of PDFBead.");
        }

        if (next == null) {
            throw new PDFInvalidParameterException("Next is required when "
                    + "creating newInstance of PDFBead.");
        }

        if (page == null) {
            throw new PDFInvalidParameterException("Page is required when "
                    + "creating newInstance of PDFBead.");
        }

        if (previous == null) {
            throw new PDFInvalidParameterException("Previous is required when "
                    + "creating newInstance of PDFBead.");
        }

        // The setters would refuse null as well, but only after the bead exists. The checks above
        // keep that from happening part way through.
        PDFBead bead = new PDFBead(doc);
        bead.setRect(rect);
        bead.setNext(next);
        bead.setPage(page);
        bead.setPrevious(previous);
        return bead;
    }

    /**
     * getInstance is a static factory method to acquire a PDFBead from a
     * CosObject.
     * 
     * @return the PDFBead wrapper for the CosObject
     */
    public static PDFBead getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Same contract as the other factories: no object gives null, otherwise a cached wrapper
        // is returned or a new one is made.
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }

        PDFBead wrapper = PDFCosObject.getCachedInstance(cosObj,
                PDFBead.class);
        if (wrapper == null) {
            wrapper = new PDFBead(cosObj);
        }
        return wrapper;
    }

    /**
     * getPrevious returns a PDFBead wrapper for "V" in the PDF file.
     * 
     * @return the PDFBead wrapper or null if "V" doesn't exist
     */
    public PDFBead getPrevious() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // getInstance turns a missing V into null, so this getter never throws for an absent key.
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_V);
        return PDFBead.getInstance(cosObject);
    }

    /**
     * setPrevious sets "V" in the PDF file.
     * 
     * @throws PDFInvalidParameterException
     */
    public void setPrevious(PDFBead value) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // V is required, so null is refused instead of being written.
        if (value == null) {
            throw new PDFInvalidParameterException(
                    "Previous is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_V, value);
    }

    /**
     * requirePrevious returns a PDFBead wrapper for "V" in the PDF file.
     * 
     * @return the PDFBead wrapper
     * @throws PDFInvalidDocumentException
     *             if "V" doesn't exist
     */
    public PDFBead requirePrevious() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Unlike getPrevious, a V that yields no bead is reported as a document error rather than
        // returned as null.
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_V);
        PDFBead o = PDFBead.getInstance(cosObject);
        if (o == null) {
            throw new PDFInvalidDocumentException("Could not get Previous");
        }
        return o;
    }

    /**
     * hasPrevious determines if the key is present.
     * 
     */
    public boolean hasPrevious() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Tests only that the key exists and does not wrap the value as requirePrevious does.
        return this.dictionaryContains(ASName.k_V);
    }

    /**
     * getNext returns a PDFBead wrapper for "N" in the PDF file.
     * 
     * @return the PDFBead wrapper or null if "N" doesn't exist
     */
    public PDFBead getNext() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_N);
        return PDFBead.getInstance(cosObject);
    }

    /**
     * setNext sets "N" in the PDF file.
     * 
     * @throws PDFInvalidParameterException
     */
    public void setNext(PDFBead value) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // N is required, so null is refused just as in setPrevious.
        if (value == null) {
            throw new PDFInvalidParameterException(
                    "Next is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_N, value);
    }

    /**
     * requireNext returns a PDFBead wrapper for "N" in the PDF file.
     * 
     * @return the PDFBead wrapper
     * @throws PDFInvalidDocumentException
     *             if "N" doesn't exist
     */
    public PDFBead requireNext() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A missing N is a document error here, while getNext returns null.
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_N);
        PDFBead o = PDFBead.getInstance(cosObject);
        if (o == null) {
            throw new PDFInvalidDocumentException("Could not get Next");
        }
        return o;
    }

    /**
     * hasNext determines if the key is present.
     * 
     */
    public boolean hasNext() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_N);
    }

    /**
     * getType returns "Type" in the PDF file.
     * 
     * @return the ASName or null if "Type" doesn't exist
     */
    public ASName getType() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The stored name is returned as is and is not compared with Bead. A bead read from a file
        // may carry any Type, or none.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * hasType determines if the key is present.
     * 
     */
    public boolean hasType() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_Type);
    }

    /**
     * getRect returns a PDFRectangle wrapper for "R" in the PDF file.
     * 
     * @return the PDFRectangle wrapper
     */
    public PDFRectangle getRect() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFRectangle.getInstance(getDictionaryValue(ASName.k_R));
    }

    /**
     * setRect sets "R" for the PDF file.
     * 
     * @throws PDFInvalidParameterException
     */
    public void setRect(PDFRectangle value) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (value == null) {
            throw new PDFInvalidParameterException(
                    "Rectangle is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_R, value);
    }

    /**
     * hasRectangle determines if the key is present.
     * 
     */
    public boolean hasRectangle() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_R);
    }

    /**
     * getThread returns a PDFThread wrapper for "T" in the PDF file.
     * 
     * @return the PDFThread wrapper or null if "T" doesn't exist
     */
    public PDFThread getThread() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_T);
        return PDFThread.getInstance(cosObject);
    }

    /**
     * setThread sets "T" for the PDF file.
     * 
     * @throws PDFInvalidParameterException
     */
    public void setThread(PDFThread aThread)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // T is optional on an ordinary bead, so null is passed straight through. PDFBead_First
        // overrides this to refuse null.
        setDictionaryValue(ASName.k_T, aThread);
    }

    /**
     * hasThread determines if the key is present.
     * 
     */
    public boolean hasThread() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_T);
    }

    /**
     * getPage returns a PDFPage wrapper for "P" in the PDF file.
     * 
     * @return the PDFPage wrapper or null if "P" doesn't exist
     */
    public PDFPage getPage() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_P);
        return PDFPage.getInstance(cosObject);
    }

    /**
     * setPage sets "P" for the PDF file.
     * 
     * @throws PDFInvalidParameterException
     */
    public void setPage(PDFPage aPage) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        if (aPage == null) {
            throw new PDFInvalidParameterException(
                    "Page is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_P, aPage);
    }

    /**
     * requirePage returns a PDFPage wrapper for "P" in the PDF file.
     * 
     * @throws PDFInvalidDocumentException
     *             if "P" doesn't exist
     */
    public PDFPage requirePage() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A missing P is reported as a document error; getPage returns null instead.
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_P);
        PDFPage o = PDFPage.getInstance(cosObject);
        if (o == null) {
            throw new PDFInvalidDocumentException("Could not get Page");
        }
        return o;
    }

    /**
     * hasPage determines if the key is present.
     * 
     */
    public boolean hasPage() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_P);
    }

}
