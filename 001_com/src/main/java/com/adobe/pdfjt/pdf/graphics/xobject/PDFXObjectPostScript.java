package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;

/**
 * Wraps a PostScript XObject stream. The dictionary holds Subtype and an optional Level1 stream.
 */
public class PDFXObjectPostScript extends PDFXObject
{

	private PDFXObjectPostScript(final CosObject cosObject)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		super(cosObject);
	}

	public static PDFXObjectPostScript newInstance(final PDFDocument doc)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		// The stream is created and its PS Subtype is written before it is returned.
		final CosStream cosStream = newCosStream(doc);		
		
		final PDFXObjectPostScript result = new PDFXObjectPostScript(cosStream);
		result.setSubtype();
		return result;
	}
	
	/**
	 * <p> This method create a PDFXObjectPostScript
	 * 
	 * @param cosObject The cosObject to be read to create a PostScriptXObject.
	 * @return An instance of PDFXObjectPostScript
	 */
	public static PDFXObjectPostScript getInstance(final CosObject cosObject)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Returns null when checkNullCosObject rejects the object. Otherwise the cached wrapper
		// for this CosObject is reused.
		if(checkNullCosObject(cosObject) == null)
		{
			return null;
		}

		PDFXObjectPostScript result =
			getCachedInstance(cosObject, PDFXObjectPostScript.class);

		if(result == null)
		{
			result = new PDFXObjectPostScript(cosObject);
		}

		return result;
	}

	protected void setSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Writes the PS subtype. It is protected; newInstance calls it for a newly created object.
		setDictionaryNameValue(ASName.k_Subtype, ASName.k_PS);
	}
	/**
	 * <p> This method returns the Subtype, throwing if it is missing
	 * 
	 * @return The Subtype name
	 */
	public ASName requireSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Unlike a plain read, a missing Subtype is an error here. Callers that can tolerate its
		// absence should test hasSubtype first.
		final ASName subType = getDictionaryNameValue(ASName.k_Subtype);

		if(subType == null)
		{
			throw new PDFInvalidDocumentException("Unable to get Subtype.");
		}

		return subType;
	}

	public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return dictionaryContains(ASName.k_Subtype);
	}

	/**
	 * <p> This method gets the Level1 stream
	 * 
	 * @return The Level1 stream
	 */
	public PDFStream getLevel1()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return PDFStream.getInstance(getDictionaryCosObjectValue(ASName.k_Level1));
	}

	/**
	 * <p> This method sets the Level1 stream
	 * 
	 * @param level1 The stream to be set.
	 */
	public void setLevel1(final PDFStream level1)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		setDictionaryValue(ASName.k_Level1,level1);
	}
}
