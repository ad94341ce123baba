/*
 * Wraps a COS dictionary as a CID font style object, and is created only through getInstance
 * because the constructor is private.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFCIDFontStyle extends PDFCosDictionary
{
   private PDFCIDFontStyle(CosObject cosObject) throws PDFInvalidDocumentException
   {
      super(cosObject);
   }
   
   /**
    * Returns null for a null COS object, otherwise the wrapper that getCachedInstance finds or,
    * failing that, a new one.
    */
   public static PDFCIDFontStyle getInstance(CosObject cosObject) throws PDFInvalidDocumentException
   {
      if (PDFCosObject.checkNullCosObject(cosObject) == null)
      {
         return null;
      }
      PDFCIDFontStyle pdf = PDFCosObject.getCachedInstance(cosObject, PDFCIDFontStyle.class);
      if (pdf == null)
      {
         pdf = new PDFCIDFontStyle(cosObject);
      }
      return pdf;
   }


}
