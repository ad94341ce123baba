/*
 * Wraps an ExData dictionary whose Subtype is 3DM and which refers to a PDF3DMeasurement through
 * the M3DREF key. Both newInstance overloads set the Subtype; the second also stores the
 * measurement. getInstance wraps an existing object, reusing a cached wrapper when one exists. The
 * M3DREF setter refuses null, so the key can be replaced but never removed through this class.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;

public class PDF3DExData3DM
        extends PDFExData
{

    /**
     * Key name created locally with ASName.create and shared by every M3DREF accessor.
     */
    public static final ASName k_M3DREF = ASName.create("M3DREF");

    private PDF3DExData3DM(CosObject _cosobj)
            throws PDFInvalidDocumentException
    {
        super(_cosobj);
    }

    public static PDF3DExData3DM newInstance(PDFDocument _destDoc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosdict = PDFCosObject.newCosDictionary(_destDoc);
        PDF3DExData3DM retval = new PDF3DExData3DM(cosdict);

        retval.setSubtype3DM();
        return retval;
    }

    /**
     * Builds through the first overload, so the Subtype is set before M3DREF. setM3DREF throws for
     * a null measurement, and that check runs after the dictionary has been created.
     */
    public static PDF3DExData3DM newInstance(PDFDocument _destDoc, PDF3DMeasurement _m3dref)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        PDF3DExData3DM retval = PDF3DExData3DM.newInstance(_destDoc);

        retval.setM3DREF(_m3dref);
        return retval;
    }

    /**
     * Returns null when checkNullCosObject yields null; otherwise it returns the cached wrapper or
     * a new one.
     */
    public static PDF3DExData3DM getInstance(CosObject _cosobj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (PDFCosObject.checkNullCosObject(_cosobj) == null) {
            return null;
        }

        PDF3DExData3DM retval =
                PDFCosObject.getCachedInstance(_cosobj, PDF3DExData3DM.class);

        if (retval == null) {
            retval = new PDF3DExData3DM(_cosobj);
        }
        return retval;
    }

    /**
     * Private and called only from newInstance, so callers cannot change the Subtype through this
     * class.
     */
    private void setSubtype3DM()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Subtype, PDFExData.k_3DM);
    }

    /**
     * Rebuilds a measurement wrapper from the raw object under M3DREF via
     * PDF3DMeasurement.getInstance.
     */
    public PDF3DMeasurement getM3DREF()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DMeasurement.getInstance(this.getDictionaryCosObjectValue(k_M3DREF));
    }

    public void setM3DREF(PDF3DMeasurement _m3dref)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (_m3dref == null) {
            throw new PDFInvalidParameterException("M3DREF is a required key therefore cannot be removed.");
        }
        this.setDictionaryValue(k_M3DREF,
                _m3dref);
    }

    public boolean hasM3DREF()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(k_M3DREF);
    }

}
