package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.color.Function;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.graphics.impl.FunctionCacheImpl;
import com.adobe.pdfjt.pdf.graphics.impl.PDFFunctionIdentity;

/**
 * PDFFunction serves as the base class for the implementation of PDF
 * function dictionaries.
 */
public abstract class PDFFunction extends PDFCosDictionary implements Function
{
	/** The function type. Type 0, Type 2, Type 3 and Type 4. */
    public static final int FUNCTION_TYPE0 = 0;
	/** The function type. Type 0, Type 2, Type 3 and Type 4. */
    public static final int FUNCTION_TYPE2 = 2;
	/** The function type. Type 0, Type 2, Type 3 and Type 4. */
    public static final int FUNCTION_TYPE3 = 3;
	/** The function type. Type 0, Type 2, Type 3 and Type 4. */
    public static final int FUNCTION_TYPE4 = 4;

    /**
     * One identity function is shared by every caller. getIdentityFunction returns this same
     * object each time.
     */
    private static final PDFFunctionIdentity identityFunction= new PDFFunctionIdentity();

    /**
     * Get a shared instance of an Identity function.
     *
     * @return  PDFFunctionIdentity
     */
    public static PDFFunctionIdentity getIdentityFunction()
    {
        return identityFunction;
    }

    /**
	 * Constructor for subclasses that do not require the
	 * document reference.
	 *
	 * @param cosDictionary
	 *            The COS representation of a
	 *            Function dictionary
	 */
	protected PDFFunction(final CosObject cosDictionary)
            throws PDFInvalidDocumentException
	{
		super(cosDictionary);
	}

    /////////////////////////////
    // PDF Required Attributes //
    /////////////////////////////

	/**
	 * Returns the required Function Type key.
     *
     * @return  The FunctionType key:
     *             PDFFunction.FUNCTION_TYPE0,
     *             PDFFunction.FUNCTION_TYPE2,
     *             PDFFunction.FUNCTION_TYPE3
     *             PDFFunction.FUNCTION_TYPE4
	 * @throws PDFInvalidDocumentException
	 *             if the entry cannot be converted to a usable type, the
	 *             imbedded document is bad.
	 * @throws PDFIOException
	 *             if an error occurs when reading the document.
	 * @throws PDFSecurityException
	 *             if the security policy for the document is violated trying
	 *             to read the function dictionary.
	 */
	public int getFunctionType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This reads the stored value and does not check it against the four FUNCTION_TYPE
        // constants.
        return getDictionaryIntValue(ASName.k_FunctionType);
    }

    /**
     * Returns true if the FunctionDictionary contains
     * a FunctionType key/value pair.
     *
     * @return boolean
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasFunctionType() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	return dictionaryContains(ASName.k_FunctionType);
    }

    /**
     * Return if a key/value pair with a Domain key exists in the dictionary.
     *
     * @return boolean
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasDomain() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException 
    {
    	return dictionaryContains(ASName.k_Domain);
    }

    /**
     * Return the Domain key.
     *
     * @return PDFDomain
     */
    public PDFDomain getFunctionDomain() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException 
    {
		// Required. Domain cannot be null.
		CosArray domainArray= getDictionaryArrayValue(ASName.k_Domain);
		// A null PDFDomain is turned into an exception here, so this getter never returns null.
		final PDFDomain domain= PDFDomain.getInstance(domainArray);
		if(domain == null) {
			throw new PDFInvalidDocumentException("Required Domain Entry is missing.");
		}
		return domain;
    }

    /**
     * Set the Domain key:value pair with a required value.
     *
     * @param domain
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setFunctionDomain(final PDFDomain domain)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // A null domain would remove a required key, so it is rejected before anything is written.
        if(domain == null) {
            throw new PDFInvalidParameterException("Domain is a required key " +
                "therefore cannot be removed.");
        }
    	setDictionaryValue(ASName.k_Domain, domain);
    }

    /**
     * Return the Range key.
     *
     * @return PDFRange
     */
    public PDFRange getFunctionRange() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException 
    {
		// Range is optional for some types, so unlike Domain this may return null.
		return PDFRange.getInstance(getDictionaryArrayValue(ASName.k_Range));
    }

    /**
     * Set the Range key:value pair.
     *
     * @param range
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setFunctionRange(final PDFRange range)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // In Type 0 and Type 4 functions, Range is a required key,
        // in the other Type function it may be omitted.
        final int t = getFunctionType();
        // The type is read from the dictionary itself, so FunctionType must already be set before
        // this is called. A null range is refused only for types 0 and 4. For any other stored
        // type it is passed on to setDictionaryValue.
        if((range == null) &&
           ((t == FUNCTION_TYPE0) || (t == FUNCTION_TYPE4))) {
            throw new PDFInvalidParameterException("Range is a required key " +
                "therefore cannot be removed.");
        }
    	setDictionaryValue(ASName.k_Range, range);
    }

    /**
     * Check if the function has a range key:value pair.
     * 
     * @return  Returns <code>true</code> if the dictionary includes a Range key
     */
    public boolean hasRange() throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException 
    {
    	return dictionaryContains(ASName.k_Range);
    }
    
    /**
     * These hold the evaluator built from the dictionary and the dirty count it was built at.
     */
    private FunctionCacheImpl functionCache;
    private long cachedDirtyCount;
    /**
     * Implement Function.apply.
     * A Function cache is kept and reused for further calls to the apply
     * method as long as the dictionary's dirty count is unchanged.  When the
     * dictionary has changed, the cache is rebuilt on the next call to apply.
     */
    @Override
    public double[] apply(final double[] input)
    {
        // Function.apply declares no checked exceptions, so the three PDF exceptions are rethrown
        // as PDFRuntimeException.
        try
        {
            // The dirty count changes when the COS object is edited. A mismatch means the cached
            // evaluator reflects old entries.
            long dirtyCount = getCosObject().getDirtyCount();
            if(functionCache == null
                    || cachedDirtyCount != dirtyCount)
            {
                // The evaluator is rebuilt from the current entries, and the count is recorded
                // with it so the next call can detect further edits.
                functionCache = new FunctionCacheImpl(this);
                cachedDirtyCount = dirtyCount;
            }

            return functionCache.apply(input);
        }
        catch (PDFIOException e)
        {
            // apply cannot throw checked exceptions
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            // apply cannot throw checked exceptions
            throw new PDFRuntimeException(e);
        }
        catch (PDFInvalidDocumentException e)
        {
            // apply cannot throw checked exceptions
            throw new PDFRuntimeException(e);
        }
    }
}
