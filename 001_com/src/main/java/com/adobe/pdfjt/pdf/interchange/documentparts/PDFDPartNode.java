package com.adobe.pdfjt.pdf.interchange.documentparts;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * The PDFDPartNode class represents a DPartNode. 
 */
public abstract class PDFDPartNode extends PDFCosDictionary
{
  /**
   * Protected constructor used by newInstance and getInstance.
   *
   * @param cosObject   the CosObject that becomes the basis for the
   *                    PDFDPartNode.
   *
   * @exception PDFInvalidDocumentException
   *
   *            The document is not a valid PDF document.
   */
  protected PDFDPartNode(CosObject cosObject)
  throws PDFInvalidDocumentException
  {
    // Shared base of PDFDPartRoot and PDFDPart, so the Parent of a DPart can be typed as either.
    super(cosObject);
  }
}
