package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A PDFRectangle is a class that represents a PDF rectangle object.
 */

public class PDFRectangle extends PDFCosObject
{
  /** Private constructor. */
  private PDFRectangle(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Static factory method used to construct or retrieve an instance of
   * PDFRectangle based on the supplied Cos object.
   * @param cosObject (Required.) The underlying Cos object or null.
   * @return An instance of PDFRectangle or null if cosObject is null.
   */
  public static PDFRectangle getInstance(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    if (checkNullCosObject(cosObject) == null)
    {
      return null;
    }

    PDFRectangle result =
            PDFCosObject.getCachedInstance(cosObject,
                                           PDFRectangle.class);
    if (result == null)
    {
      result = new PDFRectangle(cosObject);
    }
    return result;
  }

  /**
   * Static factory method used to construct an instance of
   * PDFRectangle based on the specified geometry and underlying document.
   * @param pdfDocument (Required.) The PDF document where the rectangle
   * will reside.
   * @param llx (Required.) The lower-left x value for the rectangle.
   * @param lly (Required.) The lower-left y value for the rectangle.
   * @param urx (Required.) The upper-right x value for the rectangle.
   * @param ury (Required.) The upper-right y value for the rectangle.
   * @return An instance of PDFRectangle.
   */
  public static PDFRectangle newInstance(final PDFDocument pdfDocument,
                                         final double llx, final double lly,
                                         final double urx, final double ury)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // The corners are appended in the order llx, lly, urx, ury, which is the order llx() to ury()
    // read by index. Values are stored as given, so urx may be below llx.
    final CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);
    final PDFRectangle newRectangle = new PDFRectangle(cosArray);
    cosArray.addDouble(llx);
    cosArray.addDouble(lly);
    cosArray.addDouble(urx);
    cosArray.addDouble(ury);
    return newRectangle;
  }

  /**
   * <p>Static factory method used to construct
   * an instance of PDFRectangle based on the specified geometry
   * and underlying document.</p>
   * @param pdfDocument (Required.) The PDF document where the rectangle
   * will reside.
   * @param rect (Required.) The ASRectangle defining the geometry coordinates
   * of the complete rectangle.
   * @return A PDFRectangle object.
   * @exception PDFInvalidDocumentException
   * @exception PDFIOException
   * @exception PDFSecurityException
   */
  public static PDFRectangle newInstance(final PDFDocument pdfDocument,
                                         final ASRectangle rect)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // ASRectangle left, bottom, right and top map to array slots 0, 1, 2 and 3.
    return newInstance(pdfDocument, rect.left(), rect.bottom(),
                       rect.right(), rect.top());
  }

  /**
   * @return An ASRectangle object coinciding with this PDFRectangle object.
   */
  public ASRectangle getRectangle()
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // left() to top() return the raw slots. An unnormalized array therefore yields an ASRectangle
    // whose left exceeds its right.
    return new ASRectangle(left(), bottom(), right(), top());
  }

  /**
   * @return The array values for this PDFRectangle object.
   */
  public double[] getValues() throws PDFCosParseException,
          PDFIOException, PDFSecurityException
  {
    final CosArray cosArray = getCosArray();
    // Only indices 0 to 3 are read; any further entries are ignored.
    final double[] rectArray =
    {
            cosArray.getDouble(0),
            cosArray.getDouble(1),
            cosArray.getDouble(2),
            cosArray.getDouble(3)
    };

    return rectArray;
  }

  /**
   * @return A normalized PDFRectangle object with the values of left,
   * bottom, right, and top arranged in ascending order.
   */
  public PDFRectangle normalized(final PDFDocument pdfDocument)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // Example: [10, 20, 5, 8] becomes [5, 8, 10, 20]. The result is a new array in the given
    // document, and this rectangle is left unchanged.
    final double[] norm =
    {
            Math.min(left(), right()),
            Math.min(bottom(), top()),
            Math.max(left(), right()),
            Math.max(bottom(), top())
    };
    return newInstance(pdfDocument,
                       norm[0], norm[1], norm[2], norm[3]);
  }

  /**
   * @return The PDF rectangle's lower-left x coordinate.
   */
  public double llx() throws PDFInvalidDocumentException, PDFIOException,
                             PDFSecurityException
  {
    return getCosArray().getDouble(0);
  }

  /**
   * @return The PDF rectangle's lower-left y coordinate.
   */
  public double lly() throws PDFInvalidDocumentException, PDFIOException,
                             PDFSecurityException
  {
    return getCosArray().getDouble(1);
  }

  /**
   * @return The PDF rectangle's upper-right x coordinate.
   */
  public double urx() throws PDFInvalidDocumentException, PDFIOException,
                             PDFSecurityException
  {
    return getCosArray().getDouble(2);
  }

  /**
   * @return The PDF rectangle's upper-right y coordinate.
   */
  public double ury() throws PDFInvalidDocumentException, PDFIOException,
                             PDFSecurityException
  {
    return getCosArray().getDouble(3);
  }

  /**
   * @return The PDF rectangle's left x coordinate.
   */
  public double left() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    // Returns slot 0 as stored, not the smaller x. For an unnormalized rectangle, left() can be
    // greater than right().
    return llx();
  }

  /**
   * @return The PDF rectangle's bottom y coordinate.
   */
  public double bottom() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return lly();
  }

  /**
   * @return The PDF rectangle's right x coordinate.
   */
  public double right() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return urx();
  }

  /**
   * @return The PDF rectangle's top y coordinate.
   */
  public double top() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return ury();
  }

  /**
   * @return The absolute value of the PDF rectangle's x-axis length.
   */
  public double width() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    // The absolute value makes the width independent of corner order. For example, llx 10 and urx
    // 4 give 6.
    return java.lang.Math.abs(urx() - llx());
  }

  /**
   * @return The absolute value of the PDF rectangle's y-axis length.
   */
  public double height() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return java.lang.Math.abs(ury() - lly());
  }

  /**
   * Indicates if this PDF rectangle contains another specified
   * PDF rectangle.
   * @param rect (Required.) The PDF rectangle to query.
   * @return True if this PDF rectangle contains the specified PDF rectangle.
   */
  public boolean contains(final PDFRectangle rect)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // Neither rectangle is normalized here. A rectangle with urx < llx or ury < lly gets a
    // negative size, and Rectangle2D.contains then returns false.
    final java.awt.geom.Rectangle2D.Double rect2D =
    new java.awt.geom.Rectangle2D.Double(llx(), lly(), urx() - llx(),
                                         ury() - lly());
    return rect2D.contains(rect.llx(),
                           rect.lly(),
                           rect.urx() - rect.llx(),
                           rect.ury() - rect.lly());
  }

  /**
   * Indicates if this PDF rectangle intersects another specified
   * PDF rectangle.
   * @param rect (Required.) The PDF rectangle to query.
   * @return True if this PDF rectangle intersects the specified PDF rectangle.
   */
  public boolean intersects(final PDFRectangle rect)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    boolean b = false;
    final java.awt.geom.Rectangle2D.Double rect2D =
    new java.awt.geom.Rectangle2D.Double(llx(), lly(), urx() - llx(),
                                         ury() - lly());
    // Only the argument's width and height are made absolute. Its origin stays at its own llx and
    // lly, and this rectangle's size stays signed.
    final java.awt.geom.Rectangle2D.Double rect2DSpecified =
    new java.awt.geom.Rectangle2D.Double(
                                         rect.llx(),
                                         rect.lly(),
                                         java.lang.Math.abs(
                                                            rect.urx() - rect.llx()),
                                                            java.lang.Math.abs(
                                                                               rect.ury() - rect.lly())
                                                                               );
    if (rect2D.intersects(rect2DSpecified))
    {
      b = true;
    }

    return b;
  }

  /**
   * Creates a new PDFRectangle instance from the union of this
   * PDFRectangle and another PDFRectangle.
   * @param rect (Required.) The PDFRectangle instance to query.
   * @return A PDFRectangle instance that is the union of
   * this PDFRectangle and another PDFRectangle.
   */
  public PDFRectangle
  createUnion(final PDFRectangle rect)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    PDFRectangle newRectangle = null;
    java.awt.geom.Rectangle2D.Double rectActual;
    java.awt.geom.Rectangle2D.Double rect2D_1;
    java.awt.geom.Rectangle2D.Double rect2D_2;

    rect2D_1 =
    new java.awt.geom.Rectangle2D.Double(llx(), lly(), urx() - llx(),
                                         ury() - lly());
    rect2D_2 =
    new java.awt.geom.Rectangle2D.Double(rect.llx(),
                                         rect.lly(),
                                         rect.urx() - rect.llx(),
                                         rect.ury() - rect.lly());
    rectActual = new java.awt.geom.Rectangle2D.Double();
    // setRect copies the union into a Double so that x, y, width and height can be read. Example:
    // [0,0,2,2] united with [1,1,5,3] gives x 0, y 0, width 5, height 3, so [0,0,5,3].
    rectActual.setRect(rect2D_1.createUnion(rect2D_2));
    // The result is created in this rectangle's document, not in the argument's.
    newRectangle = newInstance(
                               getPDFDocument(), rectActual.x, rectActual.y,
                               (rectActual.x + rectActual.width),
                               (rectActual.y + rectActual.height));

    return newRectangle;
  }

  /**
   * Creates a new PDFRectangle instance from intersection of this
   * PDFRectangle and another PDFRectangle.
   * @param rect (Required.) The PDFRectangle instance to query.
   * @return A PDFRectangle instance that is the intersection of
   * this PDFRectangle and another PDFRectangle.
   */
  public PDFRectangle createIntersection(final PDFRectangle rect)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    PDFRectangle newRectangle = null;
    java.awt.geom.Rectangle2D.Double rectActual;
    java.awt.geom.Rectangle2D.Double rect2D_1;
    java.awt.geom.Rectangle2D.Double rect2D_2;
    rect2D_1 =
    new java.awt.geom.Rectangle2D.Double(llx(), lly(), urx() - llx(),
                                         ury() - lly());
    rect2D_2 =
    new java.awt.geom.Rectangle2D.Double(rect.llx(),
                                         rect.lly(),
                                         rect.urx() - rect.llx(),
                                         rect.ury() - rect.lly());
    rectActual = new java.awt.geom.Rectangle2D.Double();
    // Disjoint inputs produce negative sizes. For example, [0,0,1,1] and [3,3,4,4] give x 3, y 3,
    // width -2, height -2, stored as [3,3,1,1].
    rectActual.setRect(rect2D_1.createIntersection(rect2D_2));
    newRectangle = newInstance(
                               getPDFDocument(), rectActual.x, rectActual.y,
                               (rectActual.x + rectActual.width),
                               (rectActual.y + rectActual.height));

    return newRectangle;
  }

  /**
   * @return Returns true if both the width and the height of this rectangle
   * are non-zero.
   * This test is not sensitive to negative or relative dimensions.
   */
  public boolean hasNonZeroDimensions()
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException {
    // An all-zero array returns false immediately. Otherwise, a width or height of exactly zero
    // returns false.
    if (llx() == 0 && lly() == 0 && urx() == 0 && ury() == 0)
    {
      return false;
    }
    else if ((height() == 0) || (width() == 0))
    {
      return false;
    }

    return true;
  }

  /**
   * Tests whether the dimensions of this rectangle are not almost equal to zero.
   * This test is not sensitive to negative or relative dimensions.
   * @param precision (Required.) Tolerance below which a value is treated
   * as zero.
   *
   * @return Returns true if the dimensions of this rectangle are not almost
   * equal to zero.
   */
  public boolean hasNonZeroDimensions(double precision)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException {
    // The comparison is strict, so a dimension equal to precision counts as nonzero. For example,
    // with precision 0.01, corners [0,0,0.005,5] return false because the width is 0.005.
    if (java.lang.Math.abs(llx()) < precision &&
        java.lang.Math.abs(lly()) < precision &&
        java.lang.Math.abs(urx()) < precision &&
        java.lang.Math.abs(ury()) < precision) {
      return false;
    } else if ((height() < precision) || (width() < precision)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the smallest rectangle with horizontal and vertical sides that contains this
   * rectangle rotated the specified degree amount.
   * @param degrees Degree of rotation applied to this PDFRectangle. No
   * validation is performed on the value.
   */
  public PDFRectangle rotate(final int degrees)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException {
    // The rotation is about the origin, not the rectangle's centre, so the result moves as well as
    // changing size. For example, 180 degrees maps [1,1,3,2] to [-3,-2,-1,-1].
    final ASRectangle src = getRectangle();
    final ASMatrix transformation = createRotationMatrix(degrees);
    final ASRectangle xformd = src.transform(transformation);
    // A new rectangle is created in the same document; this rectangle is not modified.
    return newInstance(getPDFDocument(), xformd);
  }

  /**
   * Returns the smallest rectangle with horizontal and vertical sides that contains this
   * rectangle rotated the specified degree amount.
   * @param srcRect (Required.) The PDF rectangle to be rotated.
   * @param degrees Degree of rotation applied to the PDFRectangle. No
   * validation is performed on the value.
   */
  public static PDFRectangle rotate(final PDFRectangle srcRect, final int degrees)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException {
    // Same as the instance method. The result is placed in srcRect's document and srcRect is left
    // unchanged.
    final ASRectangle src = srcRect.getRectangle();
    final ASMatrix transformation = createRotationMatrix(degrees);
    final ASRectangle xformd = src.transform(transformation);
    return newInstance(srcRect.getPDFDocument(), xformd);
  }

  /**
   * @return Returns a rotation transformation matrix for the specified
   * number of degrees.
   */
  private static ASMatrix createRotationMatrix(final int degrees)
  {
    // Any int is accepted and converted to radians, so 450 acts as 90, up to floating-point error.
    final ASMatrix transformation =
            ASMatrix.createIdentityMatrix().rotate(java.lang.Math.toRadians(degrees));
    return transformation;
  }
}
