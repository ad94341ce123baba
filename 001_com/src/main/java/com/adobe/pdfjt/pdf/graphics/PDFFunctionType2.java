package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * PDFFunctionType2 is the implementation of Type 2 (Exponential
 * Interpolation) Functions.
 *
 */
public class PDFFunctionType2 extends PDFFunction
{

    /**
     * Constructor.
     *
     * @param cosObject The COS representation of a
     *                  Function Type 2 dictionary
     */
    private PDFFunctionType2(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // Private: instances come only from newInstance or getInstance.
        super(cosObject);
    }


	/**
	 * The factory method for creating a PDFFunctionType2
	 *
	 * @throws PDFInvalidDocumentException
	 *             if the creation would result in a corrupt document or
	 *             the domain is missing
	 * @throws PDFIOException
	 *             if an underlying exception occurs
	 * @throws PDFSecurityException
	 *             if encountering operations not allowed by access rights
	 * @throws PDFInvalidParameterException 
	 *             if any of the required parameters are missing or invalid
	 */
	public static PDFFunctionType2 newInstance(final PDFDocument doc, double interpolationExponent,
            final PDFDomain domain)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // A missing domain is reported as PDFInvalidDocumentException, as the Javadoc states, not
        // as PDFInvalidParameterException like the other factories.
        if(domain == null) {
            throw new PDFInvalidDocumentException(
                  "Domain is required when creating newInstance of PDFFunctionType2.");
        }

		// Type 2 is backed by a plain dictionary, not a stream.
		final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(doc);
		final PDFFunctionType2 pdfFunciont2 = new PDFFunctionType2(cosDictionary);
		// Only N, Domain and FunctionType are written. C0 and C1 stay absent until set.
		pdfFunciont2.setInterpolationExponent(interpolationExponent);
		pdfFunciont2.setFunctionDomain(domain);
		// The type is written last. This is fine because neither setter above reads FunctionType;
		// setFunctionRange, which does read it, is not called here.
		pdfFunciont2.setFunctionType();
        return pdfFunciont2;
	}
	
    /**
     * Factory Method that wraps the CosObject.
     *
     * @param cosFunction  The COS representation of a
     *                     PDFFunctionType2 dictionary
     * @return PDFFunctionType2
     * @throws PDFInvalidDocumentException
     */
    public static PDFFunctionType2 getInstance(
                                            final CosObject cosFunction)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosFunction) == null) {
            return null;
        }

        PDFFunctionType2 function = PDFCosObject.getCachedInstance(
                cosFunction, PDFFunctionType2.class);
        if (function == null) {
            function = new PDFFunctionType2(cosFunction);
        }

        return function;
    }

    ////////////////// FUNCTION ATTRIBUTES //////////////////////////////////

    /**
     * Returns the required exponent key.
     *
     * @return  The exponent value
     */
    public double getInterpolationExponent()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // The exponent is stored under the key N.
        return getDictionaryDoubleValue(ASName.k_N);
    }

    /**
     * Sets the required exponent value.
     * 
     * @param n  The exponent
     */
    public void setInterpolationExponent(final double n)
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // Any double is accepted. No sign or integer check is made here.
        setDictionaryDoubleValue(ASName.k_N, n);
    }

    /**
     * Returns the InterpolationExponent key or throws an exception if missing.
     * 
     * @return  The InterpolationExponent
     * @throws  PDFInvalidDocumentException  if the InterpolationExponent does not exist
     */
    public double requireInterpolationExponent()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // A missing or non-numeric N throws instead of being returned as a number.
        CosObject cos= getDictionaryCosObjectValue(ASName.k_N);
        if(!(cos instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException(
                "Unable to get InterpolationExponent.");
        }
        return ((CosNumeric)cos).doubleValue();
    }

    /**
     * Check if the function has an InterpolationExponent key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an InterpolationExponent key
     */
    public boolean hasInterpolationExponent() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_N);
    }
    
    /**
     * Returns the optional C0 key.
     * 
     * @return  Returns the optional C0 key or <code>null</code>
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getC0()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        // C0 is optional, so this returns null when it is absent.
        return getDictionaryArrayValue(ASName.k_C0);
    }

    /**
     * Set the optional C0 key:value pair.
     * 
     * @param c0
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setC0(final CosArray c0)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // No null check: C0 is optional.
        setDictionaryValue(ASName.k_C0, c0);
    }

    /**
     * Check if the function has an optional C0 key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an C0 key
     */
    public boolean hasC0() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_C0);
    }

    ////////////////////////////////
    // PDF Required Attributes    //
    ///////////////////////////////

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
        // Private: only newInstance writes the type for Type 2.
        setDictionaryIntValue(ASName.k_FunctionType, FUNCTION_TYPE2);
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
        // A FunctionType that is missing or not a number throws.
        CosObject cos= getDictionaryCosObjectValue(ASName.k_FunctionType);
        if(!(cos instanceof CosNumeric))
        {
            throw new PDFInvalidDocumentException(
                "Unable to get FunctionType.");
        }
        return ((CosNumeric)cos).intValue();
    }

    /**
     * Returns the optional C1 key.
     * 
     * @return  Returns the optional C1 key or <code>null</code>
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public CosArray getC1()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_C1);
    }

    /**
     * Set the optional C1 key:value pair.
     * 
     * @param c1
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setC1(final CosArray c1)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
    	// No null check: C1 is optional.
    	setDictionaryValue(ASName.k_C1, c1);
    }

    /**
     * Check if the function has an optional C1 key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes a C1 key
     */
    public boolean hasC1() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_C1);
    }
}
