package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

public enum PDFLineJoin
{
  /** Miter join. */
  MITER_JOIN(0),
  /** Round join. */
  ROUND_JOIN(1),
  /** Bevel join. */
  BEVEL_JOIN(2);

  /**
   * The numeric line join code is kept here; getInstance maps the same codes back to constants.
   */
  private final int lineJoin;

  private PDFLineJoin(final int lineJoin)
  {
    this.lineJoin = lineJoin;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    String retV = null;
    // The switch is on the stored code, not the ordinal. Every constant has a case, so null is
    // never returned.
    switch (this.lineJoin)
    {
      case 0:
        retV = "miter join";
        break;
      case 1:
        retV = "round join";
        break;
      case 2:
        retV = "bevel join";
        break;
    }
    return retV;
  }

  /**
   * Retrieves a PDFLineJoin value depending on an integer value
   * from 0 to 2.
   * @param value The integer value of the PDFLineJoin: 0 is a miter join,
   * 1 is a round join, 2 is a bevel join.
   * @return A valid PDFLineJoin of 0, 1, or 2.
   */
  public static final PDFLineJoin getInstance(final int value)
  throws PDFInvalidParameterException
  {
    PDFLineJoin retV = null;
    switch (value) {
        case 0:
            retV = PDFLineJoin.MITER_JOIN;
          break;
        case 1:
            retV = PDFLineJoin.ROUND_JOIN;
          break;
        case 2:
            retV = PDFLineJoin.BEVEL_JOIN;
          break;
        default:
          // Codes outside 0 to 2 are rejected, not clamped to a valid join.
          throw new PDFInvalidParameterException("illegal line join value");
    }
    return retV;
  }

}
