package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** This class represents the CID system info dictionary.
  */
public class PDFCIDSystemInfo
    extends PDFCosDictionary implements CIDSystemInfo {

  /**
   * Instances come only from getInstance or newInstance.
   */
  private PDFCIDSystemInfo(CosObject cosDict)
      throws PDFInvalidDocumentException 
  {
        super(cosDict);
  }

  /**
    * Obtain a PDFCIDSystemInfo instance.  If the given CosObject is null,
    * null is returned.
    * @param cosObj cosObject should be a valid CID system info dictionary.
    * @return PDFCIDSystemInfo instance
    */
  public static PDFCIDSystemInfo getInstance(CosObject cosObj)
      throws PDFInvalidDocumentException 
  {

    // CosNull as well as null yields null.
    if (PDFCosObject.checkNullCosObject(cosObj) == null) {
      return null;      // Help when CosNull is passed
    }

    // Reuses the wrapper cached for this CosObject, so repeated calls share one instance.
    PDFCIDSystemInfo pdfNode = PDFCosObject.getCachedInstance(cosObj, PDFCIDSystemInfo.class);

    if (pdfNode == null) {
        pdfNode = new PDFCIDSystemInfo(cosObj);
    }

    return pdfNode;
  }

  /** Registry.
      @return the Registry value.
   */
  public ASString getRegistry() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    return getCosDictionary().getString(ASName.k_Registry);
  }

  /** Ordering identifier.
      @return the Ordering value.
   */
  public ASString getOrdering() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    return getCosDictionary().getString(ASName.k_Ordering);
  }

  /** Supplement number for a specific CID system.
      @return the Supplement value.
   */
  public int getSupplement() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    // Reads the Supplement entry as an integer.
    return getCosDictionary().getInt(ASName.k_Supplement);
  }

  /** Create a new PDFCIDSystemInfo instance
   */
  public static PDFCIDSystemInfo newInstance(PDFDocument pdfDoc,
                                      ASString registry,
                                      ASString ordering,
                                      int supplement)
                            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // Always writes all three entries, so a new dictionary has a complete Registry, Ordering and
    // Supplement.
    CosDictionary cosDict = PDFCosObject.newCosDictionary(pdfDoc);
    PDFCIDSystemInfo pdfNode = new PDFCIDSystemInfo(cosDict);
    pdfNode.setRegistry(registry);
    pdfNode.setOrdering(ordering);
    pdfNode.setSupplement(supplement);

    return pdfNode;
  }

  /** 
    * Set the <i>Registry</i>.
    * @param registry the <i>Registry</i>.
    */
  public void setRegistry(ASString registry) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    setDictionaryASStringValue(ASName.k_Registry, registry);
  }

  /** 
    * Set the <i>Ordering</i> name.
    * @param name the <i>Ordering</i> name.
    */
  public void setOrdering(ASString name) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    setDictionaryASStringValue(ASName.k_Ordering, name);
  }

  /** 
    * Set the <i>Supplement</i> value.
    * @param supp the <i>Supplement</i> value.
    */
  public void setSupplement(int supp) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    setDictionaryIntValue(ASName.k_Supplement, supp);
  }

  /** Japanese font glyph collection */
  public static final String Ordering_Japan1 = "Japan1";
  /** Simplified Chinese font glyph collection */
  public static final String Ordering_GB1 = "GB1";
  /** Korean font glyph collection */
  public static final String Ordering_Korea1 = "Korea1";
  /** Traditional Chinese font glyph collection */
  public static final String Ordering_CNS1 = "CNS1";
}
