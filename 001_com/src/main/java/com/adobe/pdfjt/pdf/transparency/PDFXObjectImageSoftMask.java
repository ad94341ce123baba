/*
 * Wraps an image XObject stream used as a soft mask, fixing the entries such a mask needs and
 * exposing accessors for size, bit depth, interpolation, decode and matte values. newInstance
 * builds a fresh stream and writes a gray colour space, the Image subtype, an ImageMask of false
 * and a Flate filter; the sized overload then adds bit depth, width and height. getInstance wraps
 * an existing stream, reusing a cached wrapper if there is one. Several accessors override the
 * image base class but read and write the Width, Height and BitsPerComponent keys directly on this
 * dictionary.
 */
package com.adobe.pdfjt.pdf.transparency;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;

public class PDFXObjectImageSoftMask extends PDFXObjectImage {
   /**
    * Private, so instances come only from newInstance or getInstance.
    */
   private PDFXObjectImageSoftMask(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      super(obj);
   }

   public static PDFXObjectImageSoftMask newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      // Each fixed entry is written right after the stream is created, so every mask made here
      // starts as an Image with DeviceGray colour and ImageMask false; the Flate filter is added
      // last, after the dictionary entries.
      PDFXObjectImageSoftMask mask = new PDFXObjectImageSoftMask(PDFCosObject.newCosStream(doc));
      mask.setColorSpace();
      mask.setSubtype();
      mask.setImageMask();
      mask.addFlateFilter();
      return mask;
   }

   /**
    * Builds on the plain newInstance, then stores the three numbers as given, without range
    * checks; for example bits 8, width 100 and height 50 give a 100 by 50 mask at 8 bits per
    * component.
    */
   public static PDFXObjectImageSoftMask newInstance(PDFDocument doc, int bitspercomponent, int width, int height) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFXObjectImageSoftMask mask = newInstance(doc);
      mask.setBitsPerComponent(bitspercomponent);
      mask.setWidth(width);
      mask.setHeight(height);
      return mask;
   }

   /**
    * Null input returns null; otherwise a cached wrapper for this stream is reused, and a new one
    * is made only when none is found. The stream's entries are not checked here.
    */
   public static PDFXObjectImageSoftMask getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (PDFCosObject.checkNullCosObject(cosObj) == null) {
         return null;
      } else {
         PDFXObjectImageSoftMask instance = PDFCosObject.getCachedInstance(cosObj, PDFXObjectImageSoftMask.class);
         if (instance == null) {
            instance = new PDFXObjectImageSoftMask(cosObj);
         }

         return instance;
      }
   }

   public boolean getImageMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryBooleanValue(ASName.k_ImageMask);
   }

   /**
    * Always writes false; callers cannot set true through this class.
    */
   protected void setImageMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryBooleanValue(ASName.k_ImageMask, Boolean.valueOf(false));
   }

   public boolean hasImageMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_ImageMask);
   }

   /**
    * Always writes Image; there is no setter that takes another name.
    */
   protected void setSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryNameValue(ASName.k_Subtype, ASName.create("Image"));
   }

   public ASName requireSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      ASName name = this.getDictionaryNameValue(ASName.k_Subtype);
      if (name == null) {
         throw new PDFInvalidDocumentException("Unable to get Subtype.");
      } else {
         return name;
      }
   }

   public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Subtype);
   }

   /**
    * Overrides the base accessor to read Width straight from this dictionary.
    */
   @Override
   public int getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(ASName.k_Width);
   }

   @Override
   public void setWidth(int width) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(ASName.k_Width, width);
   }

   /**
    * Throws when Width is absent or not numeric, so callers get either a number or an exception
    * without a prior hasWidth check.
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

   public boolean getInterpolate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryBooleanValue(ASName.k_Interpolate);
   }

   /**
    * Stores the flag as a Boolean under Interpolate; hasInterpolate tells whether the entry is
    * present at all.
    */
   public void setInterpolate(boolean interpolate) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryBooleanValue(ASName.k_Interpolate, Boolean.valueOf(interpolate));
   }

   public boolean hasInterpolate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Interpolate);
   }

   @Override
   public int getHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(ASName.k_Height);
   }

   @Override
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

   /**
    * Decode has a setter and a presence test here but no getter in this class.
    */
   public void setDecode(CosArray decode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryValue(ASName.k_Decode, decode);
   }

   public boolean hasDecode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Decode);
   }

   @Override
   public int getBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(ASName.k_BitsPerComponent);
   }

   @Override
   public void setBitsPerComponent(int pbc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(ASName.k_BitsPerComponent, pbc);
   }

   /**
    * Throws when BitsPerComponent is absent or not numeric; getBitsPerComponent reads the same key
    * without this check.
    */
   public int requireBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosObject cosObj = this.getDictionaryCosObjectValue(ASName.k_BitsPerComponent);
      if (cosObj instanceof CosNumeric) {
         return ((CosNumeric)cosObj).intValue();
      } else {
         throw new PDFInvalidDocumentException("Unable to get BitsPerComponent.");
      }
   }

   public boolean hasBitsPerComponent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_BitsPerComponent);
   }

   /**
    * Matte is kept as a raw CosArray, with no check of its length or element types on read or
    * write.
    */
   public CosArray getMatte() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryArrayValue(ASName.k_Matte);
   }

   public void setMatte(CosArray array) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryValue(ASName.k_Matte, array);
   }

   public boolean hasMatte() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Matte);
   }

   /**
    * Takes no argument and always writes DeviceGray, the only colour space this class sets.
    */
   public void setColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryNameValue(ASName.k_ColorSpace, ASName.k_DeviceGray);
   }

   /**
    * Throws when no name can be read from ColorSpace, so a mask wrapped from a stream lacking it
    * fails here rather than returning null.
    */
   public ASName requireColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      ASName name = this.getDictionaryNameValue(ASName.k_ColorSpace);
      if (name == null) {
         throw new PDFInvalidDocumentException("Unable to get ColorSpace.");
      } else {
         return name;
      }
   }

   public boolean hasColorSpace() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_ColorSpace);
   }
}
