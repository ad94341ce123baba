/*
 * Wraps a PDF COS dictionary for a 3D measurement of subtype RD3 and gives typed get, set and has
 * accessors for its keys. The newInstance factories create a new dictionary in the document, set
 * the subtype, and then write the keys whose setters reject null. getInstance wraps an existing
 * object and reuses a cached wrapper when there is one. The class adds no instance fields, so
 * every accessor reads or writes the wrapped dictionary directly, and a value written by one
 * setter is seen by the next getter at once.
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

public class PDF3DMeasurementRD3 extends PDF3DMeasurement
{
  /**
   * Dictionary key names used by the accessors below. k_RD3 is the subtype value that newInstance
   * stores.
   */
  public static final ASName k_RD3 = ASName.create("RD3");
  public static final ASName k_AP = ASName.create("AP");
  public static final ASName k_A1 = ASName.create("A1");
  public static final ASName k_A2 = ASName.create("A2");
  public static final ASName k_N2 = ASName.create("N2");
  public static final ASName k_A3 = ASName.create("A3");
  public static final ASName k_A4 = ASName.create("A4");
  public static final ASName k_TP = ASName.create("TP");
  public static final ASName k_TX = ASName.create("TX");
  public static final ASName k_TY = ASName.create("TY");
  public static final ASName k_TS = ASName.create("TS");
  public static final ASName k_C = ASName.create("C");
  public static final ASName k_V = ASName.create("V");
  public static final ASName k_P = ASName.create("P");
  public static final ASName k_UT = ASName.create("UT");
  public static final ASName k_EL = ASName.create("EL");
  public static final ASName k_U = ASName.create("U");
  public static final ASName k_S = ASName.create("S");
  public static final ASName k_SC = ASName.create("SC");
  public static final ASName k_R = ASName.create("R");

  /**
   * Package-private, so code outside this package gets instances through newInstance or
   * getInstance. The object is handed to the superclass as it is, and its subtype is not checked
   * here.
   */
  PDF3DMeasurementRD3(CosObject obj)
      throws PDFInvalidDocumentException
  {
    super(obj);
  }

  /**
   * Builds the RD3 dictionary in this order: create and wrap, set the subtype, then write AP, A1,
   * A2, TP, TX and TY, then V. A null array makes its setter throw PDFInvalidDocumentException.
   * The keys already written stay in the new dictionary, so a caller cannot rely on an
   * all-or-nothing result.
   */
  public static PDF3DMeasurementRD3 newInstance(PDFDocument doc, double ap_i[], double a1_i[], double a2_i[], double tp[], double tx[], double ty[], double v_i)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDF3DMeasurementRD3 o = new PDF3DMeasurementRD3(dict);

    try
    {
      // The subtype is a fixed constant, and any PDFInvalidParameterException from setSubtype is
      // dropped here, so the factory does not declare it.
      o.setSubtype(k_RD3);
    }
    catch (PDFInvalidParameterException e)
    {
    }
    // Each of these six setters throws on null, so all six arrays are in effect required
    // arguments. V is a primitive and is always written.
    o.setAP(ap_i);
    o.setA1(a1_i);
    o.setA2(a2_i);
    o.setTP(tp);
    o.setTX(tx);
    o.setTY(ty);
    o.setV(v_i);

    return o;
  }

  /**
   * Delegates to the shorter factory for the shared keys, then adds A3 and A4. setA3 rejects null.
   * A4 goes to setDictionaryArrayValue with no null check.
   */
  public static PDF3DMeasurementRD3 newInstance(PDFDocument doc, double ap_i[], double a1_i[], double a2_i[], double a3_i[], double a4_i[], double tp[], double tx[], double ty[], double v_i)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDF3DMeasurementRD3 o = PDF3DMeasurementRD3.newInstance(doc, ap_i, a1_i, a2_i, tp, tx, ty, v_i);
    o.setA3(a3_i);
    o.setA4(a4_i);
    return o;
  }

  /**
   * When checkNullCosObject yields null, returns null. Otherwise it returns the wrapper cached for
   * this object if there is one, so repeated calls share one instance. A new wrapper is made only
   * when the cache has none.
   */
  public static PDF3DMeasurementRD3 getInstance(CosObject obj)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(obj) == null)
      return null;

    PDF3DMeasurementRD3 o = PDFCosObject.getCachedInstance(obj,
        PDF3DMeasurementRD3.class);
    if (o == null)
      o = new PDF3DMeasurementRD3(obj);

    return o;
  }

  /**
   * Returns null when AP is absent or holds something other than an array, because instanceof is
   * false for both. An array is turned into doubles through getArrayDouble.
   */
  public double[] getAP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_AP);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null is rejected with PDFInvalidDocumentException rather than a parameter exception. There is
   * no way to remove AP through this setter.
   */
  public void setAP(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("AP is a required key.");
    }
    setDictionaryArrayValue(k_AP, value);
  }

  public boolean hasAP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_AP);
  }

  /**
   * Unlike the other array getters, this one asks getDictionaryArrayValue for the array and
   * returns null only when that call yields null.
   */
  public double[] getA1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_A1);

    double ret[] = null;

    if (arr != null)
    {
      ret = arr.getArrayDouble();
    }

    return ret;
  }

  /**
   * Same rule as setAP: null throws, and any other array replaces A1.
   */
  public void setA1(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("A1 is a required key.");
    }
    setDictionaryArrayValue(k_A1, value);
  }

  public boolean hasA1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A1);
  }

  /**
   * Returns null when A2 is missing or not an array.
   */
  public double[] getA2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_A2);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null throws PDFInvalidDocumentException, matching the factories' rule that A2 is always
   * present.
   */
  public void setA2(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("A2 is a required key.");
    }
    setDictionaryArrayValue(k_A2, value);
  }

  public boolean hasA2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A2);
  }

  /**
   * Returns null when A3 is missing or not an array. The shorter newInstance never writes A3.
   */
  public double[] getA3()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_A3);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null throws here, even though the shorter factory leaves A3 out altogether.
   */
  public void setA3(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("A3 is a required key.");
    }
    setDictionaryArrayValue(k_A3, value);
  }

  public boolean hasA3()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A3);
  }

  public double[] getA4()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_A4);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * The only array setter in this class without a null guard. What happens with null depends on
   * setDictionaryArrayValue.
   */
  public void setA4(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryArrayValue(k_A4, value);
  }

  public boolean hasA4()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A4);
  }

  /**
   * Reads the raw COS value for N2 and wraps it through PDFText.getInstance.
   */
  public PDFText getN2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N2));
  }

  /**
   * Unlike setUT and setU, this setter also declares PDFInvalidParameterException.
   */
  public void setN2(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryTextValue(k_N2, value);
  }

  public boolean hasN2()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N2);
  }

  /**
   * Returns null when TP is missing or not an array.
   */
  public double[] getTP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_TP);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null throws PDFInvalidDocumentException.
   */
  public void setTP(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("TP is a required key.");
    }
    setDictionaryArrayValue(k_TP, value);
  }

  public boolean hasTP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TP);
  }

  /**
   * Returns null when TX is missing or not an array.
   */
  public double[] getTX()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_TX);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null throws PDFInvalidDocumentException.
   */
  public void setTX(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("TX is a required key.");
    }
    setDictionaryArrayValue(k_TX, value);
  }

  public boolean hasTX()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TX);
  }

  /**
   * Returns null when TY is missing or not an array.
   */
  public double[] getTY()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryValue(k_TY);

    double ret[] = null;

    if ((obj instanceof CosArray))
    {
      ret = ((CosArray) obj).getArrayDouble();
    }

    return ret;
  }

  /**
   * Null throws PDFInvalidDocumentException.
   */
  public void setTY(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      throw new PDFInvalidDocumentException("TY is a required key.");
    }
    setDictionaryArrayValue(k_TY, value);
  }

  public boolean hasTY()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TY);
  }

  /**
   * Returns a primitive, so an absent TS cannot be reported as null. Call hasTS first to tell
   * absence apart.
   */
  public double getTS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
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
   * Returns null when C is absent. Otherwise it returns only the entries after the first one.
   */
  public double[] getC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(ASName.k_C);
    if (arr == null)
    {
      return null;
    }

    // Skips element 0 and reads three values from index 1. For example, [/DeviceRGB 1 0 0] gives
    // {1, 0, 0}.
    return arr.getArrayDouble(1, 3);
  }

  /**
   * Null removes C. Otherwise the values are stored from index 1, and index 0 is then set to the
   * DeviceRGB name, so {0, 0, 1} becomes [/DeviceRGB 0 0 1]. This is the layout getC expects.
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
      CosArray cArray = setDictionaryArrayValue(k_C, 1, c);

      // The name can only be set after setDictionaryArrayValue has created or returned the array
      // it wrote into.
      cArray.setName(0, ASName.k_DeviceRGB);
    }
  }

  public boolean hasC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_C);
  }

  /**
   * V is always written by newInstance, so it is present on factory-built objects.
   */
  public double getV()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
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

  /**
   * Reads SC as a primitive boolean. Use hasSC to tell an absent key from a stored value.
   */
  public boolean getSC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryBooleanValue(k_SC);
  }

  public void setSC(boolean b)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(k_SC, b);
  }

  public boolean hasSC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_SC);
  }

  /**
   * Reads R as a primitive boolean. Use hasR to tell an absent key from a stored value.
   */
  public boolean getR()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryBooleanValue(k_R);
  }

  public void setR(boolean b)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(k_R, b);
  }

  public boolean hasR()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_R);
  }

  /**
   * Reads P as a primitive int. Use hasP to tell an absent key from a stored value.
   */
  public int getP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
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

  /**
   * Reads EL as a primitive double. Use hasEL to tell an absent key from a stored value.
   */
  public double getEL()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryDoubleValue(k_EL);
  }

  public void setEL(double value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(k_EL, value);
  }

  public boolean hasEL()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_EL);
  }

  /**
   * Wraps the raw UT value through PDFText.getInstance, as getN2 does.
   */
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

  /**
   * The getter wraps S as a PDF3DVPDict, while setS takes a raw CosDictionary. A caller that holds
   * a wrapper must pass its underlying dictionary.
   */
  public PDF3DVPDict getS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDF3DVPDict.getInstance(getDictionaryCosObjectValue(k_S));
  }

  public void setS(CosDictionary value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryValue(k_S, value);
  }

  public boolean hasS()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_S);
  }

  /**
   * Wraps the raw U value through PDFText.getInstance.
   */
  public PDFText getU()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_U));
  }

  public void setU(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryTextValue(k_U, value);
  }

  public boolean hasU()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_U);
  }
}
