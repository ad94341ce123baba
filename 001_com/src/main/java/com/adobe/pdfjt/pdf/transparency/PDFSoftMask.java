/*
 * Models a transparency soft-mask dictionary, with typed getters and setters for its Type, S, TR
 * and G entries. getInstance reads the S entry to choose the concrete wrapper, so a dictionary
 * must carry a recognized S before it can be wrapped. Setters check values against the small set
 * of names each entry allows and throw PDFInvalidParameterException to refuse removing required
 * entries. TR can hold either a function or a name, so it has accessors for each form.
 */
package com.adobe.pdfjt.pdf.transparency;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionFactory;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;

public abstract class PDFSoftMask extends PDFCosDictionary {
   /**
    * Protected because the class is abstract; subclasses and the anonymous Alpha case in
    * getInstance reach it.
    */
   protected PDFSoftMask(CosObject obj) throws PDFInvalidDocumentException {
      super(obj);
   }

   /**
    * A null object returns null and a non-dictionary throws. S equal to Luminosity, compared by
    * reference with ASName.k_Luminosity, yields a PDFSoftMaskLuminosity, and S equal to Alpha a
    * soft mask with only the common entries. An absent S or any other value falls through to the
    * "Unknown type." exception.
    */
   public static PDFSoftMask getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (PDFCosObject.checkNullCosObject(object) == null) {
         return null;
      } else {
         if (!(object instanceof CosDictionary)) {
            throw new PDFInvalidDocumentException("CosDictionary expected");
         }
         ASName type = ((CosDictionary)object).getName(ASName.k_S);
         if (type != null) {
            if (type == ASName.k_Luminosity) {
               return PDFSoftMaskLuminosity.getInstance(object);
            }
            if (type == ASName.create("Alpha")) {
               // The class is abstract, so an empty anonymous subclass serves for the Alpha kind,
               // which gets only the common entries. A new wrapper is built on each call, with no
               // cache lookup.
               return new PDFSoftMask(object) {};
            }
         }

         throw new PDFInvalidDocumentException("Unknown type.");
      }
   }

   public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryNameValue(ASName.k_Type);
   }

   /**
    * Null removes Type because the entry is optional; any name other than Mask is rejected before
    * anything is written, so a failed call leaves the dictionary unchanged.
    */
   public void setType(ASName type) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (type == null) {
         this.removeValue(ASName.k_Type);
      } else {
         if (!type.equals(ASName.create("Mask"))) {
            throw new PDFInvalidParameterException("Value " + type + " is outside of bound for Type.");
         }

         this.setDictionaryNameValue(ASName.k_Type, type);
      }

   }

   public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Type);
   }

   public ASName getSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryNameValue(ASName.k_S);
   }

   /**
    * Only rewrites the S entry; the Java class of this wrapper stays as it was, so switching
    * between Alpha and Luminosity on an existing wrapper does not change which subclass methods
    * are available.
    */
   public void setSubtype(ASName subtype) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (subtype == null) {
         throw new PDFInvalidParameterException("Subtype is a required key therefore cannot be removed.");
      } else if (!subtype.equals(ASName.create("Alpha")) && !subtype.equals(ASName.create("Luminosity"))) {
         throw new PDFInvalidParameterException("Value " + subtype + " is outside of bound for Subtype.");
      } else {
         this.setDictionaryNameValue(ASName.k_S, subtype);
      }
   }

   /**
    * Throws when the name read from S is null, so callers receive either a name or an exception.
    */
   public ASName requireSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      ASName name = this.getDictionaryNameValue(ASName.k_S);
      if (name == null) {
         throw new PDFInvalidDocumentException("Unable to get Subtype.");
      } else {
         return name;
      }
   }

   public boolean hasSubtype() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_S);
   }

   /**
    * TR is read through the function factory here and as a name in getTRAsName; a caller should
    * test which form is stored before choosing between them.
    */
   public PDFFunction getTRAsDict() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return PDFFunctionFactory.getInstance(this.getDictionaryCosObjectValue(ASName.k_TR));
   }

   public void setTR(PDFFunction obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      this.setDictionaryValue(ASName.k_TR, obj);
   }

   public ASName getTRAsName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryNameValue(ASName.k_TR);
   }

   /**
    * Null removes TR; the only name accepted is Identity, and any other is rejected without
    * writing.
    */
   public void setTR(ASName name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (name == null) {
         this.removeValue(ASName.k_TR);
      } else {
         if (!name.equals(ASName.create("Identity"))) {
            throw new PDFInvalidParameterException("Value " + name + " is outside of bound for TR.");
         }

         this.setDictionaryNameValue(ASName.k_TR, name);
      }

   }

   public boolean hasTR() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_TR);
   }

   public PDFXObject getG() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return PDFXObjectFactory.getInstance(this.getDictionaryCosObjectValue(ASName.k_G));
   }

   /**
    * G is required, so null is refused rather than treated as removal, unlike the optional Type
    * and TR.
    */
   public void setG(PDFXObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (obj == null) {
         throw new PDFInvalidParameterException("G is a required key therefore cannot be removed.");
      } else {
         this.setDictionaryValue(ASName.k_G, obj);
      }
   }

   public boolean hasG() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_G);
   }
}
