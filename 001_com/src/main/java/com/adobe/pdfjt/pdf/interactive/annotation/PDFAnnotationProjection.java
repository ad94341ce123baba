/*
 * Wraps a PDF dictionary as a projection annotation, a markup annotation that adds no keys of its
 * own in this class. newInstance creates a fresh instance carrying the Projection subtype, and one
 * overload also sets its Rect. getInstance returns a cached wrapper for an existing dictionary or
 * builds one. A transform moves the Rect first and then the appearance streams.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

public class PDFAnnotationProjection 
extends PDFAnnotationMarkup
{

   private PDFAnnotationProjection(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      super(cosObj);
   }

   public static PDFAnnotationProjection getInstance(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When checkNullCosObject returns null for cosObj, null is returned instead of a wrapper.
      if (PDFCosObject.checkNullCosObject(cosObj) == null) return null;

      // A wrapper already cached under this class is reused; a new one is built only when none is
      // found.
      PDFAnnotationProjection annot =
         PDFCosObject.getCachedInstance(cosObj, 
                                       PDFAnnotationProjection.class);
      if (annot == null) {
         annot = new PDFAnnotationProjection(cosObj);
      }
      return annot;
   }

   public static PDFAnnotationProjection newInstance(PDFDocument doc, PDFRectangle rect)
   throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException 
   {
       PDFAnnotationProjection projAnnot;
       // The one-argument factory runs first, so the Projection subtype is already written when
       // the Rect is stored.
       projAnnot = newInstance(doc);
       projAnnot.setRect(rect);
       return projAnnot;

   }

   /**
    *  Constructs a new PDFAnnotationProjection in the given PDFDocument.
    *
    *  @param  doc
    *          The PDFDocument that the object belongs to
    *  @throws PDFIOException
    *          an I/O exception occurred accessing the PDF document
    *  @throws PDFInvalidDocumentException
    *          the PDF document is invalid
    *  @throws PDFSecurityException
    *          there is a problem with document security
    */
   private PDFAnnotationProjection(PDFDocument doc)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      super(doc);
      setSubtype(ASName.k_Projection);
   }

   public static PDFAnnotationProjection newInstance(PDFDocument doc)
   throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
   {
      return new PDFAnnotationProjection(doc);
   }

   @Override
   public void transform(ASMatrix m, double liftHeight)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
   {
      // Rect is moved before the appearances, and liftHeight goes only to the appearance step.
      transformRect(m);
      transformAppearances(m, liftHeight);
   }

}
