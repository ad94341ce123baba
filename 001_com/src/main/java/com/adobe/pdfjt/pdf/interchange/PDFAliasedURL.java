package com.adobe.pdfjt.pdf.interchange;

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

/**
 * The PDFAliasedURL class is used to hold information about an aliased URL
 */
public class PDFAliasedURL extends PDFCosDictionary
{

   /**
   * Retrieves a new instance of the PDFAliasedURL class.
   *
   * @param doc   the PDFDocument in to which to add the new PDFAliasedURL.
   *
   * @param destinationURL   the destinationURL value.
   *
   * @return a new instance of the PDFAliasedURL class.
   *
   * @exception PDFInvalidDocumentException
   *             The PDF document is invalid.
   *
   * @exception PDFIOException
   *             An I/O error occurred while accessing the PDF document.
   *
   * @exception PDFSecurityException
   *             An error occurred when decrypting the PDF document.
   *
   * @exception PDFInvalidParameterException
   *             The destinationURL could not be created because the
   *             /U (destinationURL) entry was NULL
   */
  public static PDFAliasedURL newInstance(PDFDocument doc, ASString destinationURL)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException,
         PDFInvalidParameterException
  {
    // The null check runs before any dictionary is created, so a rejected call leaves nothing new
    // in the document.
    if (destinationURL == null)
    {
      String msg = "DestinationURL is required when creating newInstance" +
                   " of PDFAliasedURL.";
      throw new PDFInvalidParameterException(msg);
    }

    // A fresh dictionary holds no U entry yet. Setting it straight away means every instance from
    // this factory starts with the required destination URL.
    CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDFAliasedURL instance = new PDFAliasedURL(dict);

	instance.setDestinationURL(destinationURL);

    return instance;
  }

   /**
   * Retrieves an instance of the PDFAliasedURL class.
   *
   * @param cosObject  the CosObject containing the PDFAliasedURL.
   *
   * @return The instance of the PDFAliasedURL class or null if the 
   *     cosObject is not an instance of this class.
   *
   * @exception PDFInvalidDocumentException
   *             The PDF document is invalid.
   *
   * @exception PDFIOException
   *             An I/O error occurred while accessing the PDF document.
   *
   * @exception PDFSecurityException
   *             An error occurred when decrypting the PDF document.
   */
  public static PDFAliasedURL getInstance(CosObject cosObject)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException
  {
  	// A null CosObject gives null rather than an exception, so callers must check the result
  	// before use.
  	if(checkNullCosObject(cosObject) == null)
    {
      return null;
    }
    // When a wrapper for this CosObject is already cached it is returned, so repeated lookups of
    // the same dictionary share one Java object. Otherwise a new wrapper is built around it.
    PDFAliasedURL instance = getCachedInstance(cosObject, PDFAliasedURL.class);

    if ((instance == null) )
    {
      instance = new PDFAliasedURL(cosObject);
    }
    return instance;
  }





   /**
    * Retrieves the destinationURL of the PDFAliasedURL.
    *
    * @return The destinationURL from the PDFAliasedURL or null
    *         if the destinationURL is not present.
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
   public ASString getDestinationURL()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // Returns null when U is absent. Use requireDestinationURL where a missing URL should be
     // treated as a document error.
     return this.getDictionaryStringValue(ASName.k_U);
   }

   /**
    * Sets the destinationURL of the PDFAliasedURL.
    *
    * @param destinationURL   the new destinationURL value.
    *
    * @exception PDFInvalidDocumentException
    *            The PDF document is invalid.
    *
    * @exception PDFIOException
    *            An I/O error occurred while accessing the PDF document.
    *
    * @exception PDFSecurityException
    *            An error occurred when decrypting the PDF document.
    *
    * @exception PDFInvalidParameterException
    *             The destinationURL could not be created because the
    *             /U (destinationURL) entry was NULL
    */
   public void setDestinationURL(ASString destinationURL)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
   	// U is a required key, so null is rejected instead of being taken as a request to remove the
   	// entry. There is no way to clear U through this class.
   	if (destinationURL == null)
   	{
   	  String msg = "DestinationURL is a required key therefore cannot be removed.";
   	  throw new PDFInvalidParameterException(msg);
   	}

     // Any earlier U value, whether set as a string or as bytes, is replaced.
     this.setDictionaryASStringValue(ASName.k_U, destinationURL);
   }

   /**
    * Sets the destinationURL of the PDFAliasedURL.
    *
    * @param destinationURL   the new destinationURL value.
    *
    * @exception PDFInvalidDocumentException
    *            The PDF document is invalid.
    *
    * @exception PDFIOException
    *            An I/O error occurred while accessing the PDF document.
    *
    * @exception PDFSecurityException
    *            An error occurred when decrypting the PDF document.
    *
    * @exception PDFInvalidParameterException
    *             The destinationURL could not be created because the
    *             /U (destinationURL) entry was NULL
    */
   public void setDestinationURL(byte[] destinationURL)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     // Same rule as the ASString overload: U is required, so null cannot remove it.
     if (destinationURL == null)
     {
       String msg = "DestinationURL is a required key therefore cannot be removed.";
       throw new PDFInvalidParameterException(msg);
     }

     // Stores the raw bytes under the same U key as the ASString overload, so whichever setter
     // runs last decides the stored value.
     this.setDictionaryByteArrayValue(ASName.k_U, destinationURL);
   }

   /**
    * Retrieves the destinationURL of the PDFAliasedURL. If none are present a
    * PDFInvalidDocumentException is thrown.
    *
    * @return The destinationURL from the PDFAliasedURL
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
   public ASString requireDestinationURL()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // Same lookup as getDestinationURL, but absence is reported as an invalid document rather
     // than as a null return.
     ASString destinationURL = this.getDictionaryStringValue(ASName.k_U);
     if (destinationURL == null)
     {
        throw new PDFInvalidDocumentException("Could not get DestinationURL");
     }
     return destinationURL;
   }

   /**
    * Determines the presence of the destinationURL
    *
    * @return true if destinationURL is present else false.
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
   public boolean hasDestinationURL()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
  	 // Tests only whether the U key exists in the dictionary.
  	 return this.dictionaryContains(ASName.k_U);
   }


   /**
    * Retrieves the chain of the PDFAliasedURL.
    *
    * @return The chain from the PDFAliasedURL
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
   public CosArray getChain()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {   	
     // The C entry is optional; hasChain tells whether it is present before reading it.
     return this.getDictionaryArrayValue(ASName.k_C);
   }


   /**
    * Sets the chain of the PDFAliasedURL.
    *
    * @param chain   the new chain value.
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
   public void setChain(CosArray chain)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
   	 // No validation is applied here; the array is stored under C as given.
   	 this.setDictionaryValue(ASName.k_C, chain);
   }


   /**
    * Determines the presence of the chain
    *
    * @return true if chain is present else false.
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
   public boolean hasChain()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
  	 return this.dictionaryContains(ASName.k_C);
   }

   /**
    * Private constructor used by getInstance and newInstance.
    *
    * @param cosObject  The CosObject that is to become the
    * 					PDFAliasedURL
    * @exception PDFInvalidDocumentException
    *             The PDF document is invalid.
    */
   private PDFAliasedURL(CosObject cosObject)
   throws PDFInvalidDocumentException
   {
      // Private so that wrappers are only obtained through newInstance or getInstance.
      super(cosObject);
   }
}
