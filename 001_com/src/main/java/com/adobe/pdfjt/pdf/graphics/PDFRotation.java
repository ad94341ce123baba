package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

/**
 * PDFRotation objects represent page rotation values in
 * PDFPage objects.
 */

public enum PDFRotation
{
  /** No rotation (0 degrees rotation). */
  ROTATE_0(0),

  /** Rotate 90 degrees. */
  ROTATE_90(90),

  /** Rotate 180 degrees. */
  ROTATE_180(180),

  /** Rotate 270 degrees. */
  ROTATE_270(270);

  /**
   * Holds the angle in degrees, always one of 0, 90, 180 or 270.
   */
  private final int rotation;

  private PDFRotation(final int rotation)
  {
    this.rotation = rotation;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Returns the digits, for example "90", not the constant name. Code that needs the name must
    // use name().
    return Integer.toString(this.rotation);
  }

  /**
   * @return the rotation for this instance
   */
  public int getValue()
  {
    return this.rotation;
  }

  /**
   * Retrieves a PDFRotation value depending on an integer value
   * from 0, 90, 180, or 270.
   * @param degrees The value of the PDFRotation: 0, 90, 180, or 270.
   * @return A valid PDFRotation with a value of 0, 90, 180, or 270.
   * @exception PDFInvalidParameterException
   */
  public static final PDFRotation getInstance(final int degrees)
  throws PDFInvalidParameterException
  {
    PDFRotation retV = null;
    /** In Java, sometimes % can result in a negative number.
     * In order to keep the validate strict and <br>
     * check for just the listed 4 values, this will alter the
     * negative number back to a positive 0-360.
     **/
    int tempA = degrees % 360;
    // Example: -90 % 360 is -90, which becomes 270 here, and 450 already reduced to 90 above. Any
    // int stays within range, because tempA lies strictly between -360 and 360 before the shift.
    if (tempA < 0)
    {
        tempA += 360;
    }

    // Only values 0 to 359 reach this switch. Anything that is not a multiple of 90, such as 45 or
    // 91, falls to the exception.
    switch (tempA)
    {
    case 0:
      retV = PDFRotation.ROTATE_0;
      break;
    case 90:
      retV = PDFRotation.ROTATE_90;
      break;
    case 180:
      retV = PDFRotation.ROTATE_180;
      break;
    case 270:
      retV = PDFRotation.ROTATE_270;
      break;
    default:
      throw new PDFInvalidParameterException(
        "PDFRotation must be a multiple of 90 degrees.");
    /* Any other value is illegal for /Rotate key */
    }

    return retV;
  }

}
