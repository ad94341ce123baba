/*
 * Wraps a viewer preferences dictionary and writes its print settings: page scaling, duplex mode,
 * tray choice, page ranges and number of copies, each under its own key. Every setter follows one
 * rule: a null argument deletes the key, and any other value replaces it. Rights is only read or
 * removed here, and is returned as a UB1 transform parameters wrapper. Instances come only from
 * getInstance, which reuses the cached wrapper for the same object, or from newInstance, which
 * makes a fresh dictionary in the document.
 */
package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUB1;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The viewer preferences (the catalog's ViewerPreferences): how a viewer shows and prints the
 * document. It may also hold the document's UB1 usage rights (Rights). Setting null removes an
 * entry.
 */
public class PDFViewerPreferences extends PDFCosDictionary
{
    /**
     * The keys are created once per class and shared by all instances.
     */
    private static final ASName k_PrintScaling = ASName.create("PrintScaling");
    private static final ASName k_Duplex = ASName.create("Duplex");
    private static final ASName k_PickTrayByPDFSize = ASName.create("PickTrayByPDFSize");
    private static final ASName k_PrintPageRange = ASName.create("PrintPageRange");
    private static final ASName k_NumCopies = ASName.create("NumCopies");
    private static final ASName k_Rights = ASName.create("Rights");

    /**
     * Private, so every wrapper is made through getInstance or newInstance.
     */
    private PDFViewerPreferences(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns null when checkNullCosObject yields null; otherwise it reuses the cached wrapper for
     * this object, so repeated calls return the same instance.
     */
    public static PDFViewerPreferences getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFViewerPreferences instance = PDFCosObject.getCachedInstance(cosObject, PDFViewerPreferences.class);
        if (instance == null)
        {
            instance = new PDFViewerPreferences(cosObject);
        }
        return instance;
    }

    /**
     * The new dictionary belongs to the given document; nothing in this class links it into the
     * catalog.
     */
    public static PDFViewerPreferences newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFViewerPreferences(PDFCosObject.newCosDictionary(pdfDocument));
    }

    public void setPrintScaling(PDFPrintScaling scaling)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (scaling == null)
        {
            removeValue(k_PrintScaling);
        }
        else
        {
            // Stored as a name entry.
            setDictionaryNameValue(k_PrintScaling, scaling);
        }
    }

    public void setDuplex(PDFPrintingPaperHandling duplex)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (duplex == null)
        {
            removeValue(k_Duplex);
        }
        else
        {
            setDictionaryNameValue(k_Duplex, duplex);
        }
    }

    public void setPickTrayByPDFSize(Boolean pickTray)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (pickTray == null)
        {
            removeValue(k_PickTrayByPDFSize);
        }
        else
        {
            // Stored as a boolean entry; null deletes the key rather than writing false.
            setDictionaryBooleanValue(k_PickTrayByPDFSize, pickTray);
        }
    }

    /**
     * Pairs of first and last page numbers (counted from 1).
     */
    public void setPrintPageRange(int[] ranges)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (ranges == null)
        {
            removeValue(k_PrintPageRange);
        }
        else
        {
            // The array is written as given; for example, {1, 3, 7, 9} selects pages 1 to 3 and 7
            // to 9.
            setDictionaryArrayValue(k_PrintPageRange, ranges);
        }
    }

    public void setNumCopies(Integer copies)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (copies == null)
        {
            removeValue(k_NumCopies);
        }
        else
        {
            // Widened to long because the integer setter takes a long.
            setDictionaryIntValue(k_NumCopies, copies.longValue());
        }
    }

    /**
     * The document's UB1 usage rights, or null.
     */
    public PDFTransformParametersUB1 getRights() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFTransformParametersUB1.getInstance(getDictionaryCosObjectValue(k_Rights));
    }

    public void removeRights() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Deletes only the Rights entry; the print settings are left as they are.
        removeValue(k_Rights);
    }
}
