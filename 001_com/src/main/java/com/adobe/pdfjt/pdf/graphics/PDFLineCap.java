package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

/**
 * PDFLineCap objects represent line cap values in graphics state
 * operations.
 */
public enum PDFLineCap
{
  /** Butt cap. */
  BUTT_CAP(0),

  /** Round cap. */
  ROUND_CAP(1),

  /** Projecting square cap. */
  PROJECTING_SQUARE_CAP(2);

  /**
   * The numeric line cap code is kept here; getInstance maps the same codes back to constants.
   */
  private final int lineCap;

  private PDFLineCap(final int lineCap)
  {
    this.lineCap = lineCap;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    String retV = null;
    // The switch is on the stored code, not the ordinal. The three constants cover codes 0 to 2,
    // so the null fallback is never returned.
    switch (this.lineCap)
    {
      case 0:
        retV = "butt cap";
        break;
      case 1:
        retV = "round cap";
        break;
      case 2:
        retV = "projecting square cap";
        break;
    }
    return retV;
  }

  /**
   * Retrieves a PDFLineCap value depending on an integer value
   * from 0 to 2.
   * @param value The integer value of the PDFLineCap: 0 is a butt cap,
   * 1 is a round cap, 2 is a projecting square cap.
   * @return A valid PDFLineCap of 0, 1, or 2.
   */
  public static final PDFLineCap getInstance(final int value)
  throws PDFInvalidParameterException
  {
    PDFLineCap retV = null;
    switch (value) {
        case 0:
            retV = PDFLineCap.BUTT_CAP;
          break;
        case 1:
            retV = PDFLineCap.ROUND_CAP;
          break;
        case 2:
            retV = PDFLineCap.PROJECTING_SQUARE_CAP;
          break;
        // Codes outside 0 to 2 are rejected, not clamped to the nearest valid cap.
        default:
          throw new PDFInvalidParameterException("illegal line cap value");
    }
    return retV;
  }

}
