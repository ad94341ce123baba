/*
 * Wraps a PDF dictionary as a type 6 halftone and reads and writes its Width and Height entries on
 * top of the function-based halftone base class. New halftones come from newInstance, which
 * creates a fresh dictionary in the document and fills in the type, width and height. getInstance
 * wraps an existing object instead, reusing a cached wrapper when one exists.
 */
package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFHalftoneType6 extends PDFHalftoneWithFunction {
   /**
    * Private, so instances are made only through newInstance or getInstance.
    */
   private PDFHalftoneType6(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      super(obj);
   }

   /**
    * The halftone type is set before the dimensions, so the new dictionary carries type 6 from the
    * start; width and height are stored as given, with no check on sign or zero.
    */
   public static PDFHalftoneType6 newInstance(PDFDocument doc, int width, int height) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFHalftoneType6 htt = new PDFHalftoneType6(PDFCosObject.newCosDictionary(doc));
      htt.setHalftoneType(PDFHalfToneType.HALFTONE_TYPE6);
      htt.setWidth(width);
      htt.setHeight(height);
      return htt;
   }

   /**
    * A null object yields null rather than an exception; otherwise a wrapper cached for this
    * object is reused, and a new one is built only when none is found.
    */
   public static PDFHalftoneType6 getInstance(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (PDFCosObject.checkNullCosObject(obj) == null) {
         return null;
      } else {
         PDFHalftoneType6 ht = PDFCosObject.getCachedInstance(obj, PDFHalftoneType6.class);
         if (ht == null) {
            ht = new PDFHalftoneType6(obj);
         }

         return ht;
      }
   }

   public int getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(ASName.k_Width);
   }

   public void setWidth(int width) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(ASName.k_Width, width);
   }

   /**
    * Throws PDFInvalidDocumentException when Width is absent or holds a non-numeric object; call
    * hasWidth first to test for the entry without an exception.
    */
   public int requireWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosObject cosObj = this.getDictionaryCosObjectValue(ASName.k_Width);
      if (cosObj instanceof CosNumeric) {
         return ((CosNumeric)cosObj).intValue();
      } else {
         throw new PDFInvalidDocumentException("Unable to get Width.");
      }
   }

   public boolean hasWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Width);
   }

   public int getHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(ASName.k_Height);
   }

   public void setHeight(int height) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(ASName.k_Height, height);
   }

   /**
    * Same rule as requireWidth, applied to Height.
    */
   public int requireHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosObject cosObj = this.getDictionaryCosObjectValue(ASName.k_Height);
      if (cosObj instanceof CosNumeric) {
         return ((CosNumeric)cosObj).intValue();
      } else {
         throw new PDFInvalidDocumentException("Unable to get Height.");
      }
   }

   public boolean hasHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Height);
   }
}
