/*
 * Wraps a COS dictionary that describes a printed barcode. It records the symbology, size, XSym
 * dimensions, error-correction level and code-word counts, each under one of the ASName keys
 * defined here. newInstance validates the XSymHeight/XSymWidth ratio against the chosen symbology,
 * then fills a fresh dictionary through the public setters in a fixed order. getInstance instead
 * wraps an existing object without any checks. Most setters write their value directly, but
 * setSymbology and setECC reject out-of-range input, and setECC depends on the symbology already
 * being stored.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;

public class PDFPaperMetaData extends PDFCosDictionary {
   /**
    * These keys and symbology names are shared by the accessors below; k_PaperMetaData is also the
    * value written under Type.
    */
   public static final ASName k_PaperMetaData = ASName.create("PaperMetaData");
   public static final ASName k_Version = ASName.create("Version");
   public static final ASName k_Resolution = ASName.create("Resolution");
   public static final ASName k_Caption = ASName.create("Caption");
   public static final ASName k_Symbology = ASName.create("Symbology");
   public static final ASName k_Width = ASName.create("Width");
   public static final ASName k_Height = ASName.create("Height");
   public static final ASName k_XSymWidth = ASName.create("XSymWidth");
   public static final ASName k_XSymHeight = ASName.create("XSymHeight");
   public static final ASName k_ECC = ASName.create("ECC");
   public static final ASName k_nCodeWordRow = ASName.create("nCodeWordRow");
   public static final ASName k_nCodeWordCol = ASName.create("nCodeWordCol");
   public static final ASName k_PDF417 = ASName.create("PDF417");
   public static final ASName k_QRCode = ASName.create("QRCode");
   public static final ASName k_DataMatrix = ASName.create("DataMatrix");

   private PDFPaperMetaData(CosObject object) throws PDFInvalidDocumentException {
      super(object);
   }

   /**
    * The ratio checks run before the dictionary is created. setSymbology and setECC validate their
    * own input afterwards, so a bad symbology or ECC value is rejected only after the dictionary
    * has been made.
    */
   public static PDFPaperMetaData newInstance(PDFDocument document, double version, ASName symbology, double width, double height, int xSymWidth, int xSymHeight, int ecc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      // XSymHeight must be a whole multiple of XSymWidth. Width 2 with height 6 passes because 6 %
      // 2 == 0, while width 2 with height 5 fails. A width of 0 throws ArithmeticException from
      // the modulo itself.
      if (xSymHeight % xSymWidth != 0) {
         throw new PDFInvalidParameterException("According to PDF Reference supplemental, the ratio XSymHeight/XSymWidth shall be an integer value. For PDF417, the acceptable ratio range is from 1 to 4. For QRCode and DataMatrix, this ratio shall always be 1.");
      } else {
         // The quotient is exact because the remainder is zero; width 2 with height 6 gives ratio
         // 3.
         int ratio = xSymHeight / xSymWidth;
         // PDF417 accepts ratios 1 to 4. Ratio 3 passes here, while ratio 5 (width 1, height 5) is
         // rejected.
         if (symbology.equals(k_PDF417) && (ratio < 1 || ratio > 4)) {
            throw new PDFInvalidParameterException("According to PDF Reference supplemental, the ratio XSymHeight/XSymWidth shall be an integer value. For PDF417, the acceptable ratio range is from 1 to 4. For QRCode and DataMatrix, this ratio shall always be 1.");
         } else if (!symbology.equals(k_QRCode) && !symbology.equals(k_DataMatrix) || ratio == 1) {
            CosDictionary dictionary = PDFCosObject.newCosDictionary(document);
            PDFPaperMetaData metaData = new PDFPaperMetaData(dictionary);
            // setSymbology must run before setECC, because setECC reads the stored symbology to
            // choose its allowed range.
            metaData.setType();
            metaData.setVersion(version);
            metaData.setSymbology(symbology);
            metaData.setWidth(width);
            metaData.setHeight(height);
            metaData.setXSymWidth(xSymWidth);
            metaData.setXSymHeight(xSymHeight);
            metaData.setECC(ecc);
            return metaData;
         } else {
            throw new PDFInvalidParameterException("According to PDF Reference supplemental, the ratio XSymHeight/XSymWidth shall be an integer value. For PDF417, the acceptable ratio range is from 1 to 4. For QRCode and DataMatrix, this ratio shall always be 1.");
         }
      }
   }

   /**
    * Returns null when checkNullCosObject reports null, otherwise the cached wrapper for the
    * object or a new one. Unlike newInstance, no entries are validated.
    */
   public static PDFPaperMetaData getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (PDFCosObject.checkNullCosObject(object) == null) {
         return null;
      } else {
         PDFPaperMetaData cachedInstance = PDFCosObject.getCachedInstance(object, PDFPaperMetaData.class);
         if (cachedInstance == null) {
            cachedInstance = new PDFPaperMetaData(object);
         }

         return cachedInstance;
      }
   }

   public ASName getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryNameValue(ASName.k_Type);
   }

   /**
    * Takes no argument and always writes PaperMetaData as the Type.
    */
   public void setType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryNameValue(ASName.k_Type, k_PaperMetaData);
   }

   public boolean hasType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(ASName.k_Type);
   }

   public double getVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_Version);
   }

   public void setVersion(double version) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(k_Version, version);
   }

   public boolean hasVersion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Version);
   }

   public double getResolution() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_Resolution);
   }

   /**
    * Builds the number from the text of the boxed Double, so 300 is stored from the bytes of
    * "300.0". It puts a CosNumeric created by the document's COS layer straight into the
    * underlying dictionary.
    */
   public void setResolution(double resolution) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      Double boxed = resolution;
      String text = boxed.toString();
      CosNumeric numeric = this.getPDFDocument().getCosDocument().createCosNumeric(text.getBytes());
      this.getCosDictionary().put(k_Resolution, numeric);
   }

   public boolean hasResolution() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Resolution);
   }

   /**
    * Fetches the raw Caption object and hands it to PDFText.getInstance to be wrapped.
    */
   public PDFText getCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosObject captionObject = this.getDictionaryCosObjectValue(k_Caption);
      return PDFText.getInstance(captionObject);
   }

   public void setCaption(PDFText caption) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryTextValue(k_Caption, caption);
   }

   public boolean hasCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Caption);
   }

   public ASName getSymbology() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryNameValue(k_Symbology);
   }

   /**
    * A null symbology removes the entry instead of writing one.
    */
   public void setSymbology(ASName symbology) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (symbology == null) {
         this.removeValue(k_Symbology);
      } else if (!symbology.equals(ASName.create("PDF417")) && !symbology.equals(ASName.create("QRCode")) && !symbology.equals(ASName.create("DataMatrix"))) {
         throw new PDFInvalidParameterException("Symbology " + symbology + " is outside of bound for Symbology.");
      } else {
         this.setDictionaryNameValue(k_Symbology, symbology);
      }

   }

   public boolean hasSymbology() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Symbology);
   }

   public double getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_Width);
   }

   public void setWidth(double width) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(k_Width, width);
   }

   public boolean hasWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Width);
   }

   public double getHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_Height);
   }

   public void setHeight(double height) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(k_Height, height);
   }

   public boolean hasHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_Height);
   }

   public int getXSymWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(k_XSymWidth);
   }

   /**
    * The XSymWidth and XSymHeight setters write without the ratio check that newInstance applies.
    * Changing one later can therefore store a pair that newInstance would have rejected.
    */
   public void setXSymWidth(int xSymWidth) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(k_XSymWidth, xSymWidth);
   }

   public boolean hasXSymWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_XSymWidth);
   }

   public int getXSymHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(k_XSymHeight);
   }

   public void setXSymHeight(int xSymHeight) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryIntValue(k_XSymHeight, xSymHeight);
   }

   public boolean hasXSymHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_XSymHeight);
   }

   public int getECC() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryIntValue(k_ECC);
   }

   /**
    * The allowed range depends on the stored symbology: PDF417 allows 0 to 8, QRCode allows 0 to
    * 3, and DataMatrix has no range check here. For example, ECC 5 is stored for PDF417 but throws
    * PDFInvalidDocumentException for QRCode. Call setSymbology first, since the check reads the
    * stored value through getSymbology.
    */
   public void setECC(int ecc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (this.getSymbology().equals(k_PDF417) && (ecc < 0 || ecc > 8)) {
         throw new PDFInvalidDocumentException("ECC value is out of bound. For PDF417, shall be from 0 to 8. For QRCode, shall be from 0 to 3 (0 for ‘L’, 1 for ‘M’, 2 for ‘Q’, and 3 for ‘H’).");
      } else if (this.getSymbology().equals(k_QRCode) && (ecc < 0 || ecc > 3)) {
         throw new PDFInvalidDocumentException("ECC value is out of bound. For PDF417, shall be from 0 to 8. For QRCode, shall be from 0 to 3 (0 for ‘L’, 1 for ‘M’, 2 for ‘Q’, and 3 for ‘H’).");
      } else {
         this.setDictionaryDoubleValue(k_ECC, ecc);
      }
   }

   public boolean hasECC() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_ECC);
   }

   /**
    * The code-word row and column counts are read and written as doubles, while the XSymWidth,
    * XSymHeight and ECC getters return ints.
    */
   public double getNCodeWordRow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_nCodeWordRow);
   }

   public void setNCodeWordRow(double codeWordRow) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(k_nCodeWordRow, codeWordRow);
   }

   public boolean hasNCodeWordRow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_nCodeWordRow);
   }

   public double getNCodeWordCol() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.getDictionaryDoubleValue(k_nCodeWordCol);
   }

   public void setNCodeWordCol(double codeWordCol) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      this.setDictionaryDoubleValue(k_nCodeWordCol, codeWordCol);
   }

   public boolean hasNCodeWordCol() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return this.dictionaryContains(k_nCodeWordCol);
   }
}
