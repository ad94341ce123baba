/*
 * Wraps a PDF dictionary as a printer's mark annotation and reads its name from MN through
 * overrides of hasName and getName. getInstance returns a cached wrapper for an existing
 * dictionary or makes one. newInstance creates the dictionary itself, puts the PrinterMark subtype
 * in it, and only then wraps it. A transform changes only the appearance streams.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFAnnotationPrinterMark
extends PDFAnnotation {

  private PDFAnnotationPrinterMark(CosObject cosObj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(cosObj);
  }

  public static PDFAnnotationPrinterMark getInstance(CosObject cosObj) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // When checkNullCosObject returns null for cosObj, there is nothing to wrap and null is
    // returned.
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
      return null;

    // A cached wrapper of this class is reused when present; only a miss builds a new one.
    PDFAnnotationPrinterMark pma = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationPrinterMark.class);
    if(pma == null)
      pma = new PDFAnnotationPrinterMark(cosObj);

    return pma;
  }

  /**
   * Builds the annotation on a fresh dictionary. Like the other factories here, this one
   * writes the Subtype.
   */
  public static PDFAnnotationPrinterMark newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The dictionary is made and given its subtype before the wrapper exists, so the private
    // constructor receives a complete dictionary.
    CosDictionary dic = PDFCosObject.newCosDictionary(doc);
    dic.put(ASName.k_Subtype, ASName.k_PrinterMark);
    return new PDFAnnotationPrinterMark(dic);
  }

  /**
   * The name is read from the MN key.
   */
  @Override
  public boolean hasName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_MN);
  }

  @Override
  public String getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // MN is read as a name value and returned as a string.
    return getDictionaryNameValueAsString(ASName.k_MN);
  }

  @Override
  public void transform(ASMatrix m, double transFormScaleFactor)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Rect is left unchanged; only the appearances are transformed, with the second argument
    // passed straight through.
    transformAppearances(m, transFormScaleFactor);
  }

}
