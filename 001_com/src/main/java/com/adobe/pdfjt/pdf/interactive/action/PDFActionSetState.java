package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A set-state action.
 */
public class PDFActionSetState extends PDFAction {
    private PDFActionSetState(final CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    /**
     * Builds a new set-state action whose T starts out as a dictionary. The other setT overloads
     * can replace it later.
     */
    private PDFActionSetState(final PDFDocument doc, final CosDictionary T) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        super(doc);
        // The subtype is created from the string "set-state" with ASName.create.
        setSubtype(ASName.create("set-state"));
        setT(T);
    }

    /**
     * Returns a new instance of PDFActionSetState with the given
     * PDFDocument and T.
     * @param doc PDFDocument
     * @param T CosDictionary
     * @return PDFActionSetState
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public static PDFActionSetState newInstance(final PDFDocument doc, final CosDictionary T) throws
        PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        // Checked before construction starts. setT repeats the same null check inside the
        // constructor.
        if (T == null)
            throw new PDFInvalidParameterException("T is required when creating newInstance of PDFActionSetState.");
        return new PDFActionSetState(doc,T);
    }

    /**
     * Gets cached PDFActionSetState (if it exists) or the given CosObject.
     * @param cosObject CosObject
     * @return PDFActionSetState
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public static PDFActionSetState getInstance(final CosObject cosObject) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException {

        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        final PDFActionSetState j = getCachedInstance(cosObject, PDFActionSetState.class);

        return (j != null) ? j : new PDFActionSetState(cosObject);
    }

    /**
     * Gets the AS.
     * @return AS
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public ASName getAS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        return getDictionaryNameValue(ASName.k_AS);
    }

    /**
     * Sets the AS.
     * @param AS
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setAS(final ASName AS) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        // Unlike T, AS gets no null check here, so what a null does is left to
        // setDictionaryNameValue.
        setDictionaryNameValue(ASName.k_AS, AS);
    }

    /**
     * Does this PDFActionSetState have a AS?
     * @return boolean AS
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasAS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return dictionaryContains(ASName.k_AS);
    }

    /**
     * Gets the T as a CosDictionary.
     * @return CosDictionary
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public CosDictionary getTAsDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // T can be written as a dictionary, string, byte array or array. Each getter reads one of
        // these types, so the matching getter depends on which setT was used last.
        return getDictionaryDictionaryValue(ASName.k_T);
    }

    /**
     * Sets the T.
     * @param T
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setT(final CosDictionary T) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        // T is required, so every setT overload rejects null instead of removing the key.
        if (T == null) 
            throw new PDFInvalidParameterException("T is a required key therefore cannot be removed.");
        setDictionaryValue(ASName.k_T, T);
    }

    /**
     * Gets the T.
     * @return ASString
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public ASString getTAsString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        return getDictionaryStringValue(ASName.k_T);
    }

    /**
     * Sets the T.
     * @param T
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setT(final ASString T) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        if (T == null) 
            throw new PDFInvalidParameterException("T is a required key therefore cannot be removed.");
        // Each setT overload replaces the single T entry, whatever type it held before.
        setDictionaryASStringValue(ASName.k_T, T);
    }

    /**
     * Sets the T.
     * @param T byte array
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setT(final byte[] T) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        if (T == null) 
            throw new PDFInvalidParameterException("T is a required key therefore cannot be removed.");
        // The byte array is written under the same T key. No getter is typed as byte array.
        setDictionaryByteArrayValue(ASName.k_T, T);
    }

    /**
     * Gets the T as a CosArray.
     * @return CosArray
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public CosArray getTAsArray() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryArrayValue(ASName.k_T);
    }

    /**
     * Sets the T.
     * @param T as CosArray
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setT(final CosArray T) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        if (T == null) 
            throw new PDFInvalidParameterException("T is a required key therefore cannot be removed.");
        setDictionaryValue(ASName.k_T, T);
    }

    /**
     * Does this PDFActionSetState have a T?
     * @return boolean T
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Reports presence only. It does not say which of the possible types T holds.
        return dictionaryContains(ASName.k_T);
    }
}
