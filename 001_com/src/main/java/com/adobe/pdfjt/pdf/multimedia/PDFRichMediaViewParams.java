/*
 * Wraps a PDF dictionary that pairs a rich-media instance under the Instance key with data for it
 * under the Data key, the data being either a text string or a stream. Both newInstance factories
 * create a fresh dictionary in the given document and then fill Instance and Data through the
 * setters, so a null argument fails there. getInstance instead wraps an existing object, reusing a
 * cached wrapper when one exists. The text and stream forms of Data share one key, so whichever
 * setter runs last decides what is stored.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;

public class PDFRichMediaViewParams extends PDFCosDictionary {
   /**
    * Creates the dictionary before setting Instance and then Data, so a null instance or text
    * throws PDFInvalidParameterException from a setter only after newCosDictionary has already run
    * for the document.
    */
   public static PDFRichMediaViewParams newInstance(PDFDocument pdfDocument, PDFRichMediaInstance instance, PDFText dataEString) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDocument);
      PDFRichMediaViewParams viewParams = new PDFRichMediaViewParams(cosDictionary);
      viewParams.setInstance(instance);
      viewParams.setDataAsTextString(dataEString);
      return viewParams;
   }

   /**
    * Same steps as the text factory; the two differ only in storing Data as a stream.
    */
   public static PDFRichMediaViewParams newInstance(PDFDocument pdfDocument, PDFRichMediaInstance instance, PDFStream dataB) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDocument);
      PDFRichMediaViewParams viewParams = new PDFRichMediaViewParams(cosDictionary);
      viewParams.setInstance(instance);
      viewParams.setDataAsStream(dataB);
      return viewParams;
   }

   /**
    * Returns null when checkNullCosObject yields null for the object; otherwise returns the
    * wrapper cached for that object, or a new wrapper when the cache has none.
    */
   public static PDFRichMediaViewParams getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (null == PDFCosObject.checkNullCosObject(object)) {
         return null;
      } else {
         PDFRichMediaViewParams rmViewParams = PDFCosObject.getCachedInstance(object, PDFRichMediaViewParams.class);
         return null == rmViewParams ? new PDFRichMediaViewParams(object) : rmViewParams;
      }
   }

   /**
    * Private, so wrappers are obtained only through the factories above.
    */
   private PDFRichMediaViewParams(CosObject object) throws PDFInvalidDocumentException {
      super(object);
   }

   /**
    * Delegates to PDFRichMediaInstance.getInstance, so this getter follows that method's null and
    * caching rules for the stored value.
    */
   public PDFRichMediaInstance getInstance() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return PDFRichMediaInstance.getInstance(this.getDictionaryCosObjectValue(k_Instance));
   }

   public void setInstance(PDFRichMediaInstance rmInstance) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (null == rmInstance) {
         throw new PDFInvalidParameterException("Instance is a required key therefore cannot be removed.");
      } else {
         // Null is rejected above rather than treated as removing the key.
         this.setDictionaryValue(k_Instance, rmInstance);
      }
   }

   public boolean hasInstance() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Instance);
   }

   /**
    * Reads the same Data key as getDataAsStream; which getter suits a given dictionary depends on
    * the form last written there.
    */
   public PDFText getDataAsTextString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return PDFText.getInstance(this.getDictionaryCosObjectValue(k_Data));
   }

   public void setDataAsTextString(PDFText textStringE) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (null == textStringE) {
         throw new PDFInvalidParameterException("Settings is a required key therefore cannot be removed.");
      } else {
         // Writing text here replaces any stream previously stored under Data.
         this.setDictionaryTextValue(k_Data, textStringE);
      }
   }

   public PDFStream getDataAsStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return PDFStream.getInstance(this.getDictionaryCosObjectValue(k_Data));
   }

   public void setDataAsStream(PDFStream streamB) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (null == streamB) {
         throw new PDFInvalidParameterException("Data is a required key therefore cannot be removed.");
      } else {
         // Replaces any text string previously stored under Data, since both forms use the one
         // key.
         this.setDictionaryValue(k_Data, streamB);
      }
   }

   public boolean hasData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Data);
   }

   /**
    * Public key constants used by every accessor in this class.
    */
   public static final ASName k_Instance = ASName.create("Instance");
   public static final ASName k_Data = ASName.create("Data");
}
