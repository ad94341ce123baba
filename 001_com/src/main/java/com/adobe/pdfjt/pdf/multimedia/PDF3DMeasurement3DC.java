/*
 * Wraps a 3D measurement dictionary of subtype 3DC, adding typed getters, setters and has-checks
 * for its keys on top of the PDF3DMeasurement base. newInstance writes the subtype and the two
 * required arrays A1 and TP, and the other keys are optional. Point arrays come back as double
 * arrays, or null when absent, and text keys come back as PDFText. The colour C is kept as
 * [/DeviceRGB r g b], so its getter skips the leading name. Setters of required keys throw on
 * null, while setTB and setC remove their key instead.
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
 * Typed access to a 3D measurement dictionary of subtype 3DC (3D comment note): an anchor point with a text box. Each key has a getter, a setter and a has-check.
 */
public class PDF3DMeasurement3DC extends PDF3DMeasurement
{
  /**
   * Subtype value written by newInstance; the other constants are the dictionary keys handled
   * below.
   */
  public static final ASName k_3DC = ASName.create("3DC");
  public static final ASName k_A1 = ASName.create("A1");
  public static final ASName k_N1 = ASName.create("N1");
  public static final ASName k_TP = ASName.create("TP");
  public static final ASName k_TB = ASName.create("TB");
  public static final ASName k_TS = ASName.create("TS");
  public static final ASName k_C = ASName.create("C");
  public static final ASName k_UT = ASName.create("UT");
  public static final ASName k_S = ASName.create("S");

  /**
   * Package-private, so code outside this package gets instances through newInstance or
   * getInstance.
   */
  PDF3DMeasurement3DC(CosObject obj)
      throws PDFInvalidDocumentException
  {
    super(obj);
  }

  /**
   * Builds a 3DC note from its anchor A1 and text position TP.
   */
  public static PDF3DMeasurement3DC newInstance(PDFDocument doc, double a1_i[], double tp[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dict = PDFCosObject.newCosDictionary(doc);
    PDF3DMeasurement3DC o = new PDF3DMeasurement3DC(dict);
    try
    {
      // The subtype is written first, before the point arrays. A PDFInvalidParameterException from
      // setSubtype is caught and dropped, so it never reaches the caller.
      o.setSubtype(k_3DC);
    }
    catch (PDFInvalidParameterException e)
    {
    }
    // A null a1_i or tp throws from its setter; a null tp throws after A1 has already been
    // written.
    o.setA1(a1_i);
    o.setTP(tp);
    return o;
  }

  /**
   * Null gives null; a wrapper made before for the same object is reused.
   */
  public static PDF3DMeasurement3DC getInstance(CosObject obj)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(obj) == null)
      return null;
    PDF3DMeasurement3DC o = PDFCosObject.getCachedInstance(obj, PDF3DMeasurement3DC.class);
    if (o == null)
      o = new PDF3DMeasurement3DC(obj);
    return o;
  }

  public double[] getA1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_A1);
    // Null means A1 is absent; otherwise every element is converted to a double.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setA1(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A1 is required, so null throws instead of removing the key.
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

  public PDFText getN1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFText.getInstance(getDictionaryCosObjectValue(k_N1));
  }

  public void setN1(PDFText value)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryTextValue(k_N1, value);
  }

  public boolean hasN1()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_N1);
  }

  public double[] getTP()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_TP);
    // Null means TP is absent; otherwise every element is converted.
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setTP(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // TP is required like A1, so null throws.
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

  public double[] getTB()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosArray arr = getDictionaryArrayValue(k_TB);
    return arr == null ? null : arr.getArrayDouble();
  }

  public void setTB(double value[])
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (value == null) {
      // TB is optional: null removes the key and returns before any array is written.
      removeValue(k_TB);
      return;
    }
    setDictionaryArrayValue(k_TB, value);
  }

  public boolean hasTB()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_TB);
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
      // Fills the slot kept free above, giving [/DeviceRGB r g b].
      cArray.setName(0, ASName.k_DeviceRGB);
    }
  }

  public boolean hasC()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(k_C);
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
