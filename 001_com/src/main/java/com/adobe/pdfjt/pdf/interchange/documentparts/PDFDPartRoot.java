package com.adobe.pdfjt.pdf.interchange.documentparts;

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
 * Root of the <code>DPart</code> tree.
 */
public class PDFDPartRoot extends PDFDPartNode
{
  /**
   * Protected constructor used by newInstance and getInstance.
   *
   * @param cosObject   the CosObject that becomes the basis for the
   *                    PDFDPartRoot.
   *
   * @exception PDFInvalidDocumentException
   *
   *            The document is not a valid PDF document.
   */
  protected PDFDPartRoot(CosObject cosObject)
  throws PDFInvalidDocumentException
  {
    // Protected; instances come from newInstance or getInstance.
    super(cosObject);
  }

  /**
   * Create a new instance of PDFDPartRoot.
   *
   * @param doc the PDFDocument within which this structure will be
   *            created.
   *
   * @param dPartRootObject the root DPart of the tree
   *
   * @param nodeNameList An array of node names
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
   *             The PDFDPartRoot could not be created because the
   *             dPart is missing or nodenamelist is missing.
   */
  public static PDFDPartRoot newInstance(PDFDocument doc,
                                         PDFDPart dPartRootObject,
                                         ASName[] nodeNameList)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException,
         PDFInvalidParameterException
  {
	// Both required arguments are checked before the dictionary is allocated, so a rejected call
	// creates nothing in the document.
	if (dPartRootObject == null)
	{
      String msg = "An indirect reference to the DPart dictionary is required " +
      		       "when creating newInstance of PDFDPartRoot.";
      throw new PDFInvalidParameterException(msg);
	}
	if (nodeNameList == null)
	{
      String msg = "nodeNameList is required when creating newInstance of " +
      		       "PDFDPartRoot.";
      throw new PDFInvalidParameterException(msg);
	}
	CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDFDPartRoot instance = new PDFDPartRoot(dict);
    // Type is set to DPartRoot. PDFDPart.getParent recognises the root by object identity, not by
    // this entry.
    instance.setDictionaryNameValue(ASName.k_Type, ASName.k_DPartRoot);
    // Both required entries are written straight away, so a root from this factory always has
    // DPartRootNode and NodeNameList.
    instance.setDPartRootNode(dPartRootObject);
    instance.setNodeNameList(nodeNameList);
	return instance;
  }
 /**
   * Returns an instance of the PDFDPartRoot wrapped around a CosObject. If an
   * instance of the PDFDPartRoot already exists, the cached instance is returned,
   * otherwise a new PDFDPartRoot is created.  Returns null if CosObject is
   * null.
   *
   * @param cosObject the CosObject to be wrapped by instance of the
   *        PDFDPartRoot.
   *
   * @return an instance of the PDFDPartRoot or null if CosObject is null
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
  public static PDFDPartRoot getInstance(CosObject cosObject)
  throws PDFInvalidDocumentException,
         PDFIOException,
         PDFSecurityException
  {
    // A null CosObject gives null instead of an exception.
    if (PDFCosObject.checkNullCosObject(cosObject) == null)
    {
      return null;
    }
    // When a wrapper for this CosObject is already cached it is reused. Otherwise a new one is
    // built.
    PDFDPartRoot instance = getCachedInstance(cosObject, PDFDPartRoot.class);

    if (instance == null)
    {
      instance = new PDFDPartRoot(cosObject);
    }
    return instance;
  }
  
  /**
  * Retrieves the <code>Type</code> of PDFDPartRoot
  */
   public ASName getType()
     throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
   {
     return getDictionaryNameValue(ASName.k_Type);
   }

  /**
   * Retrieves the <code>DPartRootNode</code> of PDFDPartRoot
   */
   public PDFDPart getDPartRootNode()
     throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
   {
     // DPartRootNode is read as a dictionary and wrapped as PDFDPart, the top of the part tree.
     return PDFDPart.getInstance(this.getDictionaryDictionaryValue(ASName.k_DPartRootNode));
   }

   /**
    * Sets the <code>DPartRootNode</code> of PDFDPartRoot
    *
    * @param dPartRootNode the root DPart of the tree
    *
    * @exception PDFInvalidDocumentException PDFInvalidDocumentException
    *            The PDF document is invalid.
    *
    * @exception PDFIOException
    *            An I/O error occurred while accessing the PDF document.
    *
    * @exception PDFSecurityException
    *            An error occurred when decrypting the PDF document.
    *
    * @exception PDFInvalidParameterException
    *             The dPartRootNode could not be set because 
    *             DPart is missing.
    */
    public void setDPartRootNode(PDFDPart dPartRootNode)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
		   PDFInvalidParameterException
    {
      // DPartRootNode is required, so null is rejected rather than removing the entry.
      if (dPartRootNode == null)
      {
        String msg = "PDFDPartRootNode is required entry of PDFDPartRoot.";
        throw new PDFInvalidParameterException(msg);
      }
      this.setDictionaryValue(ASName.k_DPartRootNode, dPartRootNode);
    }

    /**
    * Retrieves the <code>RecordLevel</code> of PDFDPartRoot
     *
    * @return RecordLevel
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
   public Integer getRecordLevel()
     throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
   {
     return getDictionaryIntValue(ASName.k_RecordLevel);
   }

   /**
    * Sets the <code>RecordLevel</code> of PDFDPartRoot
    *
    * @param recordLevel the record level (null to remove)
    *
    * @exception PDFInvalidDocumentException PDFInvalidDocumentException
    *            The PDF document is invalid.
    *
    * @exception PDFIOException
    *            An I/O error occurred while accessing the PDF document.
    *
    * @exception PDFSecurityException
    *            An error occurred when decrypting the PDF document.
    */
    public void setRecordLevel(Integer recordLevel)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
      // Null removes RecordLevel; any other value is unboxed and stored as a plain int.
      if (recordLevel == null)
        this.removeValue(ASName.k_RecordLevel);
      else
        this.setDictionaryIntValue(ASName.k_RecordLevel, recordLevel.intValue());
    }

  /**
   * Retrieves the <code>NodeNameList</code> of PDFDPartRoot
   */
   public ASName[] getNodeNameList()
     throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
   {
     // Reads the array and converts it to names. This call expects NodeNameList to be present,
     // which newInstance always writes.
     return this.getDictionaryArrayValue(ASName.k_NodeNameList).getArrayName();
   }

   /**
    * Sets the <code>NodeNameList</code> of PDFDPartRoot
    *
    * @param nodeNameList the array of node names
    *
    * @exception PDFInvalidDocumentException PDFInvalidDocumentException
    *            The PDF document is invalid.
    *
    * @exception PDFIOException
    *            An I/O error occurred while accessing the PDF document.
    *
    * @exception PDFSecurityException
    *            An error occurred when decrypting the PDF document.
    */
    public void setNodeNameList(ASName[] nodeNameList)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException,
		   PDFInvalidParameterException
    {
      // NodeNameList is required, so null is rejected rather than removing the entry.
      if (nodeNameList == null)
      {
        String msg = "nodeNameList is required entry of PDFDPartRoot.";
        throw new PDFInvalidParameterException(msg);
      }
      this.setDictionaryArrayValue(ASName.k_NodeNameList, 0, nodeNameList);
    }
}
