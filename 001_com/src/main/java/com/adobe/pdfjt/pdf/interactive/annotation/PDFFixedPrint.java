/*
 * Wraps a fixed print dictionary holding a transformation matrix under Matrix and horizontal and
 * vertical values under H and V. When a key is absent, reads fall back to defaults: the identity
 * matrix for Matrix and 0.0 for H and V. The matrix is stored as a six-number array in the order
 * a, b, c, d, x, y, which getTransformation passes straight to the ASMatrix constructor.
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
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;

public class PDFFixedPrint extends PDFCosDictionary
{
  private PDFFixedPrint(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    super(cosObject);
  }
  
  /**
   * Returns null for a null COS object. Otherwise it reuses a cached wrapper for the same
   * dictionary, or creates one.
   */
  public static PDFFixedPrint getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null) {
      return null;
    }
    PDFFixedPrint retval = PDFCosObject.getCachedInstance(cosObject, PDFFixedPrint.class);
    if (retval == null) {
      retval = new PDFFixedPrint(cosObject);
    }
    return retval;
  }
  
  /**
   * Returns a dictionary with no keys, so every getter reports its default until a value is set.
   */
  public static PDFFixedPrint newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dc = PDFCosObject.newCosDictionary(pdfDoc);
    return new PDFFixedPrint(dc);
  }
  
  /**
   * The array's doubles go to ASMatrix in stored order. A missing key gives the identity matrix.
   */
  public ASMatrix getTransformation()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (dictionaryContains(ASName.k_Matrix)) {
      return new ASMatrix(getDictionaryArrayValue(ASName.k_Matrix).getArrayDouble());
    }
    

    return ASMatrix.createIdentityMatrix();
  }
  


  public void setTransformation(ASMatrix matrix)
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    // The explicit indexes fix the order a, b, c, d, x, y. For example, the identity matrix is
    // written as [1 0 0 1 0 0].
    ArrayList list = new ArrayList(6);
    list.add(0, Double.valueOf(matrix.geta()));
    list.add(1, Double.valueOf(matrix.getb()));
    list.add(2, Double.valueOf(matrix.getc()));
    list.add(3, Double.valueOf(matrix.getd()));
    list.add(4, Double.valueOf(matrix.getx()));
    list.add(5, Double.valueOf(matrix.gety()));
    setDictionaryArrayValue(ASName.k_Matrix, list);
  }
  
  public double getHorizontalTransformation()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Checking for the key first avoids reading a missing entry. An absent H reads as 0.0.
    if (dictionaryContains(ASName.k_H)) {
      return getDictionaryNumericValue(ASName.k_H).doubleValue();
    }
    return 0.0D;
  }
  


  public void setHorizontalTransformation(double h)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_H, h);
  }
  

  public double getVerticalTransformation()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // As with H, an absent V reads as 0.0 rather than being looked up.
    if (dictionaryContains(ASName.k_V)) {
      return getDictionaryNumericValue(ASName.k_V).doubleValue();
    }
    return 0.0D;
  }
  
  public void setVerticalTransformation(double v)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(ASName.k_V, v);
  }
}
