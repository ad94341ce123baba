/*
 * Wraps a PDF border array whose first three numbers are the horizontal corner radius, the
 * vertical corner radius and the width, with an optional dash entry as a fourth element. Instances
 * come from getInstance, which reuses a cached wrapper for an existing array, or from newInstance,
 * which builds a new array and fills the three numbers in order. Every numeric setter goes through
 * setOrAddDouble, which either overwrites an existing slot or appends. The dash entry is a nested
 * array of [pattern, phase], converted to and from PDFDashPattern by a pair of private helpers.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosNumeric;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;

import java.util.ArrayList;
import java.util.List;

public class PDFBorder extends PDFCosArrayList<PDFCosNumeric>
{
  /**
   * Private, so instances come only from getInstance or newInstance.
   */
  private PDFBorder(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    super(cosObject);
  }
  
  /**
   * Called by the list base class to wrap each array element as a numeric item.
   */
  @Override
  protected PDFCosNumeric itemInstantiator(CosObject item)
    throws PDFInvalidDocumentException
  {
    return PDFCosNumeric.getInstance(item);
  }
  
  /**
   * Returns null when checkNullCosObject reports no object. Otherwise it reuses a cached PDFBorder
   * for this COS object, so repeated calls on one array share a wrapper, and it builds a new
   * wrapper only when none is cached.
   */
  public static PDFBorder getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null) {
      return null;
    }
    PDFBorder retval = PDFCosObject.getCachedInstance(cosObject, PDFBorder.class);
    if (retval == null) {
      retval = new PDFBorder(cosObject);
    }
    return retval;
  }
  

  /**
   * The order of the three setter calls matters: each appends to the empty array, which gives [0 0
   * 1], with the radii at indexes 0 and 1 and the width at index 2.
   */
  public static PDFBorder newInstance(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
    PDFBorder border = new PDFBorder(cosArray);
        
    border.setHorizontalCornerRadius(0.0D);
    border.setVerticalCornerRadius(0.0D);
    border.setWidth(1.0D);
    
    return border;
  }
  

  /**
   * Reads index 2, the slot that setWidth writes. Throws when there is no backing array.
   */
  public double getWidth()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (getCosArray() != null) {
      return getCosArray().getDouble(2);
    }
    throw new PDFInvalidDocumentException("Malformed border array");
  }
  

  /**
   * Position 3 passed to setOrAddDouble is 1-based, so the width lands at index 2, which is where
   * getWidth reads it.
   */
  public void setWidth(double width)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray cosArray = getCosArray();
    if (cosArray != null) {
      setOrAddDouble(cosArray, width, 3);
    } else {
      throw new PDFInvalidDocumentException("Malformed border array");
    }
  }
  

  /**
   * Writes 1-based position 1, that is index 0, the slot getHorizontalCornerRadius reads.
   */
  public void setHorizontalCornerRadius(double horizontalCornerRadius)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray cosArray = getCosArray();
    if (cosArray != null) {
      setOrAddDouble(cosArray, horizontalCornerRadius, 1);
    } else {
      throw new PDFInvalidDocumentException("Malformed border array");
    }
  }
  

  public double getHorizontalCornerRadius()
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    if (getCosArray() != null) {
      return getCosArray().getDouble(0);
    }
    throw new PDFInvalidDocumentException("Malformed border array");
  }
  

  /**
   * Writes 1-based position 2, that is index 1, the slot getVerticalCornerRadius reads.
   */
  public void setVerticalCornerRadius(double verticalCornerRadius)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray cosArray = getCosArray();
    if (cosArray != null) {
      setOrAddDouble(cosArray, verticalCornerRadius, 2);
    } else {
      throw new PDFInvalidDocumentException("Malformed border array");
    }
  }
  

  public double getVerticalCornerRadius()
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    if (getCosArray() != null) {
      return getCosArray().getDouble(1);
    }
    throw new PDFInvalidDocumentException("Malformed border array");
  }
  

  /**
   * A null pattern makes createDashPatternArray return null, and the array is then left unchanged
   * rather than cleared.
   */
  public void setDashPattern(PDFDashPattern pattern)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray patternArray = createDashPatternArray(pattern);
    CosArray cosArray = getCosArray();
    if ((cosArray != null) && (patternArray != null)) {
      // With exactly four elements, the dash entry at index 3 is replaced. Otherwise the dash is
      // appended, which places it at index 3 only when the array holds exactly three numbers.
      if (cosArray.size() == 4) {
        cosArray.set(3, patternArray);
      } else {
        cosArray.add(patternArray);
      }
    }
  }
  


  /**
   * Returns an empty pattern with phase 0 when the array has fewer than four elements.
   */
  public PDFDashPattern getDashPattern()
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
  {
    try
    {
      CosArray patternArray = null;
      if ((getCosArray() != null) && 
        (getCosArray().size() >= 4)) {
        patternArray = (CosArray)getCosArray().get(3);
      }
      
      return parseDashPattern(patternArray);
    } catch (PDFInvalidParameterException e) {
      throw new PDFInvalidDocumentException("The document may have an existing erroneous DashPattern set", e);
    }
  }
  






  private CosArray createDashPatternArray(PDFDashPattern pattern)
    throws PDFSecurityException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException
  {
    if (pattern == null) {
      return null;
    }
    
    // The nested layout is [pattern, phase], which matches what parseDashPattern reads back at
    // indexes 0 and 1.
    List list = new ArrayList();
    list.add(pattern.getPattern());
    list.add(Integer.valueOf(pattern.getPhase()));
    // The COS array is created in this border's own document.
    return makeCosArray(getPDFDocument(), list);
  }
  
  private PDFDashPattern parseDashPattern(CosArray patternArray)
    throws PDFSecurityException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException
  {
    // These are the defaults when no dash entry exists: no dashes and phase 0.
    double[] pattern = new double[0];
    int phase = 0;
    if (patternArray != null) {
      CosArray patternValues = (CosArray)patternArray.get(0);
      pattern = patternValues.getArrayDouble();
      phase = patternArray.getInt(1);
    }
    
    return new PDFDashPattern(pattern, phase);
  }
  






  // retrieveIdx is 1-based; appends when the array is still shorter than that
  private void setOrAddDouble(CosArray cosArray, double value, int retrieveIdx)
    throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    // Example: setVerticalCornerRadius passes 2. On a one-element array, size 1 < 2, so the value
    // is appended and lands at index 1. On a three-element array, index 1 is overwritten in place.
    int idx = retrieveIdx - 1;
    if (cosArray.size() < retrieveIdx) {
      cosArray.addDouble(value);
    } else {
      cosArray.setDouble(idx, value);
    }
  }
}
