package com.adobe.pdfjt.pdf.digsig;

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

/**
 * Seed dictionary for timestamping. URL names the time stamp authority, and Ff holds the flag read
 * by requiresTimeStamp.
 */
public class PDFTimeStampSeed extends PDFCosDictionary
{
    public static final ASName k_URL = ASName.create("URL");
    public static final ASName k_Ff  = ASName.create("Ff");

    /**
     * Accessed through PDFTimeStampSeed#getInstance(CosObject)
     *
     */
    private PDFTimeStampSeed(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Returns the cached instance for the given CosObject, or a new one.
     */
    public static PDFTimeStampSeed getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        PDFTimeStampSeed cachedObject = PDFCosObject.getCachedInstance(cosObject,
                                               PDFTimeStampSeed.class);
        if (cachedObject == null)
        {
            cachedObject = new PDFTimeStampSeed(cosObject);
        }
        return cachedObject;
    }

    /**
     * Creates an instance of PDFTimeStampSeed with an empty
     * CosDictionary.
     */
    public static PDFTimeStampSeed newInstance(PDFDocument pDoc, String url)
	 	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {   
        // The dictionary is created in the document before setURL runs. A null url therefore
        // throws only after creation, and no instance is returned.
        CosDictionary cosDict = PDFCosObject.newCosDictionary(pDoc);
        PDFTimeStampSeed timeStampSeed = new PDFTimeStampSeed(cosDict);
        timeStampSeed.setURL(url);
        return timeStampSeed;
    }
    
    /**
     * Gets the url of the Time Stamp authority that is used to generate the Time Stamp
     * 
     * @return <code>String</code> URL value
     */
    public String getURL() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns null when there is no URL entry.
        String result = null;
        CosDictionary pTimeStampSeedDict = getCosDictionary();
        if (pTimeStampSeedDict.containsKey(k_URL))
        {
            result = getDictionaryStringValue(k_URL).asString();
        }
        return result;
    }

    /**
     * Mandatory.
     * 
     * @param url   URL of the time stamp authority
     */
    public void setURL(String url)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (url == null)
        {
            throw new PDFInvalidParameterException("A URL is required in the time stamp seed dictionary.");
        }
        setDictionaryStringValue(k_URL, url);
    }

    /**
     * Returns the flag value for Ff key
     * If 1, a signed Time Stamp is required
     * @throws PDFIOException 
     */
    public boolean requiresTimeStamp() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        CosObject timeFlag = getCosDictionary().get(k_Ff);
        // check if the key is present
        if (timeFlag != null)
        {
            // Only the value 1 counts as required. An absent key, 0 or any other number such as 2
            // gives false.
            return timeFlag.intValue() == 1 ? true : false;
        }
        return false;
    }

    /**
     * Sets the Ff flag required for timestamp
     */
    public void setRequiresTimeStamp(final boolean yesOrNo)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // false writes Ff 0 rather than removing the key.
        long flagVal = yesOrNo ? 1:0;
        setDictionaryIntValue(k_Ff, flagVal);
    }
}
