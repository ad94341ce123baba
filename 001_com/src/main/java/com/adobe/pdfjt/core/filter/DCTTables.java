package com.adobe.pdfjt.core.filter;

/**
 * A constants-only interface, so every field is implicitly public static final. Primitive values
 * are inlined into the classes that use them, and those classes must be recompiled if a value
 * changes.
 */
public interface DCTTables
{

  /**************/
  /* Parameters */
  /**************/
  boolean ExtendedAPPE = false;

  // for the 'code' parameter in ASDCTParams
  int ASJPEGBaseline = 0;
  int ASJPEGSequential = 1;
  int ASJPEGProgressive = 2;

  // parameter for the 'colorTransform' in ASDCTParams
  int NoColorTransform = 0;
  int RGBtoYUV = 1;
  int CMYKtoYUVK = 2;

  boolean BuildAdobeScanDir = true;
  boolean UserMarkers = false;
  boolean BuildCaption = false;

  boolean QuantCoefRaster = true;

  int NErrCounters = 513;
  int MaxErrCounter = 256;

  int ASDCTMaxColors = 4;

  /*********************/
  /* DCT-specific      */
  /*********************/
  int MAX_COMP_PER_SCAN = 4;
  int MAX_CODE_TBLS = 4;
  int DCTFlags = 0;

  /**
   * These flags use the top bits of an int. 0x80000000 is Integer.MIN_VALUE, so test these flags
   * with bitwise AND rather than by comparing magnitudes.
   */
  int avgSSFlag = 0x80000000; // 1/16 + CT: conv. bls & bypass method 0, bypass method 8
  int accurateCTFlag = 0x40000000; // Accurate CT instead of fast CT (used if ct != 0)
  int dontKnowAvgSSFlag = 0x20000000; // arithm test, jmp to ADCT6avgSS
  int dontKnowAccCTFlag = 0x10000000; // arithm test, jmp to ADCT6acc
  int dontKnowCTFlag = 0x04000000; // arithm test, jmp to ADCREFIN

  /********************************************/
  /* JPEG constants - from JPEG standard      */
  /********************************************/
  /* SOF markers */
  int SOF0_MARKER = 0xC0; /* Baseline DCT */
  /**
   * Values are the byte that follows the 0xFF prefix of a JPEG marker.
   */
  int SOF1_MARKER = 0xC1; /* Extended Sequential */
  int SOF2_MARKER = 0xC2; /* Progressive */
  int SOF3_MARKER = 0xC3; /* Lossless (sequential) */
  int SOF5_MARKER = 0xC5; /* Differential Sequential */
  int SOF7_MARKER = 0xC7; /* Differential Lossless (sequential) */
  int SOF9_MARKER = 0xC9; /* Extended Arithmetic */
  int SOFF_MARKER = 0xCF; /* Differential Lossless (arithmetic) */

  /* Markers that require length counts */
  int DHT_MARKER = 0xC4;
  int DRI_MARKER = 0xDD;

  /* Markers that have no parameter */
  int RST0_MARKER = 0xD0;
  int SOI_MARKER = 0xD8;
  int EOI_MARKER = 0xD9;
  int SOS_MARKER = 0xDA;

  /**
   * Given in decimal: 219 = 0xDB and 220 = 0xDC.
   */
  int DQT_MARKER = 219;
  int DNL_MARKER = 220;

  /**
   * 224 = 0xE0, 237 = 0xED, 238 = 0xEE, 239 = 0xEF, 254 = 0xFE and 255 = 0xFF.
   */
  int APP0_MARKER = 224; // fields: long identifier, short x,y; bw x,y; rgb thumb
  int APPD_MARKER = 237; // Photoshop IRB
  int APPE_MARKER = 238; // Adobe JPEG-specific: for transform == 'Y'CbCr, old
  int APPF_MARKER = 239; // Adobe JPEG-specific: extended for transformable
  int COM_MARKER = 254; // Comment header
  int FIL_MARKER = 255; // padding byte

  /**
   * 240 to 246 are 0xF0 to 0xF6.
   */
  int VER_MARKER = 240; // not a real marker
  int DTI_MARKER = 241; // not a real marker
  int DTF_MARKER = 242; // not a real marker
  int SRF_MARKER = 243; // not a real marker
  int SRS_MARKER = 244; // not a real marker
  int DCR_MARKER = 245; // not a real marker
  int DQS_MARKER = 246; // not a real marker

  /* compile options */
  int SLOWSTRIP = 0;
  int FAST211 = 1;
  int FAST111CT = 2;
  int FAST211CT = 3;
  int FAST1111CT = 4;
  int FAST2112CT = 5;
}
