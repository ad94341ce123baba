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
 * PDFFunctionType3 is the implementation of Type 3 (Stitching) Functions.
 *
 */
public class PDFFunctionType3 extends PDFFunction
{

    /**
     * Constructor.
     *
     * @param cosObject The COS representation of a
     *                  Function Type 3 dictionary
     */
    private PDFFunctionType3(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // Private: instances come only from newInstance or getInstance.
        super(cosObject);
    }


	/**
	 * The factory method for creating a PDFFunctionType3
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
	public static PDFFunctionType3 newInstance(final PDFDocument doc,
            final PDFDomain domain, final CosArray encode,
                final PDFFunctionsArray functions, final CosArray bounds)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // All four inputs are checked, and so are the array sizes below, before newCosDictionary
        // is reached. A failing call therefore creates nothing.
        if(domain == null) {
            throw new PDFInvalidParameterException(
                "Domain is required when creating newInstance of PDFFunctionType3.");
        }
        if(encode == null) {
            throw new PDFInvalidParameterException(
                "Encode is required when creating newInstance of PDFFunctionType3.");
        }
        if(functions == null) {
            throw new PDFInvalidParameterException(
                "Functions is required when creating newInstance of PDFFunctionType3.");
        }
        if(bounds == null) {
            throw new PDFInvalidParameterException(
                "Bounds is required when creating newInstance of PDFFunctionType3.");
        }

        // k subfunctions split the domain at k-1 bounds and take one encode pair each. For
        // example, 3 functions need 2 bounds and 6 encode values.
        final int i= functions.size();
        // With an empty functions array the required size is -1, so no bounds array can match and
        // creation always fails.
        if(bounds.size() != i-1)
        {
            throw new PDFInvalidDocumentException(
                "Bounds array should be of size " + (i-1) + 
                " in Stitching Function Dictionary.");
        }
        // Size mismatches throw PDFInvalidDocumentException, not PDFInvalidParameterException as
        // the null checks do.
        if(encode.size() != i*2)
        {
            throw new PDFInvalidDocumentException(
                "Encode array should be of size " + (i*2) + 
                " in Stitching Function Dictionary.");
        }
		final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(doc);
		final PDFFunctionType3 pdfFunciont3 = new PDFFunctionType3(cosDictionary);

		// The setters check only for null. Size agreement between Encode, Bounds and Functions is
		// guaranteed only by the checks above.
		pdfFunciont3.setFunctionDomain(domain);
		pdfFunciont3.setEncode(encode);
        // This setFunctionType is public, unlike in Types 0 and 2, so a caller can write type 3
        // into any wrapped dictionary.
        pdfFunciont3.setFunctionType();
        pdfFunciont3.setFunctions(functions);
        pdfFunciont3.setBounds(bounds);
        return pdfFunciont3;
	}
	
    /**
     * Factory Method that wraps the CosObject.
     *
     * @param cosFunction  The COS representation of a
     *                     PDFFunctionType3 dictionary
     * @return PDFFunctionType3
     * @throws PDFInvalidDocumentException
     */
    public static PDFFunctionType3 getInstance(
                                            final CosObject cosFunction)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosFunction) == null) {
            return null;
        }

        PDFFunctionType3 function = PDFCosObject.getCachedInstance(
                cosFunction, PDFFunctionType3.class);
        if (function == null) {
            function = new PDFFunctionType3(cosFunction);
        }

        return function;
    }
    
    /**
     * Returns the required Functions key.
     * 
     * @return  Returns the Functions key or <code>null</code>
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFFunctionsArray getFunctions()
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException
    {
		// The raw COS value is wrapped on every call rather than being kept in a field.
		final CosObject cos= getDictionaryCosObjectValue(ASName.k_Functions);
        return PDFFunctionsArray.getInstance(cos);
    }

    /**
     * Set the required Functions key:value pair.
     * 
     * @param functions
     */
    public void setFunctions(final PDFFunctionsArray functions)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // A null array would remove a required key, so it is rejected.
        if(functions == null) {
            throw new PDFInvalidParameterException("Functions is a required key " +
                "therefore cannot be removed.");
        }
    	// Only the underlying CosArray is stored in the dictionary, not the PDFFunctionsArray
    	// wrapper.
    	setDictionaryArrayValue(ASName.k_Functions, functions.getCosArray());
    }

    /**
     * Check if the function has an required Functions key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes a required Functions key
     */
    public boolean hasFunctions() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Functions);
    }

    ////////////////// FUNCTION ATTRIBUTES //////////////////////////////////

	/**
	 * Sets the required Function Type key.
	 *
	 * @throws PDFInvalidDocumentException
	 *             if the entry cannot be converted to a usable type or the
	 *             embedded document is bad
	 * @throws PDFIOException
	 *             if an error occurs when writing the document
	 * @throws PDFSecurityException
	 *             if the security policy for the document is violated trying
	 *             to write the function dictionary.
	 */
	public void setFunctionType() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException 
    {
        // Overwrites any existing FunctionType with 3.
        setDictionaryIntValue(ASName.k_FunctionType, FUNCTION_TYPE3);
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
     * Returns the required Encode key.
     * 
     * @return  Returns the Encode key
     * @throws  PDFInvalidDocumentException  if the Encode array is not twice
     *          the size of the Functions array
     */
    public CosArray getEncode() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
		// The size is rechecked on every read, because setEncode and setFunctions can change
		// either array independently. For example, 2 functions require exactly 4 Encode values.
		final CosArray cosArray = getDictionaryArrayValue(ASName.k_Encode);
        final int i= getFunctions().size();
        if(cosArray.size() != i*2)
        {
            throw new PDFInvalidDocumentException(
                "Encode array should be of size " + (i*2) + 
                " in Stitching Function Dictionary.");
        }

		return cosArray;
    }

    /**
     * Set the required Encode key:value pair.
     * 
     * @param encode
     */
    public void setEncode(final CosArray encode)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException 
    {
        // A null encode would remove a required key, so it is rejected. Its size is not checked
        // here.
        if(encode == null) {
            throw new PDFInvalidParameterException("Encode is a required key " +
                "therefore cannot be removed.");
        }
    	setDictionaryValue(ASName.k_Encode, encode);
    }

    /**
     * Check if the function has an required Encode key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an Encode key
     */
    public boolean hasEncode() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Encode);
    }

	/**
	 * Returns the required Bounds key.
	 * 
	 * @return Returns the Bounds key
	 * @throws PDFInvalidDocumentException
     *             if the Bounds array does not contain 1 less than the Function
     *             array size.
	 * @throws PDFIOException
	 *             if an error occurs when reading document
	 * @throws PDFSecurityException
	 *             if the security policy for the document is violated trying
	 *             to read the function dictionary.
	 */
	public CosArray getBounds()
	throws PDFInvalidDocumentException, PDFIOException,
	PDFSecurityException 
	{
		// Bounds is validated against the current Functions array on every read, so a mismatch
		// written through setBounds shows up here.
		final CosArray cosBounds = getDictionaryArrayValue(ASName.k_Bounds);
		final int i = getFunctions().size();
		// The bounds must number one fewer than the functions. For example, 4 functions need 3
		// bounds.
		if (cosBounds.size() != i - 1) {
			throw new PDFInvalidDocumentException("Bounds array should be of size " + (i - 1)
					+ " in Stitching Function Dictionary.");
		}
		return cosBounds;
	}

    /**
     * Set the required Bounds key:value pair.
     * 
     * @param bounds
     */
    public void setBounds(final CosArray bounds)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException 
    {
        // A null bounds would remove a required key, so it is rejected. Its size is checked only
        // by newInstance and getBounds.
        if(bounds == null) {
            throw new PDFInvalidParameterException("Bounds is a required key " +
                "therefore cannot be removed.");
        }
    	setDictionaryValue(ASName.k_Bounds, bounds);
    }

    /**
     * Check if the function has an required Bounds key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes an Bounds key
     */
    public boolean hasBounds() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_Bounds);
    }

}
