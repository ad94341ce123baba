package com.adobe.pdfjt.pdf.interchange.documentparts;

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
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.ArrayList;
import java.util.List;

/**
* The PDFDPart class represents a Document Part.
*/
public class PDFDPart extends PDFDPartNode
{
  /**
   * Creates a new instance of PDFDPart.
   * This method requires non null value for parent. Either non null value for start and end has to be passed in 
   * or dParts has to be passed in.
   *
   * @param doc the PDFDocument within which this strucutre will be created.
   *
   * @param parent the parent object.  It is required.
   *
   * @param dParts the child objects.
   *
   * @param start the starting page.
   *
   * @param end the ending page.
   *
   * @return the new instance.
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
   *             The PDFDPart could not be created because the
   *             parent is missing or one of dParts, start, end are missing.
   */
  public static PDFDPart newInstance(PDFDocument doc, PDFDPartNode parent, List<List<PDFDPart>> dParts, 
		  PDFPage start, PDFPage end)
	  throws PDFInvalidDocumentException,
	         PDFIOException,
	         PDFSecurityException,
	         PDFInvalidParameterException
  {
	// Parent is checked before the dictionary is allocated, so a missing parent leaves no new
	// dictionary in the document.
	if (parent == null)
	{
      String msg = "parent is required when creating newInstance of PDFDPart.";
      throw new PDFInvalidParameterException(msg);
	}
	CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDFDPart instance = new PDFDPart(dict);
    // Type is fixed to DPart so the dictionary is identified as a document part.
    instance.setDictionaryNameValue(ASName.k_Type, ASName.k_DPart);
    // Each setter below validates against entries already written by the earlier ones, so their
    // order decides which combinations of dParts, start and end are accepted.
    instance.setParent(parent);
    if (dParts == null)
    {
      instance.setStartingPage(start);
    }
    instance.setDParts(dParts);
    instance.setStartingPage(start);
    instance.setEndingPage(end);
	return instance;
  }
   /**
    * Returns an instance of the PDFDPart wrapped around a CosObject. If an
    * instance of the PDFDPart already exists, the cached instance is returned, 
    * otherwise a new PDFDPart is created.  Returns null if CosObject is 
    * null.
    *
    * @param cosObject the CosObject to be wrapped by instance of the
    *        PDFDPart.
    *
    * @return an instance of the PDFDPart or null if CosObject is null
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
   public static PDFDPart getInstance(CosObject cosObject)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // A null CosObject gives null, which getDParts passes on for null array elements.
     if (PDFCosObject.checkNullCosObject(cosObject) == null)
     {
       return null;
     }
     // When a wrapper for this CosObject is already cached it is reused. Otherwise a new one is
     // built.
     PDFDPart instance = PDFCosObject.getCachedInstance(cosObject, PDFDPart.class);

     if (instance == null)
     {
       instance = new PDFDPart(cosObject);
    }
    return instance;
  }

  /**
   * Protected constructor used by getInstance to wrap a CosObject.
   *
   * @param cosObject   the CosObject to be wrapped by
   *                    the PDFDPart.
   *
   * @exception PDFInvalidDocumentException
   *         The document is not a valid PDF document.
   */
  protected PDFDPart(CosObject cosObject)
  throws PDFInvalidDocumentException
  {
    super(cosObject);
  }
  
   /**
   * Gets the <code>Type</code> of the PDFDPart
   *
   * @return The ASName containing the <code>Type</code>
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
  public ASName getType()
   throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
   {
     return getDictionaryNameValue(ASName.k_Type);
   }

   /**
    * Gets the <code>Parent</code> of the PDFDPart
    *
    * @return The PDFDPartNode containing the <code>Parent</code>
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
   public PDFDPartNode getParent()
     throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
     {
	     // The parent of a DPart is either the DPartRoot of the catalog or another DPart. The
	     // stored reference alone does not say which.
	     PDFDPartRoot root = getPDFDocument().requireCatalog().getDPartRoot();
	     CosObject parentObj = this.getDictionaryCosObjectValue(ASName.k_Parent);
       // This is an identity comparison on the CosObject. Only the exact root object is wrapped as
       // PDFDPartRoot; every other parent is wrapped as PDFDPart.
       if (parentObj == root.getCosObject())
           return PDFDPartRoot.getInstance(parentObj);
       return PDFDPart.getInstance(parentObj);
     }

   /**
    * Sets the <code>Parent</code> of the PDFDPart.
    *
    * @param parent the PDFDPartNode containing the <code>Parent</code>
    *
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
    *             The Parent could not be set because 
    *             parent is missing.
    */
   public void setParent(PDFDPartNode parent)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     // Parent is a required entry, so null is rejected rather than removing it.
     if (parent == null)
     {
       String msg = "Parent is required entry of PDFDPart.";
       throw new PDFInvalidParameterException(msg);
     }

     setDictionaryValue(ASName.k_Parent, parent);
   }

   /**
    * Gets the <code>DParts</code> of the PDFDPart
    *
    * @return The List<List<PDFDPart>> containing the <code>DParts</code>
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
   public List<List<PDFDPart>> getDParts()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // DParts is an array of arrays. Null is returned only when the entry is absent; an empty
     // array gives an empty list.
     CosArray parts = getDictionaryArrayValue(ASName.k_DParts);
     if(parts != null)
     {
	     int length = parts.size();
	     List<List<PDFDPart>> dParts = new ArrayList<List<PDFDPart>>();
	     // Both outer and inner order are kept. For example, [[a b] [c]] becomes a list of two
	     // lists, of sizes 2 and 1.
	     for(int i=0; i < length; i++)
	     {
	       CosArray subArray = parts.getCosArray(i);
	       List<PDFDPart> subParts = new ArrayList<PDFDPart>();
	       for(int j=0; j < subArray.size(); j++)
	       {
	    	  // Each element goes through getInstance, so a cached wrapper is reused where one
	    	  // exists.
	    	  subParts.add(PDFDPart.getInstance(subArray.get(j)));
	       }
	       dParts.add(subParts);
	     }
	     return dParts;
     }
     return null;
   }

   /**
    * Sets the <code>DParts</code> of the PDFDPart.
    * One of DParts array or start page has to be there
    *
    * @param dParts the List<List<PDFDPart>> containing the <code>DParts</code>
    *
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
    *             The DParts could not be set because both
    *             dParts and the starting page are missing.
    */
   public void setDParts(List<List<PDFDPart>> dParts)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     // At least one of DParts or Start must be present. This reads Start as it is currently stored
     // in the dictionary, not a value that a later call may set.
     if (dParts == null && this.getStartingPage() == null) {
    	 String msg = "DParts is required when creating newInstance of DPart.";
         throw new PDFInvalidParameterException(msg);
     }
     // A starting page is present, so DParts may be absent
     if (dParts == null) {
         removeValue(ASName.k_DParts);
         return;
     }
     // Fresh arrays are built on every call, so the entry is replaced as a whole and never merged
     // with earlier DParts. An empty outer list is stored as an empty array.
     CosArray parts = PDFCosObject.newCosArray(this.getPDFDocument());
     for(List<PDFDPart> subList : dParts)
     {
       CosArray subArray = PDFCosObject.newCosArray(this.getPDFDocument());	  
       for(PDFDPart dPart : subList)
       {
         // Only the underlying CosObject of each part is stored; the Java wrappers are not kept.
         subArray.add(dPart.getCosObject());
       }
       parts.add(subArray);
     }
     setDictionaryArrayValue(ASName.k_DParts, parts);
   }

   /**
    * Gets the <code>Start</code> of the PDFDPart
    *
    * @return The PDFPage containing the <code>Start</code>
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
   public PDFPage getStartingPage()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // Start is stored as a page object and wrapped as PDFPage on each read.
     return PDFPage.getInstance(getDictionaryCosObjectValue(ASName.k_Start));
   }

   /**
    * Sets the <code>Start</code> of the PDFDPart.
    *
    * @param start the PDFPage containing the <code>Start</code>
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
    *             The StartingPage could not be set because 
    *             dParts is missing.
    */
   public void setStartingPage(PDFPage start)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     // Start may be null only when DParts is already stored; otherwise the part would have
     // neither.
     if (start == null && this.getDParts() == null) {
    	 String msg = "Start is required when creating newInstance of DPart.";
         throw new PDFInvalidParameterException(msg);
     }
     // Overwrites any earlier Start. A later setEndingPage checks End against this value.
     setDictionaryValue(ASName.k_Start, start);
   }

   /**
    * Gets the <code>End</code> of the PDFDPart
    *
    * @return The PDFPage containing the <code>End</code>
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
   public PDFPage getEndingPage()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     return PDFPage.getInstance(getDictionaryCosObjectValue(ASName.k_End));
   }

   /**
    * Sets the <code>End</code> of the PDFDPart.
    * Required if start present
    *
    * @param end the PDFPage containing the <code>End</code>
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
    *             The EndingPage could not be set because 
    *             end is missing while a starting page is present.
    */
   public void setEndingPage(PDFPage end)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     // End becomes required once Start is stored. When there is no Start, a null end is accepted.
     if (end == null && this.getStartingPage() != null) {
    	 String msg = "End is required when creating newInstance of DPart.";
         throw new PDFInvalidParameterException(msg);
     }
     setDictionaryValue(ASName.k_End, end);
   }

   /**
    * Gets the <code>DPM</code> of the PDFDPart
    *
    * @return The PDFDocumentPartMetadata containing the <code>DPM</code>.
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
    *             An invalid parameter was encountered.
    */
   public PDFDocumentPartMetadata getDPM()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
		  PDFInvalidParameterException
   {
     // DPM is optional, and the stored object is wrapped as PDFDocumentPartMetadata on each read.
     return PDFDocumentPartMetadata.getInstance(getDictionaryCosObjectValue(ASName.k_DPM));
   }

   /**
    * Sets the <code>DPM</code> of the PDFDPart.
    *
    * @param dpm the PDFDocumentPartMetadata containing the <code>DPM</code>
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
    *             An invalid parameter was encountered.
    */
   public void setDPM(PDFDocumentPartMetadata dpm)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException,
          PDFInvalidParameterException
   {
     setDictionaryValue(ASName.k_DPM, dpm);
   }

   /**
    * Gets the <code>AF</code> of the PDFDPart
    *
    * @return The PDFFileSpecificationList containing the <code>AF</code>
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
   public PDFFileSpecificationList getAssociatedFiles()
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     // AF is wrapped as a PDFFileSpecificationList on each read.
     return PDFFileSpecificationList.getInstance(getDictionaryCosObjectValue(ASName.k_AF));
   }

   /**
    * Sets the <code>AF</code> of the PDFDPart
    *
    * @param files the PDFFileSpecificationList containing the <code>AF</code>
    *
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
   public void setAssociatedFiles(PDFFileSpecificationList files)
   throws PDFInvalidDocumentException,
          PDFIOException,
          PDFSecurityException
   {
     setDictionaryValue(ASName.k_AF, files);
   }
}
