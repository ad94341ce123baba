package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Instances of this class represent a Highlight annotation. This object
 * is a subclass of the Markup annotation, a PDFAnnotation object
 * <p>A typical highlight annotation with <b>QuardPoints Array</b>
 * <pre>
 * {@code
 * Text highlight annotations shall highlight a portion of the text associated with the annotations Rect entry. 
 * Example:
 * 5 0 obj
 * <<
 * /Type /Annot
 * /Subtype /Highlight
 * /Rect [135.0000 653.9499 161.0500 666.1599] % lowerleft and upperright corner
 * /F 4
 * /C [1 1 0]
 * /NM (3d998641-b8cb-4dc5-838a-46bc77cf23cf)
 * /M (D:20060426111919+08'00')
 * /Popup 6 0 R
 * /CA 1
 * /Contents (test)
 * /CreationDate (D:20060324152719+08'00')
 * /QuadPoints [135.0000 666.1599 161.0500 666.1599 135.0000 653.9499 161.0500 653.9499] %upperleft upperright corner, lowerleft lowerright corner
 * /AP 7 0 R
 * >>
 * }
 * </pre>
 * <p>A typical highlight annotation and unlimited <b>QuardPoints Array</b>
 * <pre>
 * {@code
 * 5 0 obj
 * <<
 * /Type/Annot
 * /Subtype/Highlight
 * /QuadPoints [135.0000 666.1599 161.0500 666.1599 135.0000 653.9499 161.0500 653.9499    %The four QuadPoints is a 8 numbers
 *              ......                                                                    % The unlimited number is 8*n(n>0)
 *             135.0000 666.1599 161.0500 666.1599 135.0000 653.9499 161.0500 653.9499]   % 8 numbers
 * /NM (3d998641-b8cb-4dc5-838a-46bc77cf23cf)                                            %containing at least a QuadriPoints. 
 * /M (D:20060426111919+08'00')
 * /Popup 6 0 R
 * /CA 1
 * /CreationDate (D:20060324152719+08'00')
 * /AP 7 0 R
 * }
 * </pre>
 * @see PDFAnnotation
 */
public class PDFAnnotationHighlight extends PDFAnnotationTextMarkup
{
  
  /**
   * Constructs a highlight annotation object from the specified
   * CosObject.
   * @param obj The CosObject object.
   */
  private PDFAnnotationHighlight(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Wraps an existing dictionary and leaves its stored /Subtype unchanged.
    super(obj);
  
  }
  /**
   * Constructs a highlight annotation for the specified PDFDocument
   * object
   */
  private PDFAnnotationHighlight(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The superclass constructor builds the dictionary, and /Subtype is set afterwards so it is
    // marked as Highlight.
    super(doc);
    
    setSubtype(ASName.k_Highlight);
  }

  /**
   * Returns the PDFAnnotationHighlight object for the specified
   * CosObject, or null if the object is null.
   * @param obj The object whose PDFAnnotationHighlight object is returned.
   * @return the PDFAnnotationHighlight object for the specified CosObject.
   */
  public static PDFAnnotationHighlight getInstance(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null or null-type CosObject yields null rather than a wrapper.
    if (checkNullCosObject(obj) == null)
    {
      return null;
    }
    // Reuse the cached wrapper for this CosObject, so repeated lookups give the same Java object.
    PDFAnnotationHighlight a =
      getCachedInstance(obj,
                                                 PDFAnnotationHighlight.class);
    if (a == null)
    {
      // A new wrapper is built only when none is cached.
      a = new PDFAnnotationHighlight(obj);
    }
    return a;
  }
  
  /**
   * Returns a brand new PDFAnnotationHighlight object for the specified PDFDocument.
   * @param doc The PDFDocument for which the PDFAnnotationHighlight object was created
   * @return the PDFAnnotationHighlight object for the specified PDFDocument.
   */
  public static PDFAnnotationHighlight newInstance(PDFDocument doc)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Each call builds a new Highlight annotation and does no cache lookup, unlike getInstance.
    return new PDFAnnotationHighlight(doc);
  }
  
}
