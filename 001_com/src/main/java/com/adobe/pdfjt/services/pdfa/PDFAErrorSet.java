package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;

import java.util.EnumSet;

/**
 * The base error set class.
 * <p>
 * Each specific PDFAErrorSet sub-class contains accessor methods to check whether a specific error code has been reported. 
 * In addition, all PDFAErrorSet sub-class instances allow direct access to the set of error codes maintained.
 * <p>
 * All instances of subclasses of the PDFAErrorSet class have a simple toString() method implementation.
 */
public abstract class PDFAErrorSet
{
    // a set of the errors for this error set
    private EnumSet errorCodes;
    
    /**
     * Creates an instance of a PDFAErrorSet sub-class.
     * @param eClass The error code enum class.
     */
    protected PDFAErrorSet(Class eClass)
    {
        // EnumSet.noneOf fixes the element type to eClass. Because the field is a raw EnumSet,
        // adding a code from another enum compiles but throws ClassCastException at run time.
        errorCodes = EnumSet.noneOf(eClass);
    }
    
    /**
     * Merges the error codes from another PDFAErrorSet instance into this one.
     * @param mergeFrom The error set we want to merge into this one.
     */
    public void mergeErrorSet(PDFAErrorSet mergeFrom)
    {
    	// A null source is ignored and leaves this set unchanged.
    	if(mergeFrom!=null && mergeFrom.getErrorCodes()!=null)
    	{
    		// Merging a non-empty set built for a different enum class throws ClassCastException.
    		// Merge only sets of the same subclass.
    		errorCodes.addAll(mergeFrom.getErrorCodes());
    	}
    }
    
    /**
     * Adds the specified error code to the set.
     * @param eCode The error code.
     */
    public void addErrorCode(PDFAErrorCode eCode)
    {
        errorCodes.add(eCode);
    }
    
    /**
     * Returns the set of error codes.
     * @return the set of error codes that have been triggered in this error set.
     */
    public EnumSet getErrorCodes()
    {
        // This returns the live set, not a copy. A caller that adds or removes codes changes this
        // error set.
        return errorCodes;
    }

    /**
     * Unsets (i.e., removes) the specified error code from the set.
     * @param eCode The error code.
     */
    public void unSetErrorFlag(PDFAErrorCode eCode)
    {
        errorCodes.remove(eCode);
    }
    
    /**
     * Determines whether any of the underlying error codes are set.
     * @return true if any of the underlying error codes are set, false otherwise.
     */
    public boolean hasErrors()
    {
        return errorCodes.size() != 0;
    }

    /**
     * Determines whether the specified error codes are set
     * @param eCodes A collection of error codes.
     * @return true if all of the specified error codes are set.
     */
    public boolean errorFlagsSet(EnumSet eCodes)
    {
        // An empty eCodes always yields true.
        return errorCodes.containsAll(eCodes);
    }
    
    /**
     * Determines whether the specified error code is set
     * @param eCode The specified error code.
     * @return true if the specified error code is set.
     */
    public boolean errorCodeSet(PDFAErrorCode eCode)
    {
        return errorCodes.contains(eCode);
    }
  
    /* --- abstract methods --- */
    
    /**
     * Determines whether the <code>pdfGeneralFailure</code> error code has been set.
     * @return whether the <code>pdfGeneralFailure</code> error code has been set.
     */
    public abstract boolean pdfGeneralFailure();
    
    /**
     * Returns the set of standards-conformance errors in this error set.
     *  
     * @return errors as implementation specific error message.
     */
    public String toString()
    {
        // Strips the package prefix. For example,
        // com.adobe.pdfjt.services.pdfa.PDFAErrorSetBookmark becomes PDFAErrorSetBookmark. For a
        // class with no package, lastIndexOf returns -1, so +1 keeps the whole name.
        String availableName = getClass().getName();
        return availableName.substring(availableName.lastIndexOf('.')+1);
    }
}
