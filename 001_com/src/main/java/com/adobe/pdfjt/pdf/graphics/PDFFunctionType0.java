package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * PDFFunctionType0 is the implementation of Type 0 (Sampled) Functions.
 *
 */
public class PDFFunctionType0 extends PDFFunction
{

    /**
     * Constructor.
     *
     * @param cosObject The COS representation of a
     *                  Function Type 0 dictionary
     */
    private PDFFunctionType0(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // Private: instances come only from newInstance or getInstance.
        super(cosObject);
    }


	/**
	 * The factory method for creating a PDFFunctionType0.
	 *
	 * @throws PDFInvalidDocumentException
	 *             if the creation would result in a corrupt document
	 * @throws PDFIOException
	 *             if an underlying exception occurs
	 * @throws PDFSecurityException
	 *             if encountering operations not allowed by access rights
	 * @throws PDFInvalidParameterException 
	 *             if any of the required parameters are missing or invalid
	 */
	public static PDFFunctionType0 newInstance(final PDFDocument doc, final CosArray size,
            final PDFRange range, final int bitsPerSample, final PDFDomain domain)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Size, Range and Domain are all checked before anything is created, so a failing call
        // never reaches newCosStream. bitsPerSample is a primitive and is not validated.
        if(size == null) {
            throw new PDFInvalidParameterException("Size is required when creating newInstance of PDFFunctionType0.");
        }

        if(range == null) {
            throw new PDFInvalidParameterException("Range is required when creating newInstance of PDFFunctionType0.");
        }

        if(domain == null) {
            throw new PDFInvalidParameterException("Domain is required when creating newInstance of PDFFunctionType0.");
        }

		// A stream is created here, unlike the plain dictionaries that back Types 2 and 3.
		final CosStream cosStream = PDFCosObject.newCosStream(doc);
		final PDFFunctionType0 pdfFunciont0 = new PDFFunctionType0(cosStream);
		// FunctionType must be written before setFunctionRange, because that method reads the type
		// to decide whether a null range is allowed.
		pdfFunciont0.setFunctionType();
		pdfFunciont0.setSize(size);
        pdfFunciont0.setFunctionRange(range);
        pdfFunciont0.setBitsPerSample(bitsPerSample);
		pdfFunciont0.setFunctionDomain(domain);
        return pdfFunciont0;
	}
	
    /**
     * Factory Method that wraps the CosObject.
     *
     * @param cosFunction  The COS representation of a
     *                     PDFFunctionType0 dictionary
     * @return PDFFunctionType0
     * @throws PDFInvalidDocumentException
     */
    public static PDFFunctionType0 getInstance(
                                            final CosObject cosFunction)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A null CosObject gives null, not an exception.
        if (PDFCosObject.checkNullCosObject(cosFunction) == null) {
            return null;
        }

        // A wrapper already cached for this CosObject is reused. A new one is built only when none
        // is returned.
        PDFFunctionType0 function = PDFCosObject.getCachedInstance(
                cosFunction, PDFFunctionType0.class);
        if (function == null) {
            function = new PDFFunctionType0(cosFunction);
        }

        return function;
    }

    ////////////////////////////////
    // PDF Optional Attributes    //
    ///////////////////////////////

    /**
     * Returns the Order key if present.
     *
     * @return int  The Order value
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int getOrder() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        // Order is optional. Check hasOrder first to tell an absent key from a stored value.
        return getDictionaryIntValue(ASName.k_Order);
    }

    /**
     * Set the Order key:value pair.
     *
     * @param order
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setOrder(final int order)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // The value is stored as given, without a range check.
        setDictionaryIntValue(ASName.k_Order, order);
    }

    /**
     * Check if the function has an Order key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an Order key
     */
    public boolean hasOrder() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Order);
    }

    ////////////////////////////////
    // PDF Required Attributes    //
    ///////////////////////////////

    /**
     * Returns the BitsPerSample key.
     *
     * @return int  The BitsPerSample value
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public int getBitsPerSample() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
        // Use requireBitsPerSample when a missing or non-numeric entry must be reported as an
        // error.
        return getDictionaryIntValue(ASName.k_BitsPerSample);
    }

    /**
     * Set the BitsPerSample key:value pair.
     *
     * @param bitsPerSample
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setBitsPerSample(final int bitsPerSample)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException 
    {
        // Any int is stored. Nothing here limits it to particular sample sizes.
        setDictionaryIntValue(ASName.k_BitsPerSample, bitsPerSample);
    }

    /**
     * Returns the BitsPerSample key or throws an exception if missing.
     * 
     * @return  The non-null BitsPerSample
     * @throws  PDFInvalidDocumentException  if the BitsPerSample does not exist
     */
    public int requireBitsPerSample()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // An absent entry and a non-numeric entry both fail the instanceof test and throw, so only
        // a numeric value is returned.
        CosObject cos= getDictionaryCosObjectValue(ASName.k_BitsPerSample);
        if(!(cos instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException(
                "Unable to get BitsPerSample.");
        }
        return ((CosNumeric)cos).intValue();
    }

    /**
     * Check if the function has an BitsPerSample key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an BitsPerSample key
     */
    public boolean hasBitsPerSample() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_BitsPerSample);
    }

    /**
     * Returns the required Size key.
     *
     * @return The Size key or  <code>null</code>
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getSize() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
		// This may be null when Size is absent, even though newInstance always writes it.
		final CosArray cosArray = getDictionaryArrayValue(ASName.k_Size);
		return cosArray;
    }

    /**
     * Set the required Size key:value pair.
     *
     * @param size
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setSize(final CosArray size)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // A null size would remove a required key, so it is rejected.
        if(size == null) {
            throw new PDFInvalidParameterException("Size is a required key " +
                "therefore cannot be removed.");
        }
    	setDictionaryValue(ASName.k_Size, size);
    }

    /**
     * Check if the function has an required Size key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an Size key
     */
    public boolean hasSize() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Size);
    }

    /**
     * Set the required FunctionType key:value pair.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private void setFunctionType()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // Private: only newInstance writes the type. A wrapped dictionary keeps whatever type it
        // already holds.
        setDictionaryIntValue(ASName.k_FunctionType, FUNCTION_TYPE0);
    }


    /**
     * Returns the FunctionType key or throws an exception if missing.
     * 
     * @return  The FunctionType
     * @throws  PDFInvalidDocumentException  if the FunctionType does not exist
     */
    public int requireFunctionType()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A FunctionType that is missing or not a number throws instead of being returned.
        CosObject cos= getDictionaryCosObjectValue(ASName.k_FunctionType);
        if(!(cos instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException(
                "Unable to get FunctionType.");
        }
        return ((CosNumeric)cos).intValue();
    }

    ////////////////////////////////
    // PDF Optional Attributes    //
    ///////////////////////////////

    /**
     * Returns the Decode key.
     * 
     * @return  Returns the Decode key if it exists or <code>null</code> 
     */
    public CosArray getDecode() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
		// Decode is optional, so this returns null when the key is absent.
		final CosArray cosArray = getDictionaryArrayValue(ASName.k_Decode);
		return cosArray;
    }

    /**
     * Sets the Decode key:value pair.
     * 
     * @param decode  The Decode key
     */
    public void setDecode(final CosArray decode)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
    	setDictionaryArrayValue(ASName.k_Decode, decode);
    }

    /**
     * Checks if the Decode key exists.
     * 
     * @return  Returns <code>true</code> if the Decode key exists
     */
    public boolean hasDecode() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Decode);
    }

    /**
     * Returns the Encode key.
     * 
     * @return  Returns the Encode key or <code>null</code> 
     */
    public CosArray getEncode() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
		final CosArray cosArray = getDictionaryArrayValue(ASName.k_Encode);
		return cosArray;
    }

    /**
     * Set the Encode key:value pair.
     * 
     * @param encode
     */
    public void setEncode(final CosArray encode)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException 
    {
    	// Unlike in Type 3, Encode is optional here and is passed on without a null check.
    	setDictionaryValue(ASName.k_Encode, encode);
    }

    /**
     * Check if the function has an Encode key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an Encode key
     */
    public boolean hasEncode() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Encode);
    }

}
