package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;

import java.io.IOException;

/**
 * This class supports the following Subtype objects:
 * <ul>
 *   <li>Subtype=CIDFontType0
 *   <li>Subtype=CIDFontType2
 * </ul>
 *
 */
public final class PDFCIDFont extends PDFCosDictionary implements PDFFontCommon
{
   private PDFCIDFont(CosObject cosObject) throws PDFInvalidDocumentException
   {
      super(cosObject);
   }

   /**
    * Returns null for a null object, and reuses a cached wrapper for the same object when there is
    * one.
    */
   static PDFCIDFont getInstance(CosObject cosObject) throws PDFInvalidDocumentException
   {
      if (PDFCosObject.checkNullCosObject(cosObject) == null)
         return null;

      PDFCIDFont pdf = PDFCosObject.getCachedInstance(cosObject, PDFCIDFont.class);
      if (pdf == null)
      {
         pdf = new PDFCIDFont(cosObject);
      }
      return pdf;
   }

   /**
    * Subtype is stored as given, without checking. CIDSystemInfo and FontDescriptor are required
    * entries, so the caller must still set them.
    */
   public static PDFCIDFont newInstance(PDFDocument pdfDocument, ASName baseFont, ASName subType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      PDFCIDFont pdf = null;

      CosDictionary cosDictionary = pdfDocument.getCosDocument().createCosDictionary();
      pdf = new PDFCIDFont(cosDictionary);
      pdf.setDictionaryNameValue(ASName.k_Type, ASName.k_Font);
      pdf.setDictionaryNameValue(ASName.k_Subtype, subType);
      pdf.setBaseFont(baseFont);

      return pdf;
   }

   /**
    * Clones the underlying dictionary through the manager and wraps the copy.
    */
   public PDFFontCommon cloneTo(CosCloneMgr cloneMgr) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
   {
      return getInstance(cloneMgr.clone(getCosObject()));
   }


   // Procedure  : getSubType
   // Description: Returns the SubType (required)
   // Arguments  : None
   // Returns    : ASName
   public ASName getSubType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getCosDictionary().getName(ASName.k_Subtype);
   }

   // Procedure  : getBaseFont
   // Description: Returns the font program's PostScript name
   // Arguments  : None
   // Returns    : ASName
   public ASName getBaseFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return getCosDictionary().getName(ASName.k_BaseFont);
   }

   // Procedure  : setBaseFont
   // Description: Sets the font program's PostScript name
   // Arguments  : ASName baseFont
   // Returns    : void
   public void setBaseFont(ASName baseFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      getCosDictionary().put(ASName.k_BaseFont, baseFont);
   }

   // Procedure  : getCIDSystemInfo
   // Description: Returns the CID system information (required)
   // Arguments  : None
   // Returns    : PDFCIDSystemInfo
   public PDFCIDSystemInfo getCIDSystemInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFCIDSystemInfo.getInstance(getCosDictionary().get(ASName.k_CIDSystemInfo));
   }

   // Procedure  : setCIDSystemInfo
   // Description: Sets the CID system information (required)
   // Arguments  : PDFCIDSystemInfo cmapSystemInfo
   // Returns    : void
   public void setCIDSystemInfo(PDFCIDSystemInfo cmapSystemInfo) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setDictionaryValue(ASName.k_CIDSystemInfo, cmapSystemInfo);
   }

   // Procedure  : getFontDescriptor
   // Description: Returns the Font Descriptor object (required)
   // Arguments  : None
   // Returns    : PDFFontDescriptor
   public PDFFontDescriptor getFontDescriptor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFFontDescriptor.getInstance(getCosDictionary().getCosDictionary(ASName.k_FontDescriptor));
   }

   // Procedure  : setFontDescriptor
   // Description: Sets the Font Descriptor object (required)
   // Arguments  : PDFFontDescriptor fdDict
   // Returns    : void
   public void setFontDescriptor(PDFFontDescriptor fdDict) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
      // Nothing is written when the descriptor or its dictionary is null. The call throws instead.
      if (fdDict != null && fdDict.getPDFCosDescriptor() != null)
      {
         setDictionaryValue(ASName.k_FontDescriptor, fdDict.getPDFCosDescriptor());
      }
      else
      {
         throw new PDFInvalidParameterException("Font descriptor is a required parameter and hence can't be null");
      }
   }



   /******************************** Optional Parameters ***************************************/
   public int getDW() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // 1000 is used when the DW entry is absent.
      int dW = 1000;
      if (getCosDictionary().containsKey(ASName.k_DW))
      {
         dW = getCosDictionary().getInt(ASName.k_DW);
      }
      return dW;
   }

   public void setDW(int dW) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      getCosDictionary().put(ASName.k_DW, dW);
   }

   public PDFCIDFontWidths getW() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFCIDFontWidths.getInstance(getCosDictionary().getCosArray(ASName.k_W));
   }

   /**
    * The widths object must not be null. It is converted to an array before it is stored.
    */
   public void setW(PDFCIDFontWidths cidFontWidths) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      CosObject cosObject = cidFontWidths.toCosArray();
      getCosDictionary().put(ASName.k_W, cosObject);
   }

   public void setW2(PDFCIDVerticalMetrics pdfCidFontVerticalMetrics) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      getCosDictionary().put(ASName.k_W2, pdfCidFontVerticalMetrics.getCosObject());
   }
   /**********************************Reading the value of DW2 ****************************************/
   // Falls back to 880 / -1000 when DW2 is absent
   int[] getDW2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When DW2 is present, only its first two entries are read. Index 0 is the vertical position
      // of the origin and index 1 is the vertical displacement.
      int[] dVal = new int[2];
      if (getCosDictionary().containsKey(ASName.k_DW2))
      {
         CosArray cosArray = getCosDictionary().getCosArray(ASName.k_DW2);
         dVal[0] = cosArray.getInt(0);
         dVal[1] = cosArray.getInt(1);
      }
      else
      {
         dVal[0] = 880;
         dVal[1] = -1000;
      }
      return dVal;
   }
   /******************************** W2 *******************************************************/
   public PDFCIDVerticalMetrics getW2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return PDFCIDVerticalMetrics.getInstance(getCosDictionary().getCosArray(ASName.k_W2));
   }
   /****************************************************************************/

   // Procedure  : cid2gid
   // Description: Returns the GID for a specified CID
   // Arguments  : int cid
   // Returns    : int
   public int cid2gid(int cid) throws PDFCosParseException, PDFIOException, PDFSecurityException
   {
      // Unlike the CIDToGIDMap accessors below, this does not check the subtype.
      int gid;

      try
      {
         if (getCosDictionary().containsKey(ASName.k_CIDToGIDMap))
         {
            CosObject obj = getCosDictionary().get(ASName.k_CIDToGIDMap);
            // A value that is not a stream, such as a name, maps each CID to itself.
            if (obj instanceof CosStream)
            {
               CosStream cos = (CosStream) obj;
               InputByteStream d = cos.getStreamDecoded();
               try
               {
                  // The map holds two bytes per CID, high byte first. For CID 5, the bytes at
                  // offsets 10 and 11 are read; 0x01 and 0x2C give GID 300. The 2L keeps the
                  // offset from overflowing for large CIDs.
                  d.seek(2L * cid);
                  int a = d.read();
                  int b = d.read();
                  gid = (a << 8) | b;
               }
               finally
               {
                  // The decoded stream is closed even if seeking or reading fails.
                  d.close();
               }
            }
            else
            {
               gid = cid;
            }
         }
         else
         {
            gid = cid;
         }
      }
      catch (IOException e)
      {
         throw new PDFIOException(e);
      }

      return gid;
   }

   // Procedure  : hasCIDToGIDMap
   // Description: Returns true if the CIDToGIDMap exist
   // Arguments  : None
   // Returns    : boolean
   public boolean hasCIDToGIDMap() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {

      // A CIDToGIDMap only applies to CIDFontType2. Other subtypes report false even if the key is
      // present.
      if (getSubType() != ASName.k_CIDFontType2)
      {
         return false;
      }

      return super.dictionaryContains(ASName.k_CIDToGIDMap);
   }

   // Procedure  : isCIDToGIDMapAStream
   // Description: Returns true if the CIDToGIDMap is a stream type object
   // Arguments  : None
   // Returns    : boolean
   public boolean isCIDToGIDMapAStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {

      if (getSubType() != ASName.k_CIDFontType2)
      {
         return false;
      }

      CosObject cosObject = super.getDictionaryCosObjectValue(ASName.k_CIDToGIDMap);
      return cosObject instanceof CosStream;
   }

   // Procedure  : getCIDToGIDMapStream
   // Description: Return the CIDToGIDMap as a PDFStream
   // Arguments  : None
   // Returns    : com.adobe.pdfjt.pdf.document.PDFStream
   public PDFStream getCIDToGIDMapStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {

      if (getSubType() != ASName.k_CIDFontType2)
      {
         return null;
      }

      // The entry must be a stream or absent. Callers should check isCIDToGIDMapAStream first,
      // because a name here fails the cast.
      CosStream cosStream = (CosStream) super.getDictionaryCosObjectValue(ASName.k_CIDToGIDMap);
      if (cosStream == null)
      {
         return null;
      }

      return PDFStream.getInstance(cosStream);
   }

   // Procedure  : isCIDToGIDMapAName
   // Description: Returns true if the CIDToGIDMap is a name type object
   // Arguments  : None
   // Returns    : boolean
   public boolean isCIDToGIDMapAName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {

      if (getSubType() != ASName.k_CIDFontType2)
      {
         return false;
      }

      CosObject cosObject = super.getDictionaryCosObjectValue(ASName.k_CIDToGIDMap);
      return cosObject instanceof CosName;
   }

   // Procedure  : getCIDToGIDMapName
   // Description: Returns the name of the CIDToGIDMap
   // Arguments  : None
   // Returns    : ASName
   public ASName getCIDToGIDMapName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {

      // Returns null for any subtype other than CIDFontType2.
      if (getSubType() != ASName.k_CIDFontType2)
      {
         return null;
      }

      return getDictionaryNameValue(ASName.k_CIDToGIDMap);
   }



   // access methods for descendant fonts; a CID font has none
   public PDFCIDFont getDescendantFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return null;
   }

   /**
    * Always throws, because a CID font cannot hold a descendant font.
    */
   public void setDescendantFont(PDFCIDFont f) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      throw new PDFRuntimeException("font type does not accept DescendantFont");

   }

}
