package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;

/**
 * RichMedia View built on the 3D view dictionary. It adds Snapshot and Params entries.
 */
public class PDFRichMediaView extends PDF3DVDict {

    public static final ASName k_Snapshot = ASName.create("Snapshot");
    public static final ASName k_Params = ASName.create("Params");

    private PDFRichMediaView(CosObject cosobj)
        throws PDFInvalidDocumentException {
        super(cosobj);
    }

    public static PDFRichMediaView newInstance(PDFDocument doc, ASString externalName)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // A null name is rejected before any dictionary is created in doc, so a failed call adds
        // nothing to the document.
        if (externalName == null) {
            throw new PDFInvalidParameterException("ExternalName is required when creating "
                    + "newInstance of RichMedia View.");
        }
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        PDFRichMediaView view = new PDFRichMediaView(dict);

        // Every view made here carries ExternalName and a Type of 3DView.
        view.setExternalName(externalName);
        view.setType(ASName.k_3DView);

        return view;
    }

    public static PDFRichMediaView getInstance(CosObject cosobj) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A null or null-typed Cos object gives null.
        if (PDFCosObject.checkNullCosObject(cosobj) == null) {
            return null;
        }

        // Reuses a wrapper already cached for this Cos object before building a new one.
        PDFRichMediaView wrapper = PDFCosObject.getCachedInstance(cosobj, PDFRichMediaView.class);
        if (wrapper == null) {
            wrapper = new PDFRichMediaView(cosobj);
        }
        return wrapper;
    }

    /**
     * Returns the Snapshot entry of the RichMediaView.
     * @return the PDFStream instance representing the Snapshot, null if not
     *         found or if passes an invalid value type.
     */
    public PDFStream getSnapshot()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFStream.getInstance(getDictionaryCosObjectValue(k_Snapshot));
    }

    /**
     * Sets the specific Snapshot entry of the RichMediaView.
     * The Snapshot is optional, so it's okay to get rid of it by allowing the 
     * null value.
     * @param snapshot the PDFStream instance representing the Snapshot 
     */
    public void setSnapshot(PDFStream snapshot)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
        PDFInvalidParameterException
    {
        setDictionaryValue(k_Snapshot, snapshot);
    }

    public boolean hasSnapshot()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_Snapshot);
    }

    /**
     * Returns the Params entry of the RichMediaView.
     * @return the CosArray instance representing the Params, or a new empty
     * CosArray if not found.
     */
    public CosArray getParams()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDictionaryArrayValue(k_Params);
        if (array == null)
        {
            // This fallback array is created in the document but never stored under Params.
            // Changes to it reach this view only after it is passed to setParams.
            return PDFCosObject.newCosArray(getPDFDocument());
        }
        else
        {
            return array;
        }
    }

    /**
     * Sets the specific Params entry of the RichMediaView. The Params is optional,
     * so it's okay to get rid of it by allowing the null value.
     * @param params the CosArray instance representing the Params 
     */
    public void setParams(CosArray params)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryArrayValue(k_Params, params);
    }
    
    public boolean hasParams()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_Params);
    }
}
