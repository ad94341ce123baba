/*
 * Wraps the dictionary of the first bead in an article thread, which unlike other beads must also
 * link back to its thread through "T". newInstance checks every argument before creating anything,
 * then builds a new bead dictionary through the PDFBead constructor, which sets Type to Bead. It
 * then fills R, N, P, T and V through the setters. getInstance reuses a cached wrapper for a
 * CosObject when one exists. setThread refuses null, and requireThread turns a missing thread into
 * an exception.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * PDFBead_First wraps the first bead of a thread in a PDF file.
 * 
 */
public class PDFBead_First extends PDFBead
{
    /**
     * Wraps an existing dictionary as is, without checking or adding entries; it is
     * package-private, so outside code goes through getInstance.
     */
    PDFBead_First(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Allocates a new dictionary in doc through PDFBead, which sets Type to Bead.
     */
    PDFBead_First(PDFDocument doc) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        super(doc);
    }

    /**
     * newInstance is a static factory method to acquire a PDFBead_First from a
     * created CosObject.
     * 
     * @return the PDFBead_First wrapper for the CosObject
     */
    public static PDFBead_First newInstance(PDFDocument doc,
            PDFRectangle rect, PDFBead n, PDFPage page, PDFThread thread,
            PDFBead previous) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // All five null checks run before the dictionary is allocated, so a rejected call adds
        // nothing to the document.
        if (rect == null) {
            throw new PDFInvalidParameterException("Rectangle is required when "
                    + "creating newInstance of PDFBead_First.");
        }

        if (n == null) {
            throw new PDFInvalidParameterException("N is required when "
                    + "creating newInstance of PDFBead_First.");
        }

        if (page == null) {
            throw new PDFInvalidParameterException("Page is required when "
                    + "creating newInstance of PDFBead_First.");
        }

        if (thread == null) {
            throw new PDFInvalidParameterException("Thread is required when "
                    + "creating newInstance of PDFBead_First.");
        }

        if (previous == null) {
            throw new PDFInvalidParameterException("Previous is required "
                    + "when creating newInstance of PDFBead_First.");
        }

        // Because of the checks above, the null checks inside setRect, setNext, setPage, setThread
        // and setPrevious cannot fire here.
        PDFBead_First bead_First = new PDFBead_First(doc);
        bead_First.setRect(rect);
        bead_First.setNext(n);
        bead_First.setPage(page);
        bead_First.setThread(thread);
        bead_First.setPrevious(previous);
        return bead_First;
    }

    /**
     * getInstance is a static factory method to acquire a PDFBead_First from a
     * CosObject.
     * 
     * @return the PDFBead_First wrapper for the CosObject
     */
    public static PDFBead_First getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // When checkNullCosObject reports no usable object, the caller gets null instead of a
        // wrapper.
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }

        // A wrapper already cached for this CosObject is returned again; only on a cache miss is a
        // new one built.
        PDFBead_First wrapper = PDFCosObject.getCachedInstance(
                cosObj, PDFBead_First.class);
        if (wrapper == null) {
            wrapper = new PDFBead_First(cosObj);
        }
        return wrapper;
    }

    /**
     * setThread sets "T" in the PDF file.
     */
    @Override
    public void setThread(PDFThread thread) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Unlike PDFBead.setThread, null is refused here, and it is reported as
        // PDFInvalidDocumentException rather than PDFInvalidParameterException.
        if (thread == null) {
            throw new PDFInvalidDocumentException("Thread is a required key"
                    + " for the first bead and therefore cannot " + "be removed.");
        }
        this.setDictionaryValue(ASName.k_T, thread);
    }

    /**
     * requireThread returns a PDFThread wrapper for "T" in the PDF file.
     * 
     * @throws PDFInvalidDocumentException
     *             if "T" doesn't exist
     */
    public PDFThread requireThread() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject cosObject = getDictionaryCosObjectValue(ASName.k_T);
        PDFThread o = PDFThread.getInstance(cosObject);
        // A null here, as when T is absent, becomes an exception instead of being returned as
        // getThread would.
        if (o == null) {
            throw new PDFInvalidDocumentException("Could not get Thread");
        }
        return o;
    }
}
