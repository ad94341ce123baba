package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Typed list over a cos array whose elements are handed out as PDFViewPort wrappers.
 */
public class PDFViewPortList extends PDFCosArrayList<PDFViewPort>
{
  /**
   * 
   * constructor for a list of view ports
   * @param owner
   * @throws PDFInvalidDocumentException
   */
  private PDFViewPortList( CosObject owner ) throws PDFInvalidDocumentException
  {
    super( owner );
  }
  
  /**
   * 
   * @param owner cos array containing an array of dictionary objects each of which should be a viewport subtype of dictionary.
   * @return
   * @throws PDFInvalidDocumentException
   */
  public static PDFViewPortList getInstance(CosObject owner) throws PDFInvalidDocumentException
  {
    // A null owner gives null, not an empty list.
    if (checkNullCosObject(owner) == null)
    {
      return null;
    }
    // Try and see if a view port list for this CosObject has already
    // been created; if it has then we will not create a new one.
    PDFViewPortList item = getCachedInstance(owner, PDFViewPortList.class);
    if (item == null)
    {
      // Need to create.
      item = new PDFViewPortList(owner);
    }
    
    return item;
  }
 
  /**
   * Creates a new instance of a PDFViewPortList. The new list will be empty.
   * @param doc the document to which the array should be added to
   * @return the new view port list
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFViewPortList newInstance( PDFDocument doc )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The new array is made through doc and starts with no entries.
    CosArray owner = PDFCosObject.newCosArray(doc);
    PDFViewPortList item = new PDFViewPortList(owner);
    
    return item;
  }

  /* (non-Javadoc)
   * @see com.adobe.pdfjt.pdf.document.PDFCosArrayList#itemInstantiator(com.adobe.pdfjt.core.cos.CosObject)
   */
  @Override protected PDFViewPort itemInstantiator(CosObject item)
  throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException,
      PDFSecurityException
  {
    // Each element goes through PDFViewPort.getInstance. A view port that already has a cached
    // wrapper comes back as that same wrapper, and a null element comes back as null.
    return PDFViewPort.getInstance(item);
  }

}
