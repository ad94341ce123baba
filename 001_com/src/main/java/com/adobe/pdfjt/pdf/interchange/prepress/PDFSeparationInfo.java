package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/*
This is the wrapper for the PieceInfo SeparationInfo dictionary.
*/
public class PDFSeparationInfo extends PDFCosDictionary
{
    /**
     * Construction is done privately through static constructor methods.
     * @see newInstance
     * @see getInstance
     */
    private PDFSeparationInfo(CosObject in) throws PDFInvalidDocumentException
    {
        // Reached only through newInstance and getInstance.
        super(in);
    }

    /*
       	Creates a new SeparationInfo dictionary
       	@param doc The document in which this PDFSeparationInfo should be associated with.
    	@param pages A required CosArray that contains indirect references to all page objects on which
    		        the separation appears. If a subset of the pages are selected and
    		        the array contains an invalid page dictionary, an exception is thrown.
    	@param deviceColorant A required ASName that contains the name for the separation.
        @return If successful, a reference to the newly constructed instance.
		@exception A PDFInvalidParameterException is thrown if the array parameter
			does not contain valid PDF Page objects.
    	@see PDFSeparationInfo.setPages
     */
    public static PDFSeparationInfo newInstance(PDFDocument doc, CosArray pages, ASName deviceColorant)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // Both required arguments are checked before any dictionary is created, so a rejected call
        // adds nothing to the document.
        if (pages == null) {
            throw new PDFInvalidParameterException("Pages is required when creating newInstance of PDFSeparationInfo.");
        }
        if (deviceColorant == null) {
            throw new PDFInvalidParameterException("DeviceColorant is required when creating newInstance of PDFSeparationInfo.");
        }

        CosDictionary separationInfoDict = PDFCosObject.newCosDictionary(doc);

        PDFSeparationInfo sepInfo = new PDFSeparationInfo(separationInfoDict);
        // setPages runs its own page check, so newInstance can still throw after the dictionary
        // has been created.
        sepInfo.setPages(pages);
        sepInfo.setDeviceColorant(deviceColorant);
        return sepInfo;
    }

    /*
    	Creates a PDFSeparationInfo given a proper dictionary type.
    	NOTE: Setting the incorrect type will result in undefined behavior.
     */
    public static PDFSeparationInfo getInstance(CosObject in)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (null == checkNullCosObject(in)) {
            return null;
        }
        // Reuses the cached wrapper for this dictionary if there is one. The dictionary's type is
        // not checked.
        PDFSeparationInfo result = PDFCosObject.getCachedInstance(in, PDFSeparationInfo.class);
        if (result == null) {
            result = new PDFSeparationInfo(in);
        }
        return result;
    }


    /*
        A required CosArray that contains indirect references to all page objects on which
        	the separation appears.
    */
    public CosArray getPages()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the Pages array as stored, with no page validation on read.
        return getDictionaryArrayValue(ASName.k_Pages);
    }


    /*
        A required CosArray that contains indirect references to all page objects on which
        the separation appears. If a subset of the pages are selected and
        the array contains an invalid page dictionary, an exception is thrown.
        @exception A PDFInvalidParameterException is thrown if the array parameter does not contain valid PDF Page objects.
    */
    public void setPages(CosArray pages)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        if (pages == null) {
            throw new PDFInvalidParameterException("Pages is a required key therefore cannot be removed.");
        }
        // Validation happens before the write, so a rejected array leaves any existing Pages entry
        // unchanged. An empty array is accepted.
        if (!PDFPrepressUtils.isPageArray(pages)) {
            // The message reports the object number of the array itself, not of the element that
            // failed.
            throw new PDFInvalidParameterException("Invalid Page Array. Invalid Object Number: " + pages.getObjNum());
        }
        setDictionaryValue(ASName.k_Pages, pages);
    }

    /**
     * returns true if key exists in dictionary
     *
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasPages()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This checks only that the key is present, not that its value is an array.
        return dictionaryContains(ASName.k_Pages);
    }

    /**
     * A required name containing the name of the separations.
     */
    public ASName getDeviceColorantAsName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Reads the entry as a name. An entry stored as a string by the ASString or byte[] setters
        // must be read with getDeviceColorantAsString instead.
        return getDictionaryNameValue(ASName.k_DeviceColorant);
    }

    /**
     * A required name containing the name of the separations. When used in DeviceN
     * color spaces, the DeviceColorant may be an empty name ("") or "All" to designate
     * an alternate tint transform function that is used to convert to the alternate
     * color space
     *
     * @param deviceColorant A required name containing the name of the separations.  When used in DeviceN
     *                       color spaces, the DeviceColorant may be an empty name ("") or "All" to designate
     *                       an alternate tint transform function that is used to convert to the alternate
     *                       color space
     */
    public void setDeviceColorant(ASName deviceColorant)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // Null is rejected because DeviceColorant is required and cannot be removed.
        if (deviceColorant == null) {
            throw new PDFInvalidParameterException("DeviceColorant is a required key therefore cannot be removed.");
        }
        // Stores the entry as a name, overwriting a string form left by the other setters.
        setDictionaryNameValue(ASName.k_DeviceColorant, deviceColorant);
    }

    /**
     * Reads the deviceColorant as a string.
     */
    public ASString getDeviceColorantAsString()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Reads the entry as a string. It pairs with the ASString and byte[] setters, not with the
        // name setter.
        return getDictionaryStringValue(ASName.k_DeviceColorant);
    }

    /**
     * A required name containing the name of the separations. When used in DeviceN
     * color spaces, the DeviceColorant may be an empty name ("") or "All" to designate
     * an alternate tint transform function that is used to convert to the alternate
     * color space.
     */
    public void setDeviceColorant(ASString deviceColorant)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        if (deviceColorant == null) {
            throw new PDFInvalidParameterException("DeviceColorant is a required key therefore cannot be removed.");
        }
        // Stores the entry as a string, not a name, so getDeviceColorantAsName will not see it in
        // that form.
        setDictionaryASStringValue(ASName.k_DeviceColorant, deviceColorant);
    }

    /**
     * Sets the deviceColorant from raw bytes, stored as a string, not a name.
     */
    public void setDeviceColorant(byte[] deviceColorant)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        if (deviceColorant == null) {
            throw new PDFInvalidParameterException("DeviceColorant is a required key therefore cannot be removed.");
        }
        // The raw bytes are stored as a string, so read them back with getDeviceColorantAsString.
        setDictionaryByteArrayValue(ASName.k_DeviceColorant, deviceColorant);
    }

    /**
     * returns true if key exists in dictionary
     *
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasDeviceColorant()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This is true whichever form, name or string, the entry was stored in.
        return dictionaryContains(ASName.k_DeviceColorant);
    }

    /**
     * This information is typically found inside of the following:
     * 1.	Separation - Required in the Separation color space
     * 2. 	Indexed - Required in the Indexed color space
     * 3. 	Device - Optional in the DeviceN color space
     * 4.	Lab	- Optional in the DeviceN color space
     */
    public CosArray getColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns the ColorSpace array as stored, or nothing when the optional entry is absent.
        return getDictionaryArrayValue(ASName.k_ColorSpace);
    }

    /**
     * This information is typically found inside of the following:
     * 1.	Separation - Required in the Separation color space
     * 2. 	Indexed - Required in the Indexed color space
     * 3. 	Device - Optional in the DeviceN color space
     * 4.	Lab	- Optional in the DeviceN color space
     *
     * @throws PDFInvalidParameterException
     */
    public void setColorSpace(CosArray colorSpaceArray)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // There is no null check here, unlike the setters for the required Pages and
        // DeviceColorant entries.
        setDictionaryValue(ASName.k_ColorSpace, colorSpaceArray);
    }

    /**
     * returns true if key exists in dictionary.
     *
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasColorSpace()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This checks only that the key is present, not that its value is an array.
        return dictionaryContains(ASName.k_ColorSpace);
    }
}
