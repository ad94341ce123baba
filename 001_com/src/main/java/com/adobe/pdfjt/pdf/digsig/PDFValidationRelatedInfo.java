package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFStreamList;

/** Class to represent a VRI dictionary
 *
 */
public class PDFValidationRelatedInfo extends PDFCosDictionary 
{
    /**
     * Keys of the two revocation-data arrays, each read and written as a stream list. Setting null
     * removes the key instead of storing an empty array.
     */
    public static final ASName k_CRL = ASName.create("CRL");
    public static final ASName k_OCSP = ASName.create("OCSP");
    
    // TU and TS are mutually exclusive: setting one removes the other
    public static final ASName k_TU = ASName.create("TU");
    public static final ASName k_TS = ASName.create("TS");

    /**
     * Private constructor: instances come only from getInstance, which reuses a cached wrapper, or
     * from newInstance.
     */
    private PDFValidationRelatedInfo(CosObject cosObject) 
    throws PDFInvalidDocumentException 
    {
        super(cosObject);
    }

    protected static PDFValidationRelatedInfo getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Returns null for a null COS object, so callers must handle a missing VRI entry.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;
        
        PDFValidationRelatedInfo vri = PDFCosObject.getCachedInstance(cosObject, PDFValidationRelatedInfo.class);
        if (vri == null) {
            vri = new PDFValidationRelatedInfo(cosObject);
        }
        
        return vri;
    }
    
    public static PDFValidationRelatedInfo newInstance(PDFDocument pdfjtdoc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        CosDictionary catDict = PDFCosObject.newCosDictionary(pdfjtdoc);
        PDFValidationRelatedInfo vri = new PDFValidationRelatedInfo(catDict);
        // The Type name VRI is set here, which is what getType reports for a new dictionary.
        vri.setDictionaryNameValue(ASName.k_Type, ASName.create("VRI"));

        return vri;
    }
    
    
    /**
     * Get the type field.
     *
     * @return VRI, showing this is a validation related information.
     */
    public ASName getType()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
    
    /**
     * Get the CRL list.
     *
     * @return a stream list, or null if no CRL entry is present.
     */
    public PDFStreamList getCRLs()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        CosArray crls = getDictionaryArrayValue(k_CRL);
        // The null check here means a missing CRL entry returns null without calling
        // PDFStreamList.getInstance.
        if (crls != null)
            return PDFStreamList.getInstance(crls);
        else
            return null;
    }
    
    /**
     * Set a CRL list.
     *
     * @param crlList the stream list.
     */
    public void setCRLs(PDFStreamList crlList)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (crlList == null)
            removeValue(k_CRL);
        else
            setDictionaryArrayValue(k_CRL, crlList.getCosArray());
    }
    
    /**
     * @return a stream OCSP list or null.
     */
    public PDFStreamList getOCSPs()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Unlike getCRLs, a missing OCSP entry is passed as null to PDFStreamList.getInstance,
        // which decides the result.
        return PDFStreamList.getInstance(getDictionaryArrayValue(k_OCSP));
    }
    
    /**
     * Set a OCSP list.
     *
     * @param ocspList the stream list.
     */
    public void setOCSPs(PDFStreamList ocspList)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (ocspList == null)
            removeValue(k_OCSP);
        else
            setDictionaryArrayValue(k_OCSP, ocspList.getCosArray());
    }

    /**
     * @return the time info.
     */
    public ASDate getUnsecureTime()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        return getDictionaryDateValue(k_TU);
    }

    /**
     * Set the time info unsecurely.
     *
     * @param ASDate info
     */
    public void setUnsecureTime(ASDate ASDate)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (ASDate != null) {
            // The date is written before TS is removed. Passing null removes only TU and leaves
            // any TS in place.
            setDictionaryDateValue(k_TU, ASDate);
            removeValue(k_TS);
        } else {
            removeValue(k_TU);
        }
    }

    /**
     * @return the time stamp.
     */
    public PDFStream getTimeStamp()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // The cast assumes the TS entry holds a stream.
        return (PDFStream)PDFStream.getInstance(getCosDictionary().get(k_TS));
    }

    /**
     * Set a time stamp.
     *
     * @param timeStamp the time stamp.
     */
    public void setTimeStamp(PDFStream timeStamp)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (timeStamp != null) {
            // Mirrors setUnsecureTime: the stream is written first, then TU is removed. Passing
            // null removes only TS and leaves any TU in place.
            setDictionaryStreamValue(k_TS, timeStamp.getCosStream());
            removeValue(k_TU);
        } else {
            removeValue(k_TS);
        }
    }    
}
