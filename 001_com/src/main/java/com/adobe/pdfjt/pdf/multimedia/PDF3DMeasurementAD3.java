/*
 * Wraps a 3D measurement dictionary of subtype AD3, adding typed getters, setters and has-checks
 * for its keys on top of the PDF3DMeasurement base. newInstance writes the subtype, the eight
 * required arrays and the value V in a fixed order. Arrays come back as double arrays, or null
 * when absent. Text keys come back as PDFText, DR as a boolean, P as an int and S as a
 * PDF3DVPDict. Setters of required arrays throw on null. setC removes its key on null and stores
 * colours as [/DeviceRGB r g b].
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;

/**
 * Typed access to a 3D measurement dictionary of subtype AD3 (angular dimension). Each key has a getter, a setter and a has-check; the setters of the required arrays reject null.
 */
public class PDF3DMeasurementAD3 extends PDF3DMeasurement
{
  /**
   * Subtype value written by newInstance; the other constants are the dictionary keys handled
   * below.
   */
  public static final ASName k_AD3 = ASName.create("AD3");
  public static final ASName k_AP = ASName.create("AP");
  public static final ASName k_A1 = ASName.create("A1");
  public static final ASName k_D1 = ASName.create("D1");
  public static final ASName k_N1 = ASName.create("N1");
  public static final ASName k_A2 = ASName.create("A2");
  public static final ASName k_D2 = ASName.create("D2");
  public static final ASName k_N2 = ASName.create("N2");
  public static final ASName k_TP = ASName.create("TP");
  public static final ASName k_TX = ASName.create("TX");
  public static final ASName k_TY = ASName.create("TY");
  public static final ASName k_TS = ASName.create("TS");
  public static final ASName k_C = ASName.create("C");
  public static final ASName k_V = ASName.create("V");
  public static final ASName k_P = ASName.create("P");
  public static final ASName k_UT = ASName.create("UT");
  public static final ASName k_DR = ASName.create("DR");
  public static final ASName k_S = ASName.create("S");

  /**
   * Package-private, so code outside this package gets instances through newInstance or
   * getInstance.
   */
  PDF3DMeasurementAD3(CosObject obj)
      throws PDFInvalidDocumentException
  {
    super(obj);
  }

  /**
   * Builds an AD3 measurement from its required arrays and the value V; a null array throws after the keys before it are set.
   */
  public static PDF3DMeasurementAD3 newInstance(PDFDocument doc, double ap_i[], double a1_i[], double d1_i[], double a2_i[], double d2_i[], double tp[], double tx[], double ty[], double v_i)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDF3DMeasurementAD3 o = new PDF3DMeasurementAD3(dict);
    try
    {
      // The subtype is written first. A PDFInvalidParameterException from setSubtype is caught and
      // dropped, so it never reaches the caller.
      o.setSubtype(k_AD3);
    }
    catch (PDFInvalidParameterException e)
    {
    }
    // The arrays are set in parameter order, AP through TY. A null argument throws from its setter
    // after the keys before it are written, so a null d1_i leaves Subtype, AP and A1 in the new
    // dictionary.
    o.setAP(ap_i);
    o.setA1(a1_i);
    o.setD1(d1_i);
    o.setA2(a2_i);
    o.setD2(d2_i);
    o.setTP(tp);
    o.setTX(tx);
    o.setTY(ty);
    // V is a primitive double, so it cannot be null; it is written last, only after every array
    // setter has passed.
    o.setV(v_i);
    return o;
  }

  /**
   * Null gives null; a wrapper made before for the same object is reused.
   */
  public static PDF3DMeasurementAD3 getInstance(CosObject obj)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(obj) == null)
      return null;
    PDF3DMeasurementAD3 o = PDFCosObject.getCachedInstance(obj, PDF3DMeasurementAD3.class);
    if (o == null)
      o = new PDF3DMeasurementAD3(obj);
    return o;
  }

  public double[] getAP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_AP);
    // Null means AP is absent; otherwise every element is converted to a double.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setAP(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // AP is required, so null throws instead of removing the key.
      throw new PDFInvalidDocumentException("AP is a required key.");
    }
    setDictionaryArrayValue(k_AP, value);
  }

  public boolean hasAP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_AP);
  }

  public double[] getA1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_A1);
    // Null means A1 is absent; otherwise every element is converted.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setA1(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // A1 is required, so null throws.
      throw new PDFInvalidDocumentException("A1 is a required key.");
    }
    setDictionaryArrayValue(k_A1, value);
  }

  public boolean hasA1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A1);
  }

  public double[] getD1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_D1);
    // Null means D1 is absent.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setD1(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // D1 is required, so null throws.
      throw new PDFInvalidDocumentException("D1 is a required key.");
    }
    setDictionaryArrayValue(k_D1, value);
  }

  public boolean hasD1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_D1);
  }

  public PDFText getN1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The raw N1 value is handed to PDFText.getInstance for wrapping.
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N1));
  }

  public void setN1(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Stored through the text setter, so N1 is written as a text value.
    setDictionaryTextValue(k_N1, value);
  }

  public boolean hasN1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N1);
  }

  public double[] getA2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_A2);
    // Null means A2 is absent.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setA2(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // A2 is required, so null throws.
      throw new PDFInvalidDocumentException("A2 is a required key.");
    }
    setDictionaryArrayValue(k_A2, value);
  }

  public boolean hasA2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A2);
  }

  public double[] getD2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_D2);
    // Null means D2 is absent.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setD2(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // D2 is required, so null throws.
      throw new PDFInvalidDocumentException("D2 is a required key.");
    }
    setDictionaryArrayValue(k_D2, value);
  }

  public boolean hasD2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_D2);
  }

  public PDFText getN2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The raw N2 value is handed to PDFText.getInstance, as with N1.
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N2));
  }

  public void setN2(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryTextValue(k_N2, value);
  }

  public boolean hasN2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N2);
  }

  public double[] getTP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_TP);
    // Null means TP is absent.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setTP(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // TP is required, so null throws.
      throw new PDFInvalidDocumentException("TP is a required key.");
    }
    setDictionaryArrayValue(k_TP, value);
  }

  public boolean hasTP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TP);
  }

  public double[] getTX()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_TX);
    // Null means TX is absent; otherwise every element is converted.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setTX(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // TX is required, so null throws.
      throw new PDFInvalidDocumentException("TX is a required key.");
    }
    setDictionaryArrayValue(k_TX, value);
  }

  public boolean hasTX()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TX);
  }

  public double[] getTY()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_TY);
    // Null means TY is absent.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setTY(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // TY is required, so null throws; newInstance sets it last among the arrays.
      throw new PDFInvalidDocumentException("TY is a required key.");
    }
    setDictionaryArrayValue(k_TY, value);
  }

  public boolean hasTY()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TY);
  }

  public double getTS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // No null or default path here; use hasTS to tell whether TS is present before reading it.
    return getDictionaryDoubleValue(k_TS);
  }

  public void setTS(double value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(k_TS, value);
  }

  public boolean hasTS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TS);
  }

  /**
   * The colour components, without the DeviceRGB name that setC writes first.
   */
  public double[] getC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_C);
    if (arr == null)
    {
      return null;
    }
    // Reads three values from index 1, after the colour space name at index 0; a missing C gives
    // null.
    return arr.getArrayDouble(1, 3);
  }

  /**
   * Null removes C; {1, 0, 0} is stored as [/DeviceRGB 1 0 0].
   */
  public void setC(double c[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if (c == null)
    {
      removeValue(k_C);
    }
    else
    {
      // The values are placed from index 1, which leaves index 0 for the name set on the next
      // line.
      CosArray cArray = setDictionaryArrayValue(k_C, 1, c);
      // Fills the slot kept free above, so {1, 0, 0} ends as [/DeviceRGB 1 0 0].
      cArray.setName(0, ASName.k_DeviceRGB);
    }
  }

  public boolean hasC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_C);
  }

  public double getV()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // newInstance always writes V, so a dictionary built there has it; for one read from a file,
    // hasV tells whether it is present.
    return getDictionaryDoubleValue(k_V);
  }

  public void setV(double value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(k_V, value);
  }

  public boolean hasV()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_V);
  }

  public int getP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Read as an int with no default supplied here; hasP tells whether P is present.
    return getDictionaryIntValue(k_P);
  }

  public void setP(int value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(k_P, value);
  }

  public boolean hasP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_P);
  }

  public PDFText getUT()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_UT));
  }

  public void setUT(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryTextValue(k_UT, value);
  }

  public boolean hasUT()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_UT);
  }

  public boolean getDR()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Read directly with no default supplied here; hasDR tells whether DR is present.
    return getDictionaryBooleanValue(k_DR);
  }

  public void setDR(boolean value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(k_DR, value);
  }

  public boolean hasDR()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_DR);
  }

  public PDF3DVPDict getS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The raw S value is handed to PDF3DVPDict.getInstance for wrapping.
    return PDF3DVPDict.getInstance(getDictionaryCosObjectValue(k_S));
  }

  public void setS(CosDictionary value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Takes a raw CosDictionary, while getS returns the PDF3DVPDict wrapper.
    setDictionaryValue(k_S, value);
  }

  public boolean hasS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_S);
  }
}
