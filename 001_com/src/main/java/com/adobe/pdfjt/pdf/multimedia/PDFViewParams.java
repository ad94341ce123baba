/*
 * Reads and writes two entries of one dictionary: UID as an int and Data as a text string.
 * Instances come from getInstance, which returns a cached wrapper when there is one, or from
 * newInstance, which makes an empty dictionary. Neither sets an entry, so a new instance has no
 * UID (it reads as 0) and no Data until the setters run.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;

/**
 * The state of one rich media instance kept with a markup's view (an entry of its parameters):
 * the instance's identifier (UID) and the state data it gave (Data, as a text string).
 */
public class PDFViewParams extends PDFCosDictionary
{
    /**
     * The key names are public, so other code can read or test these entries by the same names.
     */
    public static final ASName k_UID = ASName.create("UID");
    public static final ASName k_Data = ASName.create("Data");

    private PDFViewParams(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFViewParams getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // On a cache miss a new wrapper is built over the same CosObject.
        PDFViewParams instance = PDFCosObject.getCachedInstance(cosObject, PDFViewParams.class);
        if (instance == null)
        {
            instance = new PDFViewParams(cosObject);
        }
        return instance;
    }

    public static PDFViewParams newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFViewParams(PDFCosObject.newCosDictionary(pdfDocument));
    }

    /**
     * The instance identifier; 0 when absent.
     */
    public int getUID() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Integer uid = getDictionaryIntValue(k_UID);
        // An absent UID and a stored 0 both return 0, so the two cannot be told apart from this
        // result.
        return uid == null ? 0 : uid.intValue();
    }

    /**
     * Sets the view instance id (UID).
     */
    public void setUID(int uid)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryIntValue(k_UID, uid);
    }

    public PDFText getDataAsTextString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The Data entry is read as whatever object it holds and handed to PDFText.getInstance to
        // convert.
        return PDFText.getInstance(getDictionaryCosObjectValue(k_Data));
    }

    /**
     * Data is required, so null is refused.
     */
    public void setDataAsTextString(PDFText data)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Checked before writing, so a null never reaches setDictionaryTextValue and the
        // dictionary is left as it was when the call is refused.
        if (data == null)
        {
            throw new PDFInvalidParameterException("Data is a required key therefore cannot be removed.");
        }
        setDictionaryTextValue(k_Data, data);
    }
}
