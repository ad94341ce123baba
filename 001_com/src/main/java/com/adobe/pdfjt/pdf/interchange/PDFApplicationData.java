package com.adobe.pdfjt.pdf.interchange;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The PDFApplicationData class encapsulates the dictionaries
 * used by applications to store metadata about the shared
 * Document Part
 */
public class PDFApplicationData extends PDFCosDictionary
{
	/**
	 * Private; instances come only from getInstance, which reuses a cached wrapper where one
	 * exists, or from newInstance.
	 */
	private PDFApplicationData(CosObject cosObject)
	throws PDFInvalidDocumentException
	{
	  super(cosObject);
	}
	
	/**
	 * Retrieves an instance of the PDFApplicationData class.
	 *
	 * @param cosObject  the CosObject containing the PDFApplicationData.
	 *
	 * @return The instance of the PDFApplicationData class
	 *
	 * @exception PDFInvalidDocumentException
	 *             The PDF document is invalid.
	 */
	public static PDFApplicationData getInstance(CosObject cosObject)
	throws PDFInvalidDocumentException
	{

	  // A null CosObject gives null instead of an exception.
	  if(checkNullCosObject(cosObject) == null)
	    return null;
	  // Returns the wrapper already cached for this CosObject when there is one, otherwise wraps
	  // it anew.
	  PDFApplicationData instance = getCachedInstance(cosObject, PDFApplicationData.class);
	  
	  if ((instance == null) )
	  {
		instance = new PDFApplicationData(cosObject);
	  }
	  return instance;
	}

	
	/** 
	* Creates an instance of PDFApplicationData
	*
	* @param doc the PDFDocument within which this PDFApplicationData will
	* be used.
	*
	* @return The new instance of PDFApplicationData
	*
	* @exception PDFInvalidDocumentException
	*            The PDF document is invalid.
	*
	* @exception PDFIOException
	*            An I/O error occurred while accessing the PDF document.
	*
	* @exception PDFSecurityException
	*            An error occurred when decrypting the PDF document.
	*/
	public static PDFApplicationData newInstance(PDFDocument doc)
	throws PDFInvalidDocumentException,
	       PDFIOException,
	       PDFSecurityException
	{
	  // The new dictionary starts empty: neither LastModified nor Private is set until the setters
	  // are called.
	  CosDictionary dict = PDFCosObject.newCosDictionary(doc);
	  PDFApplicationData instance = new PDFApplicationData(dict);
	  return instance;
	}

	/**
	* Retrieves the last modification timestamp of an object.
	*
	* @return the last modification timestamp, or null if it wasn't set.
	*
	* @exception PDFInvalidDocumentException
	*            The PDF document is invalid.
	*
	* @exception PDFIOException
	*            An I/O error occurred while accessing the PDF document.
	*
	* @exception PDFSecurityException
	*            An error occurred when decrypting the PDF document.
	*/
	public ASDate getLastModified()
	throws PDFInvalidDocumentException,
	       PDFIOException,
	       PDFSecurityException
	{
	  // Read back as a date although setLastModified writes it in string form.
	  return this.getDictionaryDateValue(ASName.k_LastModified);
	}
	
	/**
	* Sets the modification timestamp for an object.
	*
	* @param timestamp   the timestamp (null to remove).
	*
	* @exception PDFInvalidDocumentException
	*            The PDF document is invalid.
	*
	* @exception PDFIOException
	*            An I/O error occurred while accessing the PDF document.
	*
	* @exception PDFSecurityException
	*            An error occurred when decrypting the PDF document.
	*/
	public void setLastModified(ASDate timestamp)
	throws PDFInvalidDocumentException,
	       PDFIOException,
	       PDFSecurityException
	{
	  // Null removes LastModified rather than storing an empty value. A non-null date is written
	  // as its string form, which getLastModified reads back as a date.
	  if (timestamp == null)
	    this.removeValue(ASName.k_LastModified);
	  else
	    this.setDictionaryStringValue(ASName.k_LastModified, timestamp.asString());
	}
	
	/**
	* Retrieves the private data of an object.
	*
	* @return the private data, or null if it wasn't set.
	*
	* @exception PDFInvalidDocumentException
	*            The PDF document is invalid.
	*
	* @exception PDFIOException
	*            An I/O error occurred while accessing the PDF document.
	*
	* @exception PDFSecurityException
	*            An error occurred when decrypting the PDF document.
	*/
	public CosObject getPrivateData()
	throws PDFInvalidDocumentException,
	       PDFIOException,
	       PDFSecurityException
	{
	  // Returns the stored object as it is, without wrapping it in a typed class.
	  return this.getDictionaryValue(ASName.k_Private);
	}
	
	/**
	* Sets the private data of an object.
	*
	* @param privateData   the private data (null to remove).
	*
	* @exception PDFInvalidDocumentException
	*            The PDF document is invalid.
	*
	* @exception PDFIOException
	*            An I/O error occurred while accessing the PDF document.
	*
	* @exception PDFSecurityException
	*            An error occurred when decrypting the PDF document.
	*/
	public void setPrivateData(PDFCosObject privateData)
	throws PDFInvalidDocumentException,
	       PDFIOException,
	       PDFSecurityException
	{
	  // Null removes the Private entry; any other value replaces what was stored before.
	  if (privateData == null)
	    this.removeValue(ASName.k_Private);
	  else
	    this.setDictionaryValue(ASName.k_Private, privateData);
	}
}
