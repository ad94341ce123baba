/*
 * Concrete wrapper for a 3D measurement dictionary whose Subtype is LD3. newInstance allocates the
 * dictionary and writes Subtype, then AP, A1, A2, TP, TY, V and U, in that order. The array
 * setters and setU throw on null, so a null argument stops creation partway, with the earlier
 * entries already written. The array getters return null when an entry is absent or holds
 * something other than an array. The C entry stores a DeviceRGB name at index 0 followed by the
 * colour numbers, and getC reads back only the numbers. getInstance reuses a cached wrapper when
 * one exists, just as the sibling classes do.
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

public class PDF3DMeasurementLD3 extends PDF3DMeasurement
{
  /**
   * k_LD3 is the Subtype written by newInstance; the remaining constants are the dictionary keys
   * used by the accessors below.
   */
  public static final ASName k_LD3 = ASName.create("LD3");
  public static final ASName k_AP = ASName.create("AP");
  public static final ASName k_A1 = ASName.create("A1");
  public static final ASName k_N1 = ASName.create("N1");
  public static final ASName k_A2 = ASName.create("A2");
  public static final ASName k_N2 = ASName.create("N2");
  public static final ASName k_TP = ASName.create("TP");
  public static final ASName k_TY = ASName.create("TY");
  public static final ASName k_TS = ASName.create("TS");
  public static final ASName k_C = ASName.create("C");
  public static final ASName k_V = ASName.create("V");
  public static final ASName k_U = ASName.create("U");
  public static final ASName k_P = ASName.create("P");
  public static final ASName k_UT = ASName.create("UT");
  public static final ASName k_S = ASName.create("S");

  /**
   * Private, so instances come only from newInstance or getInstance.
   */
  private PDF3DMeasurementLD3(CosObject object) throws PDFInvalidDocumentException
  {
    super(object);
  }

  public static PDF3DMeasurementLD3 newInstance(PDFDocument document, double[] ap, double[] a1, double[] a2, double[] tp, double[] ty, double v, PDFText u) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary cosdict = PDFCosObject.newCosDictionary(document);
    PDF3DMeasurementLD3 pdfjtdict =  new PDF3DMeasurementLD3(cosdict);
    // setSubtype declares PDFInvalidParameterException but newInstance does not, so the exception
    // must be caught here; it is discarded, and creation carries on.
    try { pdfjtdict.setSubtype(k_LD3); } catch (PDFInvalidParameterException ignore) { }
    // Each array setter throws PDFInvalidDocumentException on null, so a null in the middle of the
    // argument list leaves a partly filled dictionary already allocated in the document.
    pdfjtdict.setAP(ap);
    pdfjtdict.setA1(a1);
    pdfjtdict.setA2(a2);
    pdfjtdict.setTP(tp);
    pdfjtdict.setTY(ty);
    // V is a primitive double, so no null check is needed; U is checked inside setU.
    pdfjtdict.setV(v);
    pdfjtdict.setU(u);
    return pdfjtdict;
  }

  public static PDF3DMeasurementLD3 getInstance(CosObject object) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(object) == null)
      return null;

    PDF3DMeasurementLD3 instance = PDFCosObject.getCachedInstance(object, PDF3DMeasurementLD3.class);
    if (instance == null)
      instance = new PDF3DMeasurementLD3(object);

    return instance;
  }

  public double[] getAP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // instanceof is false both for a missing entry and for a non-array value, so either case
    // returns null rather than throwing.
    CosObject object = getDictionaryValue(k_AP);
    if (object instanceof CosArray)
    {
      return ((CosArray)object).getArrayDouble();
    }
    return null;
  }

  public void setAP(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Only null is refused; the array length is not checked, so an array of any size is written as
    // given.
    if (value == null)
      throw new PDFInvalidDocumentException("AP is a required key.");

    setDictionaryArrayValue(k_AP, value);
  }

  public boolean hasAP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_AP);
  }

  public double[] getA1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject object = getDictionaryValue(k_A1);
    if (object instanceof CosArray)
    {
      return ((CosArray)object).getArrayDouble();
    }
    return null;
  }

  public void setA1(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null)
      throw new PDFInvalidDocumentException("A1 is a required key.");

    setDictionaryArrayValue(k_A1, value);
  }

  public boolean hasA1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A1);
  }

  public PDFText getN1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N1));
  }

  /**
   * Unlike the required keys, N1 gets no null check here, so null handling is left to
   * setDictionaryTextValue.
   */
  public void setN1(PDFText value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryTextValue(k_N1, value);
  }

  public boolean hasN1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N1);
  }

  public double[] getA2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject object = getDictionaryValue(k_A2);
    if (object instanceof CosArray)
    {
      return ((CosArray)object).getArrayDouble();
    }
    return null;
  }

  public void setA2(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null)
      throw new PDFInvalidDocumentException("A2 is a required key.");

    setDictionaryArrayValue(k_A2, value);
  }

  public boolean hasA2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_A2);
  }

  public PDFText getN2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N2));
  }

  public void setN2(PDFText value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryTextValue(k_N2, value);
  }

  public boolean hasN2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N2);
  }

  public double[] getTP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject object = getDictionaryValue(k_TP);
    if (object instanceof CosArray)
    {
      return ((CosArray)object).getArrayDouble();
    }
    return null;
  }

  public void setTP(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null)
      throw new PDFInvalidDocumentException("TP is a required key.");

    setDictionaryArrayValue(k_TP, value);
  }

  public boolean hasTP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TP);
  }

  public double[] getTY() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject object = getDictionaryValue(k_TY);
    if (object instanceof CosArray)
    {
      return ((CosArray)object).getArrayDouble();
    }
    return null;
  }

  public void setTY(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null)
      throw new PDFInvalidDocumentException("TY is a required key.");

    setDictionaryArrayValue(k_TY, value);
  }

  public boolean hasTY() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TY);
  }

  public double getTS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Returns a primitive, so it cannot report absence with null; call hasTS first to tell whether
    // the key exists.
    return getDictionaryDoubleValue(k_TS);
  }

  public void setTS(double value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(k_TS, value);
  }

  public boolean hasTS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TS);
  }

  public double[] getC() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray cosarray = getDictionaryArrayValue(k_C);
    // The read starts at index 1, skipping the colour-space name that setC stores at index 0; a
    // missing entry yields null.
    return ((cosarray == null) ? null : cosarray.getArrayDouble(1, 3));
  }

  public CosArray createCosArrayFromDoubleArraySize3(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Requires exactly three values, so {1.0, 0.0, 0.0} passes while a two-element array throws; a
    // null argument fails with NullPointerException when its length is read.
    if (value.length != 3)
      throw new PDFInvalidDocumentException("3 element array is expected.");

    // The new array is created in this object's document but is returned to the caller, not stored
    // in this dictionary.
    CosArray cosarray = PDFCosObject.newCosArray(getPDFDocument());
    for (int i = 0; i < value.length; i++)
      cosarray.addDouble(value[i]);

    return cosarray;
  }

  public void setC(double[] value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Null is refused because C must stay present once set.
    if (value == null)
      throw new PDFInvalidParameterException("C is a required key therefore cannot be removed.");

    // The values are written starting at index 1, so {1.0, 0.0, 0.0} ends up as the name at index
    // 0 followed by 1.0, 0.0 and 0.0.
    CosArray cosarray = setDictionaryArrayValue(k_C, 1, value);
    // This step needs the array returned by the call above, so it must come after it; it fills the
    // leading slot with DeviceRGB.
    cosarray.setName(0, ASName.k_DeviceRGB);
  }

  public boolean hasC() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_C);
  }

  public double getV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryDoubleValue(k_V);
  }

  public void setV(double value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryDoubleValue(k_V, value);
  }

  public boolean hasV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_V);
  }

  public PDFText getU() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_U));
  }

  public void setU(PDFText value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // U is required, so null throws here, whereas setUT accepts any value and passes it on.
    if (value == null)
      throw new PDFInvalidDocumentException("U is a required key.");

    setDictionaryTextValue(k_U, value);
  }

  public boolean hasU() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_U);
  }

  public int getP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Returns a primitive int; use hasP to check whether the entry is present.
    return getDictionaryIntValue(k_P);
  }

  public void setP(int value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(k_P, value);
  }

  public boolean hasP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_P);
  }

  public PDFText getUT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_UT));
  }

  public void setUT(PDFText value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryTextValue(k_UT, value);
  }

  public boolean hasUT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_UT);
  }

  public PDF3DVPDict getS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The S entry is read back through the PDF3DVPDict wrapper, while setS stores a raw
    // CosDictionary as given.
    return PDF3DVPDict.getInstance(getDictionaryCosObjectValue(k_S));
  }

  public void setS(CosDictionary value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryValue(k_S, value);
  }

  public boolean hasS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_S);
  }
}
