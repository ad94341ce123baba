/*
 * Presents a COS array as a typed list whose items are PDFCosNumeric wrappers, one per array
 * element. getInstance wraps an existing array. The two newInstance overloads each build a new
 * array in the given document, either empty or filled from a list.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosNumeric;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.List;

public class PDFVertices extends PDFCosArrayList<PDFCosNumeric> {
   private PDFVertices(CosObject object) throws PDFInvalidDocumentException {
      super(object);
   }

   /**
    * Returns null when checkNullCosObject reports null; otherwise it reuses the cached wrapper for
    * this object or creates one.
    */
   public static PDFVertices getInstance(CosObject object) throws PDFInvalidDocumentException {
      if (PDFCosObject.checkNullCosObject(object) == null) {
         return null;
      } else {
         PDFVertices cachedInstance = PDFCosObject.getCachedInstance(object, PDFVertices.class);
         if (cachedInstance == null) {
            cachedInstance = new PDFVertices(object);
         }

         return cachedInstance;
      }
   }

   /**
    * Hook through which the list turns each stored array element into a PDFCosNumeric.
    */
   @Override
   protected PDFCosNumeric itemInstantiator(CosObject object) throws PDFInvalidDocumentException {
      return PDFCosNumeric.getInstance(object);
   }

   public static PDFVertices newInstance(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosArray array = PDFCosObject.newCosArray(document);
      return new PDFVertices(array);
   }

   /**
    * A non-empty list is copied into a new array through makeCosArray. An empty list falls back to
    * the plain factory, so both paths yield a new array owned by the document.
    */
   public static PDFVertices newInstance(PDFDocument document, List list) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (!list.isEmpty()) {
         CosArray array = PDFCosObject.makeCosArray(document, list);
         return new PDFVertices(array);
      } else {
         return newInstance(document);
      }
   }
}
