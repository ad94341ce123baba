/*
 * Gives typed read and write access to a measurement dictionary whose entries sit under the keys
 * R, X, Y, D, A, T, S, O and CYX. Every property follows the same pattern: a getter reads the key
 * through an inherited dictionary helper, a setter writes it, and a has-method tests whether it is
 * present. Callers should use the has-method first when an entry may be absent. The constructor is
 * private, so instances come only from the two static factories: newInstance wraps a fresh
 * dictionary created in the given document, and getInstance wraps an existing COS object.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Declares no fields of its own, so all values live in the wrapped dictionary rather than in this
 * object.
 */
public class PDFMeasureRL extends PDFMeasure {
   /**
    * Private so that callers must go through newInstance or getInstance, which decide whether a
    * new dictionary or an existing object is wrapped.
    */
   private PDFMeasureRL(CosObject object) throws PDFInvalidDocumentException {
      super(object);
   }

   /**
    * Creates an empty dictionary owned by the document. No entries are written, not even a type,
    * so each has-method reports false until its setter runs.
    */
   public static PDFMeasureRL newInstance(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosDictionary dictionary = PDFCosObject.newCosDictionary(document);
      return new PDFMeasureRL(dictionary);
   }

   /**
    * Returns null when checkNullCosObject reports the object as null. Otherwise it reuses the
    * wrapper already cached for this object under PDFMeasureRL, or builds a new one when none is
    * cached.
    */
   public static PDFMeasureRL getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (PDFCosObject.checkNullCosObject(object) == null) {
         return null;
      } else {
         PDFMeasureRL cachedInstance = PDFCosObject.getCachedInstance(object, PDFMeasureRL.class);
         if (cachedInstance == null) {
            cachedInstance = new PDFMeasureRL(object);
         }

         return cachedInstance;
      }
   }

   /**
    * Reads the R entry as a string; pair it with hasScaleRatio when the entry may be missing.
    */
   public ASString getScaleRatio() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryStringValue(ASName.k_R);
   }

   public void setScaleRatio(ASString string) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryASStringValue(ASName.k_R, string);
   }

   /**
    * Overload that writes R from raw bytes instead of an ASString, for callers that hold the
    * encoded text.
    */
   public void setScaleRatio(byte[] bytes) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryByteArrayValue(ASName.k_R, bytes);
   }

   public boolean hasScaleRatio() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_R);
   }

   /**
    * The X, Y, D, A, T and S getters all return the stored array as a raw CosArray without
    * checking its elements, so interpreting each element is left to the caller.
    */
   public CosArray getYAxis() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_Y);
   }

   public void setYAxis(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryArrayValue(ASName.k_Y, array);
   }

   public boolean hasYAxis() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Y);
   }

   public CosArray getDistance() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_D);
   }

   public void setDistance(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryArrayValue(ASName.k_D, array);
   }

   public boolean hasDistance() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_D);
   }

   public CosArray getOrigin() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_O);
   }

   public void setOrigin(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryValue(ASName.k_O, array);
   }

   public boolean hasOrigin() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_O);
   }

   public CosArray getAngle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_T);
   }

   public void setAngle(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryArrayValue(ASName.k_T, array);
   }

   public boolean hasAngle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_T);
   }

   /**
    * Reads CYX as a single number. The other entries are arrays, apart from the string R.
    */
   public double getConvertYtoX() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(ASName.k_CYX);
   }

   public void setConvertYtoX(double value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(ASName.k_CYX, value);
   }

   public boolean hasConvertYtoX() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_CYX);
   }

   public CosArray getSlope() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_S);
   }

   public void setSlope(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryArrayValue(ASName.k_S, array);
   }

   public boolean hasSlope() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_S);
   }

   public CosArray getXAxis() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_X);
   }

   public void setXAxis(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryArrayValue(ASName.k_X, array);
   }

   public boolean hasXAxis() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_X);
   }

   public CosArray getArea() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_A);
   }

   public void setArea(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryArrayValue(ASName.k_A, array);
   }

   public boolean hasArea() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_A);
   }
}
