package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * This class holds the parameters for various CustomFilters. An object of this
 * class is passed as a parameter to the decode, encode, and
 * updateFilterParameters methods of CustomFilter.
 */
public class FilterParams extends Hashtable<String, Object>
{
  /**
   * As a Hashtable, this rejects null keys and values with NullPointerException, so an absent
   * parameter must be left out rather than stored as null.
   */
  static final long serialVersionUID = 0L;

  /**
   * DCTOutputStream takes its image size from Columns_K and Rows_K, not from these two keys.
   */
  public static final String Height_K = "Height";
  public static final String Width_K = "Width";
  /**
   * Parameter to tell a LZWOutputStream if it should close the underlying
   * OutputStream once done. The data associated with the parameter is
   * expected to be Boolean.
   */
  public static final String CloseSource_K = "CloseSource";
  /**
   * Parameter to tell RunLengthInputStream or RunLengthOutputStream to close
   * the input or output streams if encountered a buffer overrun situation.
   * The data associated with the parameter is expected to be Boolean.
   */
  public static final String AvoidInOverrun_K = "AvoidInOverrun";
  /**
   * Parameter to tell a FlateOutputStream if it should use predictors. The
   * data associated with the parameter is expected to be an ASInteger.
   */
  public static final String Predictor_K = "Predictor";
  /**
   * Parameter to tell a filter the number of columns (used when a Predictor
   * is involved). The data associated with the parameter is expected to be an
   * Integer.
   */
  public static final String Columns_K = "Columns";
  /**
   * Parameter to tell a filter the number of components (used when a
   * Predictor is involved). The data associated with the parameter is
   * expected to be an ASInteger.
   */
  public static final String Components_K = "Components";
  /**
   * Parameter to tell a filter the number of bits per component (used when a
   * Predictor is involved). The data associated with the parameter is
   * expected to be an ASInteger.
   */
  public static final String BitsPerComponent_K = "BitsPerComponent";
  /**
   * Parameter to tell a LZWOutputStream when to change the number of bits per
   * code being used (when a Predictor is involved). The data associated with
   * the parameter is expected to be an ASInteger.
   */
  public static final String EarlyChange_K = "EarlyChange";
  /**
   * Parameter to tell a filter the number of rows (used when a Predictor is
   * involved). The data associated with the parameter is expected to be an
   * Integer.
   */
  public static final String Rows_K = "Rows";
  /**
   * Parameter to tell a CCITTFaxOutputStream which style of compression is
   * being used. The data associated with the parameter is expected to be an
   * ASInteger.
   */
  public static final String K_K = "K";
  /**
   * Parameter to tell a CCITTFaxOutputStream the maximum allowed number of
   * damaged rows in a pixel map before an error is reported from the decoding
   * process. The data associated with the parameter is expected to be an
   * ASInteger.
   */
  public static final String DamagedRowsBeforeError_K = "DamagedRowsBeforeError";
  /**
   * Parameter to tell a CCITTFaxOutputStream to byteAlign the line. The data
   * associated with the parameter is expected to be an ASBoolean.
   */
  public static final String ByteAlign_K = "ByteAlign";
  /**
   * DoRTC option of a CCITTFaxOutputStream. The data associated with the
   * parameter is expected to be an ASBoolean.
   */
  public static final String DoRTC_K = "DoRTC";
  /**
   * Parameter to tell a CCITTFaxOutputStream to use an EOL when byteAlign is
   * performed. The data associated with the parameter is expected to be an
   * ASBoolean.
   */
  public static final String DoEOL_K = "DoEOL";
  /**
   * Parameter to tell a CCITTFaxOutputStream if black should be encoded as a
   * 1.
   */
  public static final String BlackIs1_K = "BlackIs1";
  /**
   * UncompressedMode option of a filter. The data associated with the
   * parameter is expected to be an ASBoolean.
   */
  public static final String UncompressedMode_K = "UncompressedMode";
  /**
   * Parameter to tell a filter which color space is being used.
   * The data associated with the parameter is expected to be a CosObject.
   */
  public static final String ColorSpace_K = "ColorSpace";
  /**
   * Parameter to tell the APPEFilter whether to inverse the Adobe
   * transformation process. The data associated with the parameter is
   * expected to be an ASBoolean.
   */
  public static final String ColorTransform_K = "ColorTransform";
  /**
   * NewlineEvery option of a filter. The data associated with the parameter
   * is expected to be an ASInteger.
   */
  public static final String NewlineEvery_K = "NewlineEvery";
  /**
   * Parameter to provide a JBIG2Filter with global symbol definitions. The
   * data associated with the parameter is expected to be an ASStream.
   */
  public static final String JBIG2Globals_K = "JBIG2Globals";
  /**
   * Parameter to tell a FlateInputStream which level of compression to use.
   * The data associated with the parameter is expected to be an Java int.
   */
  public static final String CompressionLevel_K = "CompressionLevel";
  /**
   * Parameter to tell a FlateInputStream which strategy of compression to
   * use. The data associated with the parameter is expected to be a Java
   * int.
   */
  public static final String CompressionStrategy_K = "CompressionStrategy";
  /**
   * Parameter to tell a FlateInputStream which memory level of compression
   * to use. The data associated with the parameter is expected to be a Java
   * int.
   */
  public static final String MemoryLevel_K = "MemoryLevel";
  /**
   * Parameter to tell a FlateInputStream which window bits level of
   * compression to use. The data associated with the parameter is expected
   * to be a Java int.
   */
  public static final String WindowBits_K = "WindowBits";

  /**
   * Constructs a new, empty hashtable with an initial capacity of 20.
   */
  public FilterParams()
  {
    // The capacity of 20 is only a starting size, and the table grows past it as needed.
    super(20);
  }

  /**
   * Converts the FilterParams object, which is a Hashtable, into an
   * equivalent ASDictionary so it can be placed in the dictionary of an
   * ASStream. Only Integer, Boolean and Double values are copied.
   * 
   * @return A copy of the object as an ASDictionary
   */
  public ASDictionary toASDictionary()
  {
    ASDictionary dict = new ASDictionary();

    // Hashtable enumeration order is unspecified, so the entry order of the resulting dictionary
    // is not fixed.
    for (Enumeration enu = keys(); enu.hasMoreElements();)
    {
      final String key = (String) enu.nextElement();
      // Each String key becomes an ASName with the same text, for example "Columns" becomes the
      // name Columns.
      final ASName keyName = ASName.create(key);
      final Object obj = get(key);

      // Only Integer, Boolean and Double are converted. Values of any other type, such as Long,
      // Float or CosObject, are skipped without an error.
      if (obj instanceof Integer)
      {
        dict.put(keyName, new ASNumber(((Integer) obj).intValue()));
      }
      else if (obj instanceof Boolean)
      {
        dict.put(keyName, new ASBoolean(((Boolean) obj).booleanValue()));
      }
      else if (obj instanceof Double)
      {
        dict.put(keyName, new ASNumber(((Double) obj).doubleValue()));
      }
    }
    return dict;
  }

  /**
   * Converts the FilterParams object, which is a Hashtable, into an
   * equivalent CosObject so it can be placed in the dictionary of an CosObject
   * that represents a PDFStream. Only Number, Boolean and CosObject values
   * are copied.
   * 
   * @param document
   * 		The CosDocument to which the CosObject will belong.
   * 
   * @return A copy of the object as an CosObject
   *
   * @throws PDFCosParseException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public CosObject toCosObject(CosDocument document) throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    HashMap<ASName,CosObject>  objMap = new HashMap<ASName,CosObject> ();
    for (Enumeration enu = keys(); enu.hasMoreElements();)
    {
      final String key = (String) enu.nextElement();
      final ASName keyName = ASName.create(key);
      final Object obj = get(key);

      // Unlike toASDictionary, any Number subtype is converted here, including Long and Float.
      if (obj instanceof Number)
      {
        objMap.put(keyName, document.createCosNumeric((Number)obj));
      }
      else if (obj instanceof Boolean)
      {
        objMap.put(keyName, document.createCosBoolean((Boolean) obj));
      }
      else if (obj instanceof CosObject)
      {
        // A CosObject value is passed on as the same reference, not converted by this method.
        objMap.put(keyName, (CosObject)obj);
      }
    }
    // An empty FilterParams yields an empty dictionary.
    return document.createCosDictionary(objMap, CosObject.DIRECT);
  }
}
