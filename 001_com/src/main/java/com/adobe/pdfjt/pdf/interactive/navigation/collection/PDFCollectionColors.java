/*
 * Wraps a PDF collection colors dictionary that holds five optional color entries: Background,
 * CardBackground, CardBorder, PrimaryText and SecondaryText. Instances come from getInstance,
 * which wraps an existing COS object, or from newInstance, which builds a new dictionary in a
 * document. Each entry has a getter, a setter and a presence check. Getters and setters pass the
 * entry's key and this dictionary to the shared color-array helpers in PDFCollectionUtil, so every
 * entry is read and written the same way. Presence checks look at the dictionary directly.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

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

public class PDFCollectionColors extends PDFCosDictionary 
{
   /**
    * Private, so callers get instances only through getInstance or newInstance.
    */
   private PDFCollectionColors(CosObject cosObject) throws PDFInvalidDocumentException
   {
      super(cosObject);
   }
   
   public static PDFCollectionColors getInstance(CosObject cosObjectIn) throws PDFInvalidDocumentException
   {
      CosObject cosObject = PDFCosObject.checkNullCosObject(cosObjectIn);
      // When checkNullCosObject yields null, the method returns null instead of a wrapper, so
      // callers must handle a null result.
      if (cosObject == null) 
      {
         return null;
      }
      else
      {
         // Returns a wrapper already cached for this COS object and builds a new one only when
         // none is found.
         PDFCollectionColors pdfObject = PDFCosObject.getCachedInstance(cosObject, PDFCollectionColors.class);
         if (pdfObject == null)
         {
            pdfObject = new PDFCollectionColors(cosObject);
         }
         return pdfObject;
      }
   }
   
   /**
    * Creates a new collection colors dictionary in pdfDoc.
    *
    * @param pdfDoc
    * @return PDFCollectionColors
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public static PDFCollectionColors newInstance(final PDFDocument pdfDoc)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // No color entries are added here, so each has method returns false on the new instance
      // until the matching setter is called.
      final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDoc);
      return new PDFCollectionColors(cosDictionary);
   }  
   
   public double[] getBackground() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Delegates to PDFCollectionUtil.getColorArray with the Background key, so how the stored
      // array becomes doubles is decided there.
      return PDFCollectionUtil.getColorArray(ASName.k_Background, this);
   }
   public void setBackground(double[] dArray) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException , PDFInvalidParameterException
   {
      // Any checks on dArray, and the PDFInvalidParameterException it may raise, come from
      // PDFCollectionUtil.setColorArray.
      PDFCollectionUtil.setColorArray(dArray, ASName.k_Background, this);
   }
   public boolean hasBackground() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Tests only whether the key is present, not whether its value is a usable color array.
      return dictionaryContains(ASName.k_Background);
   }
   public double[] getCardBackground() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Reads the card background color through the same shared helper as the other getters, keyed
      // by CardBackground.
      return PDFCollectionUtil.getColorArray(ASName.k_CardBackground, this);
   }
   public void setCardBackground(double[] dArray) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException , PDFInvalidParameterException
   {
      PDFCollectionUtil.setColorArray(dArray, ASName.k_CardBackground, this);
   }
   public boolean hasCardBackground() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_CardBackground);
   }
   public double[] getCardBorder() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFCollectionUtil.getColorArray(ASName.k_CardBorder, this);
   }
   public void setCardBorder(double[] dArray) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException , PDFInvalidParameterException
   {
      // Writes the card border color through the shared setter, so the same array rules apply as
      // for Background.
      PDFCollectionUtil.setColorArray(dArray, ASName.k_CardBorder, this);
   }
   public boolean hasCardBorder() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_CardBorder);
   }
   public double[] getPrimaryText() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // The primary text color is read through the same helper, keyed by PrimaryText.
      return PDFCollectionUtil.getColorArray(ASName.k_PrimaryText, this);
   }
   public void setPrimaryText(double[] dArray) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException , PDFInvalidParameterException
   {
      PDFCollectionUtil.setColorArray(dArray, ASName.k_PrimaryText, this);
   }
   public boolean hasPrimaryText() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_PrimaryText);
   }
   public double[] getSecondaryText() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFCollectionUtil.getColorArray(ASName.k_SecondaryText, this);
   }
   public void setSecondaryText(double[] dArray) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException , PDFInvalidParameterException
   {
      PDFCollectionUtil.setColorArray(dArray, ASName.k_SecondaryText, this);
   }
   public boolean hasSecondaryText() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Like the other has methods, this checks only for the SecondaryText key.
      return dictionaryContains(ASName.k_SecondaryText);
   }
}
