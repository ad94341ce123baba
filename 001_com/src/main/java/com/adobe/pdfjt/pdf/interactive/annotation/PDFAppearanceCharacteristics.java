package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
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
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;

public class PDFAppearanceCharacteristics extends PDFCosDictionary 
{
   /**
    * These keys are shared by every has/get/set trio below. Each trio must use the same key, or
    * has and get will disagree.
    */
   private static final ASName rotationKey = ASName.create("R");
   private static final ASName borderColorKey = ASName.create("BC");
   private static final ASName backgroundColorKey = ASName.create("BG");
   private static final ASName normalCaptionKey = ASName.create("CA");
   private static final ASName rolloverCaptionKey = ASName.create("RC");
   private static final ASName alternateCaptionKey = ASName.create("AC");
   private static final ASName normalIconKey= ASName.create("I");
   private static final ASName rolloverIconKey = ASName.create("RI");
   private static final ASName alternateIconKey = ASName.create("IX");
   private static final ASName iconFitKey = ASName.create("IF");
   private static final ASName captionPositionKey = ASName.create("TP");
   
   /**
    * Values of the "/CA" caption key in the appearance characteristics dictionary
    * for check boxes and radio buttons.
    */
   public static final class NormalCaptionForCheckAndRadio {
      private final String value;

      /**
       * The private constructor limits the type to the six constants below.
       */
      private NormalCaptionForCheckAndRadio(String value) {
         this.value = value;
      }
      public String getValue() {
         return value;
      }
      
      /**
       * Each constant holds the raw one-character /CA string. getInstance compares against these
       * exact strings, so changing one changes which stored captions are recognised.
       */
      public static final NormalCaptionForCheckAndRadio StyleCheck = new NormalCaptionForCheckAndRadio("\u0034");//"4";
      public static final NormalCaptionForCheckAndRadio StyleCross = new NormalCaptionForCheckAndRadio("\u0038");//"8";
      public static final NormalCaptionForCheckAndRadio StyleDiamond = new NormalCaptionForCheckAndRadio("u");
      public static final NormalCaptionForCheckAndRadio StyleCircle = new NormalCaptionForCheckAndRadio("l");
      public static final NormalCaptionForCheckAndRadio StyleStar = new NormalCaptionForCheckAndRadio("H");
      public static final NormalCaptionForCheckAndRadio StyleSquare = new NormalCaptionForCheckAndRadio("n");

      /**
       * Matching is by exact string equality and returns one of the shared constants, so callers
       * may compare results with ==. A null value throws NullPointerException, and any other
       * string is rejected as a document error.
       */
      public static NormalCaptionForCheckAndRadio getInstance(String value) 
      throws PDFInvalidDocumentException
      {
         if (value.equals(NormalCaptionForCheckAndRadio.StyleCheck.getValue()))
            return NormalCaptionForCheckAndRadio.StyleCheck;
         else if (value.equals(NormalCaptionForCheckAndRadio.StyleCross.getValue()))
            return NormalCaptionForCheckAndRadio.StyleCross;
         else if (value.equals(NormalCaptionForCheckAndRadio.StyleDiamond.getValue()))
            return NormalCaptionForCheckAndRadio.StyleDiamond;
         else if (value.equals(NormalCaptionForCheckAndRadio.StyleCircle.getValue()))
            return NormalCaptionForCheckAndRadio.StyleCircle;
         else if (value.equals(NormalCaptionForCheckAndRadio.StyleStar.getValue()))
            return NormalCaptionForCheckAndRadio.StyleStar;
         else if (value.equals(NormalCaptionForCheckAndRadio.StyleSquare.getValue()))
            return NormalCaptionForCheckAndRadio.StyleSquare;
         
         throw new PDFInvalidDocumentException("Unknow /CA value for check box or radio button.");
      }
   }

   /**
    * Positional relation between icon and caption
    */
   public enum CaptionPosition
   {
      /**
       * The numbers are the values stored under TP. They are fixed by the constructor argument,
       * not by declaration order.
       */
      kNoIcon_CaptionOnly(0, "No icon; caption only"),
      kNoCaption_IconOnly(1, "No caption; icon only"),
      kCaptionBelowIcon(2, "Caption below the icon"),
      kCaptionAboveIcon(3, "Caption above the icon"),
      kCaptionRightOfIcon(4, "Caption to the right of icon"),
      kCaptionLeftOfIcon(5, "Caption to the left of icon"),
      kCaptionOverlaidOnIcon(6, "Caption overlaid directly on the icon");
      
      private final int position;
      private final String description;

      private CaptionPosition(int val, String desc)
      {
         position = val;
         description = desc;
      }

      /**
       * The cases must mirror the numbers given to the constants. Adding a constant without a case
       * makes its stored value unreadable. Any value outside 0 to 6 throws.
       */
      private static CaptionPosition fromValue(int value) 
      throws PDFInvalidParameterException
      {
         switch(value)
         {
         case 0:
            return kNoIcon_CaptionOnly;
         case 1:
            return kNoCaption_IconOnly;
         case 2:
            return kCaptionBelowIcon;
         case 3:
            return kCaptionAboveIcon;
         case 4:
            return kCaptionRightOfIcon;
         case 5:
            return kCaptionLeftOfIcon;
         case 6:
            return kCaptionOverlaidOnIcon;
         default:
            throw new PDFInvalidParameterException("unrecognized caption position value");
         }
      }
      
      public int getValue() 
      {
         return position;
      }
      
      @Override
      public String toString()
      {
         // This returns the human-readable description, not the constant name, so its output
         // cannot be passed back to valueOf.
         return description;
      }
   }
   
   /**
    * Creates a PDFAppearanceCharacteristics object from a CosObject.
    * 
    * @param cosObject the CosObject representing the PDFAppearanceCharacteristics
    * @throws PDFInvalidDocumentException
    */
   private PDFAppearanceCharacteristics(CosObject cosObject)
      throws PDFInvalidDocumentException
   {
      super(cosObject);
   }
   
   /**
    * Creates a PDFAppearanceCharacteristics object from a CosObject.
    * If the CosObject was previously wrapped with an PDFAppearanceCharacteristics object,
    * then the cached PDFAppearanceCharacteristics object will be returned.  Otherwise,
    * a new PDFAppearanceCharacteristics object is created.
    * 
    * @param cosObj the CosObject representing the PDFAppearanceCharacteristics
    * @return a PDFAppearanceCharacteristics object, or null for a null CosObject
    * @throws PDFInvalidDocumentException
    */
   public static PDFAppearanceCharacteristics getInstance(CosObject cosObj)
      throws PDFInvalidDocumentException
   {
      // Returns null when checkNullCosObject yields null for the given object.
      if ( null == PDFCosObject.checkNullCosObject( cosObj ) )
         return null;

      PDFAppearanceCharacteristics inst = 
            PDFCosObject.getCachedInstance(cosObj, PDFAppearanceCharacteristics.class);
      if (inst == null)
         inst = new PDFAppearanceCharacteristics(cosObj );
      return inst;
   }   
   
   
   /**
    * Factory method to create a new PDFAppearanceCharacteristics object.
    * This object can then be added to an existing PDFDocument.
    * 
    * @return a new PDFAppearanceCharacteristics object
    */
   public static PDFAppearanceCharacteristics newInstance(PDFDocument doc)
         throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Unlike PDFAppearance.newInstance, this uses newCosDictionary rather than a direct
      // dictionary.
      CosDictionary cosDict = PDFCosObject.newCosDictionary(doc);
      return new PDFAppearanceCharacteristics(cosDict);
   }
   
   /**
    * Checks if the dictionary contains "R" key.
    * 
    * @return True if it contains "R" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getRotation()
    * @see #setRotation(PDFRotation)
    */
   public boolean hasRotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(rotationKey);
   }
   
   /**
    * Get Rotation. 
    * Returns ROTATE_0 if Dictionary has no key "R". 
    * 
    * @return a PDFRotation object
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #setRotation(PDFRotation)
    * @see #hasRotation()
    */
   public PDFRotation getRotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // An absent R key reads as ROTATE_0, so callers never get null. Use hasRotation to tell an
      // explicit 0 from a missing key.
      if( !hasRotation() )
         return PDFRotation.ROTATE_0;
      
      PDFRotation rotation;
      try {
         // An unsupported stored rotation comes back as PDFInvalidDocumentException, because the
         // bad value came from the document.
         rotation = PDFRotation.getInstance(getDictionaryIntValue(rotationKey));
      } catch (PDFInvalidParameterException e) {
         throw new PDFInvalidDocumentException("Unable to retrieve rotation value from dictionary.", e);
      }
      
      return rotation;
   }
   
   /**
    * Set Rotation
    * 
    * @param rotation the annotation rotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasRotation()
    * @see #getRotation()
    */
   public void setRotation(PDFRotation rotation) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // rotation must be non-null; its getValue() result is what gets stored.
      setDictionaryIntValue(rotationKey, rotation.getValue());
   }
   
   /**
    * Check if the dictionary contains "BC" key
    * 
    * @return True if it contains "BC" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getBorderColor()
    * @see #setBorderColor(double[])
    */
   public boolean hasBorderColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(borderColorKey);
   }   
   
   /**
    * Get the value for "BC" (Border Color) from the dictionary - Array of numbers defining a color
    * 
    * @return array of double that defines the border color
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasBorderColor()
    * @see #setBorderColor(double[])
    */
   public double[] getBorderColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // An absent key gives null, never an empty array, so null and "no colour entry" mean the
      // same thing here.
      if ( !hasBorderColor() )
         return null;
      
      return getDictionaryArrayValue(borderColorKey).getArrayDouble();
   }
   
   /**
    * Set the value for "BC" (Border Color) in the dictionary - Array of numbers defining a color.
    * A null value removes the key.
    * 
    * @param value the double array that defines the border color
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasBorderColor()
    * @see #getBorderColor()
    */
   public void setBorderColor(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      if( value != null )
      {
         // A new array is built on every call, so the stored array never shares state with the
         // caller's Java array. For example, {1.0, 0.0, 0.0} becomes a three-element array in that
         // order. An empty Java array writes an empty BC entry rather than removing the key.
         CosArray arrayObj = PDFCosObject.newCosArray(getPDFDocument());
         for (int i = 0; i < value.length; i++)
         {
            arrayObj.addDouble(value[i]);
         }
         
         setDictionaryArrayValue(borderColorKey, arrayObj);
      }
      else
         removeValue(borderColorKey);
   }
   
   /**
    * Check if the dictionary contains "BG" key
    * 
    * @return True if it contains "BG" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getBackgroundColor()
    * @see #setBackgroundColor(double[])
    */
   public boolean hasBackgroundColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(backgroundColorKey);
   }
   
   /**
    * Get the value for "BG" (Background Color) from the dictionary - Array of numbers defining a color
    * 
    * @return array of double that defines the background color
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasBackgroundColor()
    * @see #setBackgroundColor(double[])
    */
   public double[] getBackgroundColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // An absent BG key gives null rather than an empty array.
      if( !hasBackgroundColor() )
         return null;
      
      return getDictionaryArrayValue(backgroundColorKey).getArrayDouble();
   }
   
   /**
    * Set the value for "BG" (Background Color) in the dictionary - Array of numbers defining a color.
    * A null value removes the key.
    * 
    * @param value the double array that defines the background color
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasBackgroundColor()
    * @see #getBackgroundColor()
    */
   public void setBackgroundColor(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      if( value != null )
      {
         // This has the same rules as setBorderColor: a fresh array per call, values in order, and
         // null removes the key.
         CosArray arrayObj = PDFCosObject.newCosArray(getPDFDocument());
         for (int i = 0; i < value.length; i++)
         {
            arrayObj.addDouble(value[i]);
         }
         
         setDictionaryArrayValue(backgroundColorKey, arrayObj);
      }
      else
         removeValue(backgroundColorKey);
   } 
   
   /**
    * Check if the dictionary contains "CA" key
    * 
    * @return True if it contains "CA" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getNormalCaption()
    * @see #setNormalCaption(String)
    */
   public boolean hasNormalCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(normalCaptionKey);
   }
   
   /**
    * Get Normal Caption - The text used to display when the annotation has the normal state. 
    * 
    * @return string of the normal caption of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasNormalCaption()
    * @see #setNormalCaption(String)
    */
   public String getNormalCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // An absent CA key gives null.
      if( !hasNormalCaption() )
         return null;
      
      return getDictionaryTextStringValue(normalCaptionKey);
   }   
   
   /**
    * Set Normal Caption - The text used to display when the annotation has the normal state. 
    * 
    * @param value the normal caption string of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasNormalCaption()
    * @see #getNormalCaption()
    */
   public void setNormalCaption(String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // Only the normal caption is written. Rollover and alternate captions stay as they are.
      setDictionaryStringValue(normalCaptionKey, value);
   }
   
   /**
    * Check if the dictionary contains "RC" key
    * 
    * @return True if it contains "RC" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getRolloverCaption()
    * @see #setRolloverCaption(String)
    */
   public boolean hasRolloverCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(rolloverCaptionKey);
   }
   
   /**
    * Get Rollover Caption - The text used to display when the mouse is within the annotation's active area. 
    * 
    * @return string of the rollover caption of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasRolloverCaption()
    * @see #setRolloverCaption(String)
    */
   public String getRolloverCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if( !hasRolloverCaption() )
         return null;
      
      return getDictionaryTextStringValue(rolloverCaptionKey);
   }   
   /**
    * Set Rollover Caption - The text used to display when the mouse is within the annotation's active area. 
    * 
    * @param value the rollover caption of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasRolloverCaption()
    * @see #getRolloverCaption()
    */
   public void setRolloverCaption(String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      setDictionaryStringValue(rolloverCaptionKey, value);
   }
   
   /**
    * Check if the dictionary contains "AC" key
    * 
    * @return True if it contains "AC" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getAlternateCaption()
    * @see #setAlternateCaption(String)
    */
   public boolean hasAlternateCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(alternateCaptionKey);
   }
   
   /**
    * Get Alternate Caption - The text used to display when the annotation is activated. 
    * 
    * @return string of the alternate caption of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasAlternateCaption()
    * @see #setAlternateCaption(String)
    */
   public String getAlternateCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if( !hasAlternateCaption() )
         return null;
      
      return getDictionaryTextStringValue(alternateCaptionKey);
   }   
   /**
    * Set Alternate Caption - The text used to display when the annotation is activated. 
    * @param value the alternate caption of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasAlternateCaption()
    * @see #getAlternateCaption()
    */
   public void setAlternateCaption(String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      setDictionaryStringValue(alternateCaptionKey, value);
   }
   
   /**
    * Check if the dictionary contains "I" key
    * 
    * @return True if it contains "I" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getNormalIcon()
    * @see #setNormalIcon(PDFXObject)
    */
   public boolean hasNormalIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(normalIconKey);
   }
   
   /**
    * Get Normal Icon - A form XObject defining the annotation's normal icon. 
    * 
    * @return a PDFXObjectForm of the normal icon of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasNormalIcon()
    * @see #setNormalIcon(PDFXObject)
    */
   public PDFXObjectForm getNormalIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if( !hasNormalIcon() )
         return null;
      
      // The normal icon is always wrapped as a form. The rollover and alternate icons go through
      // PDFXObjectFactory and come back as the more general PDFXObject.
      return PDFXObjectForm.getInstance(
            getCosDictionary().getCosStream(normalIconKey));
   }   
   /**
    * Set Normal Icon - A form XObject defining the annotation's normal icon. 
    * @param xobj the normal icon of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasNormalIcon()
    * @see #getNormalIcon()
    */
   public void setNormalIcon(PDFXObject xobj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // Any XObject's COS object is stored as-is. A null argument removes the key instead of
      // storing null.
      if( xobj != null )
         getCosDictionary().put(normalIconKey, xobj.getCosObject());
      else
         removeValue(normalIconKey);
   }

   /**
    * Check if the dictionary contains "RI" key
    * 
    * @return True if it contains "RI" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getRolloverIcon()
    * @see #setRolloverIcon(PDFXObject)
    */
   public boolean hasRolloverIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(rolloverIconKey);
   }
   
   /**
    * Get Rollover Icon - A form XObject defining the annotation's Rollover icon. 
    * 
    * @return a PDFXObject of the Rollover icon of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasRolloverIcon()
    * @see #setRolloverIcon(PDFXObject)
    */
   public PDFXObject getRolloverIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if( !hasRolloverIcon() )
         return null;
      
      // The factory decides the concrete XObject type, so the result is not guaranteed to be a
      // PDFXObjectForm.
      return PDFXObjectFactory.getInstance(
            getCosDictionary().getCosStream(rolloverIconKey));
   }   
   /**
    * Set Rollover Icon - A form XObject defining the annotation's Rollover icon. 
    * @param xobj the rollover icon of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasRolloverIcon()
    * @see #getRolloverIcon()
    */
   public void setRolloverIcon(PDFXObject xobj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      if( xobj != null )
         getCosDictionary().put(rolloverIconKey, xobj.getCosObject());
      else
         removeValue(rolloverIconKey);
   }

   /**
    * Check if the dictionary contains "IX" key
    * 
    * @return True if it contains "IX" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getAlternateIcon()
    * @see #setAlternateIcon(PDFXObject)
    */
   public boolean hasAlternateIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(alternateIconKey);
   }
   
   /**
    * Get Alternate Icon - A form XObject defining the annotation's alternate icon. 
    * 
    * @return a PDFXObject of alternate icon of the annotation
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasAlternateIcon()
    * @see #setAlternateIcon(PDFXObject)
    */
   public PDFXObject getAlternateIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      if( !hasAlternateIcon() )
         return null;
      
      return PDFXObjectFactory.getInstance(
            getCosDictionary().getCosStream(alternateIconKey));
   }   
   /**
    * Set Alternate Icon - A form XObject defining the annotation's alternate icon. 
    * @param xobj the alternate icon of the annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasAlternateIcon()
    * @see #getAlternateIcon()
    */
   public void setAlternateIcon(PDFXObject xobj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      if( xobj != null )
         getCosDictionary().put(alternateIconKey, xobj.getCosObject());
      else
         removeValue(alternateIconKey);
   }
   
   /**
    * Check if the dictionary contains "IF" key
    * 
    * @return True if it contains "IF" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getIconFit()
    * @see #setIconFit(PDFIconFit)
    */
   public boolean hasIconFit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      return dictionaryContains(iconFitKey);
   }
   
   /**
    * Get Icon Fit
    * 
    * @return a PDFIconFit object
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasIconFit()
    * @see #setIconFit(PDFIconFit)
    */
   public PDFIconFit getIconFit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Unlike the other getters, this one does not check hasIconFit first. The absent case is
      // left to PDFIconFit.getInstance.
      return PDFIconFit.getInstance(getDictionaryCosObjectValue(ASName.k_IF));
   }   
   /**
    * Set Icon Fit Dictionary for the AppearanceCharacteristics
    * @param iconFit the iconFit in the Annotation
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasIconFit()
    * @see #getIconFit()
    */
   public void setIconFit(PDFIconFit iconFit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
   {
      // The IF entry is written through setDictionaryValue with the PDFIconFit wrapper itself.
      setDictionaryValue(iconFitKey, iconFit);
   }
   
   /**
    * Check if the dictionary contains "TP" key
    * 
    * @return True if it contains "TP" key, False otherwise
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #getCaptionPosition()
    * @see #setCaptionPosition(int)
    */
   public boolean hasCaptionPosition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(captionPositionKey);
   }
   
   /**
    * Get the position of the caption relative to the Icon of the annotation.
    * 
    * @return a PDFAppearanceCharacteristics.CaptionPosition object
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidDocumentException 
    * @see #hasCaptionPosition()
    * @see #setCaptionPosition(int)
    */
   public CaptionPosition getCaptionPosition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // An absent TP key reads as kNoIcon_CaptionOnly (value 0), so the result is never null.
      if ( !hasCaptionPosition() )
         return CaptionPosition.kNoIcon_CaptionOnly;
      
      int captionPosition = getDictionaryIntValue(captionPositionKey);
      try 
      {
         // A stored number outside 0 to 6 is treated as a document error.
         return CaptionPosition.fromValue(captionPosition);
      } 
      catch (PDFInvalidParameterException e) 
      {
         throw new PDFInvalidDocumentException("Invalid Caption Position in document.", e);
      }
   }
   /**
    * Set the caption position
    * 
    * @param pos the caption position (0,1,2,3,4,5,6)
    * @throws PDFInvalidDocumentException
    * @throws PDFSecurityException
    * @throws PDFIOException
    * @see #hasCaptionPosition()
    * @see #getCaptionPosition()
    */
   public void setCaptionPosition(int pos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      try 
      {
         // fromValue is called only to validate the value, before anything is written.
         // Out-of-range input such as 7 throws and leaves TP unchanged. This order must be kept so
         // that an invalid number never reaches the dictionary.
         CaptionPosition.fromValue(pos);
         setDictionaryIntValue(captionPositionKey, pos);
      } 
      catch (PDFInvalidParameterException e) 
      {
         // A bad caller argument is reported as PDFInvalidDocumentException, the same type that
         // getCaptionPosition uses for a bad stored value.
         throw new PDFInvalidDocumentException("Invalid Caption Position in document.", e);
      }
      
   }
}
