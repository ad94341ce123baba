/*
 * Builds the normal appearance stream for a PDF annotation and installs it on that annotation. The
 * static generateAppearance picks a concrete generator from the annotation's runtime type and
 * calls that generator's drawing method. Each generator draws through an AnnotAPWriter made in
 * initialize, then createAndSetAppearance turns the writer's content into a form XObject and sets
 * it as the only normal appearance. The rotation setting lives in one static field shared by every
 * generator and every call, and initialize reads it, so it must be set before generation starts.
 * The remaining helpers compute rectangles, fringes, line-ending back-off and rotation matrices
 * for the subclasses.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnderline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithFringe;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Base for the per-type generators, where T is the annotation subtype each one draws.
 */
public abstract class AnnotationAppearanceGenerator<T extends PDFAnnotation>
{
  protected static final double ONE_EIGHTH_PI_DOUBLE = 0.39269908169872414D;

  /**
   * Stays null until initialize runs, and maybeWrapForOpacity may later swap it for an outer
   * writer, so subclasses must read the field after those calls.
   */
  protected AnnotAPWriter writer = null;

  /**
   * Starts as NoRotate and is changed only by the three-argument generateAppearance and
   * setRotationEnum. The value persists for all later generations in the same class loader until
   * it is set again.
   */
  private static PDFAnnotationRotationEnum rotationEnum = PDFAnnotationRotationEnum.NoRotate;

  /**
   * The font set is passed only to the FreeText generator. An annotation whose type matches none
   * of the branches is left unchanged, and no error is raised.
   */
  public static void generateAppearance(PDFAnnotation paramPDFAnnotation,
      PDFFontSet paramPDFFontSet) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException,
      PDFFontException {
    if (paramPDFAnnotation instanceof PDFAnnotationCircle)
      new CircleAppearanceGenerator()
          .drawCircle((PDFAnnotationCircle) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationSquare)
      new SquareAppearanceGenerator()
          .generateSquareAppearance((PDFAnnotationSquare) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationPolyline)
      new PolylineAppearanceGenerator()
          .generatePolylineAppearance((PDFAnnotationPolyline) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationPolygon)
      new PolygonAppearanceGenerator()
          .generatePolygonAppearance((PDFAnnotationPolygon) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationHighlight)
      new HighlightAppearanceGenerator()
          .generateHighlightAppearance((PDFAnnotationHighlight) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationUnderline)
      new UnderlineAppearanceGenerator()
          .generateUnderline((PDFAnnotationUnderline) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationSquiggly)
      new SquigglyAppearanceGenerator()
          .generateSquiggly((PDFAnnotationSquiggly) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationStrikeOut)
      new StrikeOutAppearanceGenerator()
          .generateStrikeOut((PDFAnnotationStrikeOut) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationLine)
      new LineAppearanceGenerator()
          .generateLineAppearance((PDFAnnotationLine) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationCaret)
      new CaretAppearanceGenerator()
          .drawCaret((PDFAnnotationCaret) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationInk)
      new InkAppearanceGenerator()
          .generateInkAppearance((PDFAnnotationInk) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationFreeText)
      new FreeTextAppearanceGenerator(paramPDFFontSet)
          .generateFreeTextAppearance((PDFAnnotationFreeText) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationRedaction)
      new RedactionAppearanceGenerator()
          .generateRedactionAppearance((PDFAnnotationRedaction) paramPDFAnnotation);
    else if (paramPDFAnnotation instanceof PDFAnnotationStamp)
      new StampAnnotApGenerator()
          .generateAppearanceInternal((PDFAnnotationStamp) paramPDFAnnotation);
  }

  public static void generateAppearance(PDFAnnotation paramPDFAnnotation,
      PDFFontSet paramPDFFontSet,
      PDFAnnotationRotationEnum paramPDFAnnotationRotationEnum)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException, PDFFontException
  {
    // The rotation is stored before the check, so NoAPRegeneration still replaces the shared
    // setting that later two-argument calls will use.
    rotationEnum = paramPDFAnnotationRotationEnum;
    if (rotationEnum != PDFAnnotationRotationEnum.NoAPRegeneration)
      generateAppearance(paramPDFAnnotation, paramPDFFontSet);
  }

  protected void generateAppearanceInternal(T paramT)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException, PDFFontException
  {
    // The base implementation only creates the writer, so an override has to call super before it
    // draws anything.
    initialize(paramT);
  }

  protected void initialize(T paramT)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    this.writer = new AnnotAPWriter(paramT);
    // The writer copies the shared rotation when it is created, so changing rotationEnum
    // afterwards does not affect a generation already in progress.
    this.writer.setRotation(rotationEnum);
  }

  /**
   * Sets the annotation rectangle to the second rectangle, or to the first one when the second is
   * null. For annotations with a fringe, it also records how far each edge of the first rectangle
   * lies inside that rectangle.
   */
  protected void setRect(T paramT, PDFRectangle paramPDFRectangle1, PDFRectangle paramPDFRectangle2)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException
  {
    PDFRectangle localPDFRectangle = paramPDFRectangle2 != null ? paramPDFRectangle2
      : paramPDFRectangle1;
    paramPDFRectangle1.normalized(paramT.getPDFDocument());
    localPDFRectangle.normalized(paramT.getPDFDocument());
    paramT.setRect(localPDFRectangle);
    // Example: an inner rectangle of (10,10,90,90) and an outer one of (5,5,95,95) give a fringe
    // of [5,5,5,5]. When the second argument is null, both rectangles are the same object and
    // every fringe value is 0.
    if ((paramT instanceof PDFAnnotationWithFringe))
    {
      PDFAnnotationWithFringe localPDFAnnotationWithFringe = (PDFAnnotationWithFringe)paramT;
      // Fringe order is left, bottom, right, top, each taken as the distance by which the first
      // rectangle's edge lies inside the second's.
      double[] arrayOfDouble = { 
        paramPDFRectangle1.left() - localPDFRectangle.left(), 
        paramPDFRectangle1.bottom() - localPDFRectangle.bottom(), 
        localPDFRectangle.right() - paramPDFRectangle1.right(), 
        localPDFRectangle.top() - paramPDFRectangle1.top() };
      localPDFAnnotationWithFringe.setFringe(arrayOfDouble);
    }
  }

  protected void createAndSetAppearance(T paramT, PDFRectangle paramPDFRectangle)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The form takes its bounds from the given rectangle, and the appearance dictionary that
    // replaces the old one holds only this normal appearance.
    PDFXObjectForm localPDFXObjectForm = this.writer.toFormXObject(paramT.getPDFDocument(), paramPDFRectangle);
    PDFAppearance localPDFAppearance = PDFAppearance.newInstance(paramT.getPDFDocument());
    localPDFAppearance.setNormalAppearance(localPDFXObjectForm);
    paramT.setAppearance(localPDFAppearance);
  }

  protected void createAndSetAppearance(T paramT, PDFRectangle paramPDFRectangle1, PDFRectangle paramPDFRectangle2)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFXObjectForm localPDFXObjectForm = this.writer.toFormXObject(paramT.getPDFDocument(), paramPDFRectangle1);
    PDFAppearance localPDFAppearance = PDFAppearance.newInstance(paramT.getPDFDocument());
    localPDFAppearance.setNormalAppearance(localPDFXObjectForm);
    paramT.setAppearance(localPDFAppearance);
    // The form is first built from the first rectangle, and its BBox is then overwritten with the
    // second one. This lets the visible area differ from the area used to build the form.
    localPDFXObjectForm.setBBox(paramPDFRectangle2);
  }

  // Wraps the current content in nested form XObjects when a blend mode or a partial opacity is given.
  protected void maybeWrapForOpacity(T paramT, Number paramNumber, ASName paramASName)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException
  {
    // Wrapping happens for any blend mode other than null or Normal, or for an opacity in the
    // range from 0 up to but not including 1. For example, 0.5 wraps, while 1.0, -0.2 and null
    // (with no blend mode) do not.
    if (((paramASName != null) && (paramASName != ASName.k_Normal)) || ((paramNumber != null) && !(paramNumber.doubleValue() < 0.0D) && !(paramNumber.doubleValue() >= 1.0D)))
    {
      // Takes the bounds of everything drawn so far, then makes them the annotation rectangle with
      // no outer rectangle, so any fringe becomes zero.
      PDFRectangle localPDFRectangle = this.writer.getBounds(paramT.getPDFDocument());

      setRect(paramT, localPDFRectangle, null);

      // Freezes the current drawing into an inner form XObject, which the new writer then paints
      // as a single object.
      PDFXObjectForm localPDFXObjectForm = this.writer.toFormXObject(paramT.getPDFDocument(), localPDFRectangle);

      AnnotAPWriter localAnnotAPWriter = new AnnotAPWriter(paramT);

      localAnnotAPWriter.contentWriter.write(localPDFXObjectForm);

      // Maps the form's BBox through its matrix to find where the form lands in the outer space.
      // Extending the bounds with two opposite corners makes getBounds cover it.
      ASRectangle localASRectangle = localPDFXObjectForm.getBBox().getRectangle().transform(new ASMatrix(localPDFXObjectForm.getMatrix()));

      localAnnotAPWriter.extendBounds(localASRectangle.left(), localASRectangle.top(), false);
      localAnnotAPWriter.extendBounds(localASRectangle.right(), localASRectangle.bottom(), false);

      // The style writer applies the opacity and blend mode before it draws the middle form, so
      // the style acts on the whole group at once and not on each stroke separately.
      AnnotAPWriter styledWriter = new AnnotAPWriter(paramT);

      styledWriter.applyStyle(paramT, false, null, null, paramNumber, paramASName);

      // Builds the middle form from the writer that drew the inner form, which yields three levels
      // of nesting: the style writer holds the middle form, and the middle form holds the inner
      // form.
      localPDFRectangle = localAnnotAPWriter.getBounds(paramT.getPDFDocument());

      localPDFXObjectForm = localAnnotAPWriter.toFormXObject(paramT.getPDFDocument(), localPDFRectangle);

      styledWriter.contentWriter.write(localPDFXObjectForm);

      localASRectangle = localPDFXObjectForm.getBBox().getRectangle().transform(new ASMatrix(localPDFXObjectForm.getMatrix()));

      styledWriter.extendBounds(localASRectangle.left(), localASRectangle.top(), false);
      styledWriter.extendBounds(localASRectangle.right(), localASRectangle.bottom(), false);

      // Callers that later call createAndSetAppearance use this outermost writer, so the styled
      // wrapper becomes the appearance.
      this.writer = styledWriter;
    }
  }

  /**
   * Returns true when the line must be shortened to make room for its ending. It returns false
   * only for None, ROpenArrow, RClosedArrow, Slash and Butt.
   */
  protected boolean backOffLineForArrowHead(PDFAnnotationLine.LineEnding paramLineEnding)
  {
    return (paramLineEnding != PDFAnnotationLine.LineEnding.None) && 
      (paramLineEnding != PDFAnnotationLine.LineEnding.ROpenArrow) && 
      (paramLineEnding != PDFAnnotationLine.LineEnding.RClosedArrow) && 
      (paramLineEnding != PDFAnnotationLine.LineEnding.Slash) && 
      (paramLineEnding != PDFAnnotationLine.LineEnding.Butt);
  }

  /**
   * Insets the annotation rectangle by four values in the order left, bottom, right, top, so the
   * array needs at least four entries. Example: a rectangle of (0,0,100,50) with insets [2,3,4,5]
   * gives (2,3,96,45). A missing rectangle gives an all-zero rectangle and ignores the insets.
   */
  protected PDFRectangle getRect(PDFAnnotation paramPDFAnnotation, double[] paramArrayOfDouble)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFRectangle localPDFRectangle = paramPDFAnnotation.getRect();
    if (localPDFRectangle != null)
    {
      if (paramArrayOfDouble != null)
      {
        localPDFRectangle = PDFRectangle.newInstance(paramPDFAnnotation.getPDFDocument(), localPDFRectangle.left() + paramArrayOfDouble[0], localPDFRectangle.bottom() + paramArrayOfDouble[1], localPDFRectangle.right() - paramArrayOfDouble[2], localPDFRectangle.top() - paramArrayOfDouble[3]).normalized(paramPDFAnnotation.getPDFDocument());
      }

    }
    else
    {
      localPDFRectangle = PDFRectangle.newInstance(paramPDFAnnotation.getPDFDocument(), 0.0D, 0.0D, 0.0D, 0.0D);
    }

    return localPDFRectangle;
  }

  /**
   * The angle is in radians, as AffineTransform.rotate expects. A positive angle adds a
   * translation by the midpoint of the two corner offsets, a negative angle uses their
   * component-wise minimum, and zero returns a pure identity matrix.
   */
  protected ASMatrix applyRotation(double paramDouble, PDFRectangle paramPDFRectangle)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    ASMatrix localASMatrix = ASMatrix.createIdentityMatrix().rotate(paramDouble);
    AffineTransform localAffineTransform = new AffineTransform();
    localAffineTransform.rotate(paramDouble);
    Point2D localPoint2D1 = transformPoint2D(paramPDFRectangle.llx(), paramPDFRectangle.lly(), localAffineTransform);
    Point2D localPoint2D2 = transformPoint2D(paramPDFRectangle.urx(), paramPDFRectangle.ury(), localAffineTransform);
    if (paramDouble > 0.0D)
      localASMatrix = localASMatrix.translate((localPoint2D1.getX() + localPoint2D2.getX()) / 2.0D, (localPoint2D1.getY() + localPoint2D2.getY()) / 2.0D);
    if (paramDouble < 0.0D) {
      localASMatrix = localASMatrix.translate(Math.min(localPoint2D1.getX(), localPoint2D2.getX()), Math.min(localPoint2D1.getY(), localPoint2D2.getY()));
    }
    return localASMatrix;
  }

  /**
   * Returns the original point minus its rotated image, not the rotated point itself. Example:
   * rotating (1,0) by pi/2 gives (0,1), so the result is (1,-1).
   */
  protected Point2D transformPoint2D(double paramDouble1, double paramDouble2, AffineTransform paramAffineTransform)
  {
    Point2D.Double localPoint2D1 = new Point2D.Double(paramDouble1, paramDouble2);
    Point2D localPoint2D2 = new Point2D.Double(0.0D, 0.0D);
    paramAffineTransform.transform(localPoint2D1, localPoint2D2);
    localPoint2D2.setLocation(paramDouble1 - localPoint2D2.getX(), paramDouble2 - localPoint2D2.getY());
    return localPoint2D2;
  }

  /**
   * Unions the rectangle with its copy rotated by the annotation's rotation, so the result covers
   * both orientations.
   */
  protected PDFRectangle getTransformedRectangle(PDFAnnotation paramPDFAnnotation, PDFRectangle paramPDFRectangle, double paramDouble1, double paramDouble2)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    int i = paramPDFAnnotation.getRotation();
    double d1 = paramPDFRectangle.llx();
    double d2 = paramPDFRectangle.lly();
    double d3 = paramPDFRectangle.urx();
    double d4 = paramPDFRectangle.ury();
    PDFRectangle localPDFRectangle = i > 0 ? paramPDFRectangle.rotate(i) : paramPDFRectangle.rotate(i);
    localPDFRectangle = PDFRectangle.newInstance(paramPDFAnnotation.getPDFDocument(), Math.min(localPDFRectangle.llx(), d1), Math.min(localPDFRectangle.lly(), d2), Math.max(localPDFRectangle.urx(), d3), Math.max(localPDFRectangle.ury(), d4));

    return localPDFRectangle;
  }

  /**
   * Changes only the shared rotation that later generations will read, and starts no generation.
   */
  public static void setRotationEnum(PDFAnnotationRotationEnum paramPDFAnnotationRotationEnum)
  {
    rotationEnum = paramPDFAnnotationRotationEnum;
  }

  protected static class Arc
  {
    protected double t1;
    protected double t2;
    protected double m_radius;
    protected ASCoordinate m_center;

    /**
     * The constructor takes the center before the radius, even though the radius is stored last.
     */
    protected Arc(double paramDouble1, double paramDouble2, ASCoordinate paramASCoordinate, double paramDouble3)
    {
      this.t1 = paramDouble1;
      this.t2 = paramDouble2;
      this.m_center = paramASCoordinate;
      this.m_radius = paramDouble3;
    }
  }

  protected static class Quad
  {
    protected ASCoordinate br;
    protected ASCoordinate bl;
    protected ASCoordinate tr;
    protected ASCoordinate tl;

    /**
     * Reads eight numbers from the given offset, so the array needs at least offset+8 entries. The
     * pairs at offset+0, +2, +4 and +6 go to tl, tr, bl and br in that order.
     */
    protected Quad(double[] paramArrayOfDouble, int paramInt)
    {
      this.br = new ASCoordinate(paramArrayOfDouble[(paramInt + 6)], paramArrayOfDouble[(paramInt + 7)]);
      this.bl = new ASCoordinate(paramArrayOfDouble[(paramInt + 4)], paramArrayOfDouble[(paramInt + 5)]);
      this.tr = new ASCoordinate(paramArrayOfDouble[(paramInt + 2)], paramArrayOfDouble[(paramInt + 3)]);
      this.tl = new ASCoordinate(paramArrayOfDouble[(paramInt + 0)], paramArrayOfDouble[(paramInt + 1)]);
    }
  }
}
