package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * This class implements the PDF Set OCG State action dictionary.
 */
public class PDFActionSetOCGState extends PDFAction {
	private PDFActionSetOCGState(final CosObject cosObject) throws PDFInvalidDocumentException {
		super(cosObject);
	}

	/**
	 * The subtype is whatever the caller passes in s. Only newSkeletonInstance fixes S to
	 * SetOCGState.
	 */
	private PDFActionSetOCGState(final PDFDocument doc, final ASName s, final CosArray state)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		super(doc);

		setSubtype(s);
		// setState also rejects null, which backs up the checks in newInstance.
		this.setState(state);
	}

	/**
	 * Returns a new instance of PDFActionSetOCGState with the given
	 * PDFDocument, subtype, and state.
	 * @param doc PDFDocument
	 * @param s ASName
	 * @param state CosArray
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	 */
	public static PDFActionSetOCGState newInstance(final PDFDocument doc, final ASName s, final CosArray state)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		// Both required arguments are checked before the constructor runs, so a bad call fails
		// before any construction work.
		if (s == null) {
			throw new PDFInvalidParameterException(
					"Subtype is required when creating newInstance of PDFActionSetOCGState.");
		}
		if (state == null) {
			throw new PDFInvalidParameterException("State is required when creating newInstance of PDFActionSetOCGState.");
		}
		return new PDFActionSetOCGState(doc, s, state);
	}

	/**
	 * Gets cached PDFActionSetOCGState (if it exists) or the given CosObject.
	 * @param cosObject CosObject
	 * @return PDFActionSetOCGState
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public static PDFActionSetOCGState getInstance(final CosObject cosObject) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException {
		// Null input returns null. A cached wrapper is reused before a new one is built.
		if (PDFCosObject.checkNullCosObject(cosObject) == null) {
			return null;
		}
		final PDFActionSetOCGState j = getCachedInstance(cosObject, PDFActionSetOCGState.class);
		return (j != null) ? j : new PDFActionSetOCGState(cosObject);
	}

	/**
	 * Create an new empty skeleton of this PDFActionSetOCGState.
	 * Here we set the Type as 'Action' and S as 'SetOCGState'.
	 *
	 * @param doc The PDF document this object belongs to
	 * @return New instance of PDFActionSetOCGState.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 */
	public static PDFActionSetOCGState newSkeletonInstance(final PDFDocument doc) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException {
		final CosDictionary dict = PDFCosObject.newCosDictionary(doc);
		dict.put(ASName.k_Type, ASName.k_Action);
		dict.put(ASName.k_S, ASName.k_SetOCGState);

		// Going through getInstance lets the cache apply. State is not written, so hasState stays
		// false until setState is called.
		return PDFActionSetOCGState.getInstance(dict);
	}

	/**
	 * Gets the state which is a CosArray.
	 * @return CosArray
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public CosArray getState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return getDictionaryArrayValue(ASName.k_State);
	}

	/**
	 * Sets the state of this PDFActionSetOCGState.
	 * @param state CosArray
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	 *            PDFInvalidParameterException
	 */
	public void setState(final CosArray state) throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException, PDFInvalidParameterException {
		// State is required, so null cannot be used to remove it.
		if (state == null) {
			throw new PDFInvalidParameterException("State is a required key therefore cannot be removed.");
		}
		setDictionaryArrayValue(ASName.k_State, state);
	}

	/**
	 * Does this PDFActionSetOCGState object have a state?
	 * @return true if this PDFActionSetOCGState has state, false otherwise
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public boolean hasState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return dictionaryContains(ASName.k_State);
	}

	/**
	 * Gets the PreserveRB.
	 * @return boolean PreserveRB
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public boolean getPreserveRB() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Use hasPreserveRB to tell an absent PreserveRB apart from an explicitly stored value.
		return getDictionaryBooleanValue(ASName.k_PreserveRB);
	}

	/**
	 * Sets the PreserveRB.
	 * @param preserveRB boolean
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public void setPreserveRB(final boolean preserveRB) throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException {
		setDictionaryBooleanValue(ASName.k_PreserveRB, preserveRB);
	}

	/**
	 * Does this PDFActionSetOCGState object have a PreserveRB?
	 * @return boolean
	 * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	 */
	public boolean hasPreserveRB() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return dictionaryContains(ASName.k_PreserveRB);
	}

}
