package com.adobe.pdfjt.services.ap.annot;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorder;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;

import java.io.IOException;

/**
    Builds appearance content for PDF annotations and tracks the bounds of
    what has been drawn.
    Not thread safe.
*/
class AnnotAPWriter {

    /**
        Set once a stroking or non-stroking color has been written to the
    content stream.
    */
    boolean hasStrokeColor;
    boolean hasFillColor;
    /**
     * Used for bounds padding and for ending size; it stays 1 until applyStyle reads a border
     * width.
     */
    double lineWidth = 1.0;
    double maxStrokeWidth = 0.0;
    ContentWriter contentWriter = null;
    double[] bounds = null;
    boolean boundsChanged = false;
    PDFResources resources = null;
    /**
     * Stored and returned only; the drawing methods here do not read it.
     */
    private PDFAnnotationRotationEnum rotation = PDFAnnotationRotationEnum.NoRotate;

    AnnotAPWriter(PDFAnnotation annot)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {
        // The same resources object backs the content writer, so resources written there end up in
        // the form's resources.
        this.resources = PDFResources.newInstance(annot.getPDFDocument());
        this.contentWriter = ContentWriter.newInstance(ModifiableContent.newInstance(PDFContents.newInstance(annot.getPDFDocument()),
                                                                                     this.resources));
        // The minimum edges start at Double.MAX_VALUE so the first point always lowers them.
        this.bounds = new double[] {
                                       Double.MAX_VALUE,
                                       Double.MAX_VALUE,
                                       Double.MIN_VALUE,
                                       Double.MIN_VALUE
                                   };
    }

    /**
     * Sets up the stroking color, which will be the line color for lines and
     * arc outlines, and the pen color of open arrowheads.
     *
     * @param stroke a stroking color, or null if transparent
     */
    void setStrokeColor(double[] stroke)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        if (stroke != null) {
            // Lengths other than 1, 3 or 4 write no operator, but the flag is still set, so later
            // endings still stroke.
            this.hasStrokeColor = true;
            switch (stroke.length) {
                case 1:
                    this.contentWriter.write(InstructionFactory.newDeviceGrayStroke(stroke[0]));
                    break;
                case 3:
                    this.contentWriter.write(InstructionFactory.newDeviceRGBStroke(stroke[0], stroke[1], stroke[2]));
                    break;
                case 4:
                    this.contentWriter.write(InstructionFactory.newDeviceCMYKStroke(stroke[0],
                                                                                    stroke[1],
                                                                                    stroke[2],
                                                                                    stroke[3]));
                    break;
            }
        }
    }

    /**
     * Sets up the non-stroking color, which is used as the fill color.
     *
     * @param fill a non-stroking color, or null for none
     */
    void setFillColor(double[] fill)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        if (fill != null) {
            // As for stroke: any non-null array sets the flag even when no fill operator is
            // written.
            this.hasFillColor = true;
            switch (fill.length) {
                case 1:
                    this.contentWriter.write(InstructionFactory.newDeviceGrayFill(fill[0]));
                    break;
                case 3:
                    this.contentWriter.write(InstructionFactory.newDeviceRGBFill(fill[0], fill[1], fill[2]));
                    break;
                case 4:
                    this.contentWriter.write(InstructionFactory.newDeviceCMYKFill(fill[0], fill[1], fill[2], fill[3]));
                    break;
            }
        }
    }

    /**
     * Extends the current bounding box to include a point.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param isChange true to pad the point by half the line width
     */
    void extendBounds(double x, double y, boolean isChange)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        // All callers in this class pass true, so bounds always include half the current line
        // width. Example: lineWidth 2 and point (10, 5) cover 9..11 by 4..6. lineWidth must be set
        // by applyStyle before drawing for this padding to be right.
        double lw = isChange ? lineWidth / 2d : 0d;
        if (x - lw < bounds[0]) {
            bounds[0] = (x - lw);
            boundsChanged = true;
        }
        if (x + lw > bounds[2]) {
            bounds[2] = (x + lw);
            boundsChanged = true;
        }
        if (y - lw < bounds[1]) {
            bounds[1] = (y - lw);
            boundsChanged = true;
        }
        if (y + lw > bounds[3]) {
            bounds[3] = (y + lw);
            boundsChanged = true;
        }
    }

    /**
     * Appends an arc to the current path.
     *
     * @param x X coordinate of center
     * @param y Y coordinate of center
     * @param r radius
     * @param startAngle starting angle in radians with respect to the +X axis
     * @param endAngle ending angle in radians with respect to the +X axis
     * @param clockwise true if measured clockwise, else false
     * @param firstPoint true to move to the first point of the arc before
     *            drawing it
     */
    void addArc(double x,
                double y,
                double r,
                double startAngle,
                double endAngle,
                boolean clockwise,
                boolean firstPoint)
            throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {

        // make sure endAngle is greater than startAngle
        while (startAngle > endAngle) {
            // After this loop, extent lies between 0 and 2 pi when startAngle was larger. If
            // startAngle is already smaller, the difference is used as given.
            endAngle += 2 * Math.PI;
        }
        double extent = endAngle - startAngle;
        double halfExtent = extent / 2;
        // Arcs wider than pi/4 are halved recursively until each piece is at most pi/4. An extent
        // of pi becomes four curves of pi/4 each.
        if (extent > Math.PI / 4) {
            if (clockwise) {
                //if it is clockwise, draw the second half first
                this.addArc(x, y, r, startAngle + halfExtent, endAngle, clockwise, firstPoint);
                this.addArc(x, y, r, startAngle, startAngle + halfExtent, clockwise, false);
            } else {
                this.addArc(x, y, r, startAngle, startAngle + halfExtent, clockwise, firstPoint);
                this.addArc(x, y, r, startAngle + halfExtent, endAngle, clockwise, false);
            }
        } else {
            // Bezier approximation of a unit arc centered on the +X axis,
            // then rotated, scaled and moved into place
            ASCoordinate p0 = new ASCoordinate(Math.cos(halfExtent), -Math.sin(halfExtent));
            // Control points for a unit arc of half-angle a, symmetric about the +X axis: x = (4 -
            // cos a) / 3 and y = (1 - cos a)(cos a - 3) / (3 sin a). For a quarter-circle piece (a
            // = pi/8) the curve stays very close to the true circle, which is why wider arcs are
            // split first.
            ASCoordinate p1 = new ASCoordinate((4 - Math.cos(halfExtent)) / 3,
                                               (1 - Math.cos(halfExtent)) * (Math.cos(halfExtent) - 3) / (3 * Math.sin(halfExtent)));
            ASCoordinate p2 = new ASCoordinate(p1.x(), -p1.y());
            ASCoordinate p3 = new ASCoordinate(p0.x(), -p0.y());
            double rotation = startAngle + halfExtent;
            double yAxisX = r * Math.cos(rotation);
            double xAxisX = yAxisX;
            double xAxisY = r * Math.sin(rotation);
            // Rotates the unit arc by startAngle + halfExtent, scales it by r and moves it to the
            // center (x, y). Example: r = 10 and rotation 0 gives the matrix (10, 0, -0, 10, x,
            // y).
            ASMatrix transform = new ASMatrix(yAxisX, xAxisY, -xAxisY, xAxisX, x, y);
            p0 = p0.transform(transform);
            p1 = p1.transform(transform);
            p2 = p2.transform(transform);
            p3 = p3.transform(transform);

            // Swapping the end points and the control points reverses the direction of the curve
            // without changing its shape.
            if (clockwise) {
                ASCoordinate temp;
                temp = p0;
                p0 = p3;
                p3 = temp;
                temp = p1;
                p1 = p2;
                p2 = temp;
            }

            if (firstPoint) {
                this.moveTo(p0.x(), p0.y());
            }
            this.curveTo(p1.x(), p1.y(), p2.x(), p2.y(), p3.x(), p3.y());
        }
    }

    /**
     * Moves the current point to a coordinate.
     *
     * @param x
     * @param y
     */
    void moveTo(double x, double y)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.contentWriter.write(InstructionFactory.newMoveTo(x, y));
        extendBounds(x, y, true);
    }

    /**
     * Add a line segment to the current path.
     *
     * @param x
     * @param y
     */
    void lineTo(double x, double y)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.contentWriter.write(InstructionFactory.newLineTo(x, y));
        extendBounds(x, y, true);
    }

    /**
     * Add a PDF cubic Bezier curve to the path.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     */
    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.contentWriter.write(InstructionFactory.newCurveTo(x1,
                                                                         y1,
                                                                         x2,
                                                                         y2,
                                                                         x3,
                                                                         y3));
        this.extendBounds(x1, y1, true);
        this.extendBounds(x2, y2, true);
        this.extendBounds(x3, y3, true);
    }

    /**
     * Adds a curve to the path from the second pair (x, y) to the first pair,
     * with guide points derived from the distance between the two pairs.
     *
     * @param xa x of the end point
     * @param ya y of the end point
     * @param xb x of the start point
     * @param yb y of the start point
     */
    void addCurveTo(double xa, double ya, double xb, double yb)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        double dx = xb - xa;
        double dy = yb - ya;
        double d = (1d / 3) * Math.sqrt(dx * dx + dy * dy);
        // The guide points sit a third of the chord from each end, turned 45 degrees off the
        // chord. Example: a = (0, 0) and b = (3, 0) give d = 1, guides at about (2.29, -0.71) and
        // (0.71, -0.71), so the curve bows toward -Y.
        double a1 = Math.atan2(-dy, -dx) + Math.PI / 4;
        double a2 = Math.atan2(dy, dx) - Math.PI / 4;
        double x1 = xb + d * Math.cos(a1);
        double y1 = yb + d * Math.sin(a1);
        double x2 = xa + d * Math.cos(a2);
        double y2 = ya + d * Math.sin(a2);
        curveTo(x1, y1, x2, y2, xa, ya);
    }

    /**
     * Paints the current path.
     *
     * @param fill should the path be filled
     * @param stroke should the path be outlined
     */
    void paintPath(boolean fill, boolean stroke)
            throws PDFIOException {

        if (fill && stroke) {
            this.contentWriter.write(InstructionFactory.newFillAndStrokePath());
        } else if (fill) {
            this.contentWriter.write(InstructionFactory.newFillPath());
        } else if (stroke) {
            this.contentWriter.write(InstructionFactory.newStrokePath());
        } else {
            this.contentWriter.write(InstructionFactory.newEndPathNoOp());
        }

        if (stroke) {
            // Records that something was stroked; getBounds uses this to decide on the extra
            // margin.
            maxStrokeWidth = Math.max(lineWidth, maxStrokeWidth);
        }
    }

    /**
     * Closes and paints the current path.
     *
     * @param fill should the path be filled
     * @param stroke should the path be outlined
     */
    void closeAndPaintPath(boolean fill, boolean stroke)
            throws PDFIOException {

        if (fill && stroke) {
            this.contentWriter.write(InstructionFactory.newCloseFillAndStrokePath());
        } else if (fill) {
            // Filling closes the subpath implicitly, so the plain fill operator is enough here.
            this.contentWriter.write(InstructionFactory.newFillPath());
        } else if (stroke) {
            this.contentWriter.write(InstructionFactory.newCloseAndStrokePath());
        } else {
            this.contentWriter.write(InstructionFactory.newEndPathNoOp());
        }

        if (stroke) {
            maxStrokeWidth = Math.max(lineWidth, maxStrokeWidth);
        }
    }

    /**
     * Gets the current bounds of the content output so far.
     */
    PDFRectangle getBounds(PDFDocument document)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        PDFRectangle rect;
        // When something was stroked, grow the box by half the line width
        if (boundsChanged && maxStrokeWidth > 0) {
            // The inset is negative, so adding it grows the box. This is on top of the half line
            // width already added in extendBounds. Example: lineWidth 2 and a stroked point at x =
            // 10 give a left edge of 8.
            double bboxInset = -lineWidth / 2;
            rect = PDFRectangle.newInstance(document,
                                            bounds[0] + bboxInset,
                                            bounds[1] + bboxInset,
                                            bounds[2] - bboxInset,
                                            bounds[3] - bboxInset);
        } else {
            rect = PDFRectangle.newInstance(document,
                                            bounds[0],
                                            bounds[1],
                                            bounds[2],
                                            bounds[3]);
        }
        return rect;
    }

    /**
     * Appends an ellipse to the current path.
     *
     * @param x X coordinate of lower left corner of the bounding rectangle
     * @param y Y coordinate of lower left corner of the bounding rectangle
     * @param width width
     * @param height height
     */
     void addEllipse(double x, double y, double width, double height)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        double halfWidth = width / 2;
        double halfHeight = height / 2;
        // Controls at width / 4.5 from the corner lie 5/9 (about 0.556) of the half-axis from each
        // middle point, close to the usual circle constant. The path starts at the top middle and
        // runs through right, bottom and left.
        double cpWidth = width / 4.5d;
        double cpHeight = height / 4.5d;
        this.moveTo(x + halfWidth, y + height);
        this.curveTo(x + width - cpWidth, y + height, x + width, y + height - cpHeight, x + width, y + halfHeight);
        this.curveTo(x + width, y + cpHeight, x + width - cpWidth, y, x + halfWidth, y);
        this.curveTo(x + cpWidth, y, x, y + cpHeight, x, y + halfHeight);
        this.curveTo(x, y + height - cpHeight, x + cpWidth, y + height, x + halfWidth, y + height);
        // The close operator does not go through extendBounds; the start point is already in the
        // bounds.
        this.contentWriter.write(InstructionFactory.newClosePath());
    }

    /**
     * Appends a rectangle to the current path.
     *
     * @param rect rectangle
     */
    void addRectangle(ASRectangle rect)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        // Taking the minimum of each pair makes the origin the lower-left corner whichever way the
        // rectangle is given.
        this.contentWriter.write(InstructionFactory.newRectangle(Math.min(rect.right(), rect.left()),
                                                                 Math.min(rect.top(), rect.bottom()),
                                                                 rect.width(),
                                                                 rect.height()));
        this.extendBounds(rect.left(), rect.bottom(), true);
        this.extendBounds(rect.right(), rect.top(), true);
    }

    /**
     * Applies a style to the content stream. This must be called before any
     * drawing operations.
     *
     * @param annot the annotation
     */
    void applyStyle(PDFAnnotation annot,
                    boolean setLineWidth,
                    double[] color,
                    double[] ic,
                    Number opacity,
                    ASName blendMode)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException,
                   PDFInvalidParameterException {

        // Colors are written before any path, so endings can rely on hasStrokeColor and
        // hasFillColor.
        setStrokeColor(color);
        setFillColor(ic);
        if (setLineWidth) {
            PDFBorder border;
            PDFBorderStyle bStyle = annot.getBorderStyle();
            border = annot.getBorder();
            // A border style takes precedence over the Border entry. Its dash starts at phase 0,
            // while the Border entry carries its own phase.
            if (bStyle != null) {
                this.lineWidth = bStyle.getWidth();
                this.contentWriter.write(InstructionFactory.newLineWidth(lineWidth));
                if (bStyle.hasDash()) {
                    this.contentWriter.write(InstructionFactory.newLineDashPattern(bStyle.getDash(), 0));
                }
            } else if (border != null) {
                this.lineWidth = border.getWidth();
                this.contentWriter.write(InstructionFactory.newLineWidth(lineWidth));
                PDFDashPattern dashPattern = border.getDashPattern();
                if (dashPattern != null) {
                    this.contentWriter.write(InstructionFactory.newLineDashPattern(dashPattern.getPattern(),
                                                                                   dashPattern.getPhase()));
                }
            }
        }

        // A graphics state is added only when opacity differs from 1 or a blend mode is given. The
        // same opacity is used for both fill and stroke.
        if ((opacity != null && opacity.doubleValue() != 1.0d) || blendMode != null) {
            PDFExtGState extGState = PDFExtGState.newInstance(annot.getPDFDocument());
            if (opacity != null) {
                extGState.setOpacityFill(opacity.doubleValue());
                extGState.setOpacityStroke(opacity.doubleValue());
            }
            extGState.setBlendMode(blendMode);
            this.contentWriter.write(extGState);
        }
    }

    /**
     * Extends the bounds to include a curve between two points (x, y). The
     * guide points are placed on either end at a third of the distance between
     * the two points. Nothing is written to the content stream.
     *
     * @param xa X coordinate of the first point
     * @param ya Y coordinate of the first point
     * @param xb X coordinate of the second point
     * @param yb Y coordinate of the second point
     */
    void addCurveThrough(double xa, double ya, double xb, double yb)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        // Uses the same construction as addCurveTo with the roles of the two points swapped. Each
        // point is padded by half the line width, like drawn points.
        double dx = xa - xb;
        double dy = ya - yb;
        double d = (1d / 3) * Math.sqrt(dx * dx + dy * dy);
        double a1 = Math.atan2(-dy, -dx) + Math.PI / 4;
        double a2 = Math.atan2(dy, dx) - Math.PI / 4;
        double x1 = xa + d * Math.cos(a1);
        double y1 = ya + d * Math.sin(a1);
        double x2 = xb + d * Math.cos(a2);
        double y2 = yb + d * Math.sin(a2);
        extendBounds(x1, y1, true);
        extendBounds(x2, y2, true);
        extendBounds(xb, yb, true);
        extendBounds(xa, ya, true);
    }

    /**
     * Adds a line ending to the content stream.
     *
     * @param lineWidth the line width, used to size the ending
     * @param coords points of the line, the end point first
     * @param le the line ending
     * @param reverse flips the direction of arrow endings
     */
    void addLineEnding(double lineWidth,
                       ASCoordinate[] coords,
                       PDFAnnotationLine.LineEnding le,
                       boolean reverse)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        // The ending scales with the line width, e.g. lineWidth 1.5 gives 4.5. A zero width falls
        // back to 3 so endings stay visible.
        double size = 3 * lineWidth;
        if (size == 0d) {
            size = 3d;
        }
        // R-type arrows point the opposite way
        boolean fill = le == PDFAnnotationLine.LineEnding.ROpenArrow
                       || le == PDFAnnotationLine.LineEnding.RClosedArrow;

        if (reverse) {
            fill = !fill;
        }
        // Endings not listed here draw nothing. Square, Circle and Diamond use only coords[0];
        // Butt, the arrows and Slash also need coords[1].
        if (le == PDFAnnotationLine.LineEnding.Square) {
            addSquareEnding(coords, size);
        } else if (le == PDFAnnotationLine.LineEnding.Circle) {
            addCircleEnding(coords, size);
        } else if (le == PDFAnnotationLine.LineEnding.Diamond) {
            addDiamondEnding(coords, size);
        } else if (le == PDFAnnotationLine.LineEnding.OpenArrow) {
            addOpenArrowEnding(coords, size,
                                         fill);
        } else if (le == PDFAnnotationLine.LineEnding.ClosedArrow) {
            addClosedArrowEnding(coords, size,
                                           fill);
        } else if (le == PDFAnnotationLine.LineEnding.Butt) {
            addButtEnding(coords, size);
        } else if (le == PDFAnnotationLine.LineEnding.ROpenArrow) {
            addOpenArrowEnding(coords, size,
                                         fill);
        } else if (le == PDFAnnotationLine.LineEnding.RClosedArrow) {
            addClosedArrowEnding(coords, size,
                                           fill);
        } else if (le == PDFAnnotationLine.LineEnding.Slash) {
            addSlashEnding(coords, size, true);
        }
    }

    /**
     * Draws a short line across the end point, perpendicular to the line.
     */
    private void addButtEnding(ASCoordinate[] pts, double size)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        double x1 = pts[0].x();
        double x2 = pts[1].x();
        double y1 = pts[0].y();
        double y2 = pts[1].y();
        double dx = x1 - x2;
        double dy = y1 - y2;
        double d = Math.sqrt(dx * dx + dy * dy);
        // If both points coincide, the line has no direction and nothing is drawn, which avoids
        // dividing by zero.
        if (d != 0d) {
            double hX = dx * size / d;
            double hY = dy * size / d;
            // (-hY, hX) is the line direction turned 90 degrees, scaled to size, so the mark
            // reaches size on each side of the end point.
            this.moveTo(x1 - hY, y1 + hX);
            this.lineTo(x1 + hY, y1 - hX);
            this.paintPath(false, this.hasStrokeColor);
        }
    }

    private void addCircleEnding(ASCoordinate[] pts, double size)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.addEllipse(pts[0].x() - size, pts[0].y() - size, size * 2, size * 2);
        this.paintPath(this.hasFillColor, this.hasStrokeColor);
    }

    private void addDiamondEnding(ASCoordinate[] pts, double size)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.moveTo(pts[0].x() - size, pts[0].y());
        this.lineTo(pts[0].x(), pts[0].y() + size);
        this.lineTo(pts[0].x() + size, pts[0].y());
        this.lineTo(pts[0].x(), pts[0].y() - size);
        this.closeAndPaintPath(this.hasFillColor, this.hasStrokeColor);
    }

    /**
     * Creates the path of an arrowhead.
     *
     * @param p points array of the line
     * @param size the length of the arrowhead sides
     * @param angle arrowhead angle, in radians
     * @param baseSize the base size of the ending, used to pull the tip back
     */
    private void addArrowPath(ASCoordinate[] p, double size, double angle, double baseSize)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        // Direction from pts[1] to the end point pts[0]. The two sides are drawn from one side end
        // through the tip to the other side end; closed arrows close this into a triangle.
        double d = Math.atan2(p[0].y() - p[1].y(), p[0].x() - p[1].x());
        double t = size * Math.cos(d - angle);
        double u = size * Math.sin(d - angle);
        // move the tip back along the line
        double x0 = p[0].x();
        double y0 = p[0].y();
        // Pulls the tip back along the line by baseSize / sin(angle) / 6. Example: angle pi/6 and
        // baseSize 3 give r = 1. For the flipped angle 7 pi/6 the sine is negative, so the tip
        // moves forward instead.
        double r = (baseSize / Math.sin(angle)) / 6;
        x0 -= r * Math.cos(d);
        y0 -= r * Math.sin(d);
        this.moveTo(x0 - t, y0 - u);
        this.lineTo(x0, y0);
        this.lineTo(x0 - size * Math.cos(d + angle),
                    y0 - size * Math.sin(d + angle));
    }

    private void addOpenArrowEnding(ASCoordinate[] pts, double size, boolean fill)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        final double pi = Math.PI;
        // Sides are 3 * size long, 9 for line width 1. pi/6 opens each side 30 degrees off the
        // line, and fill adds pi to point the arrow the other way.
        addArrowPath(pts, size * 3, pi / 6 + (fill ? pi : 0d), size);
        this.paintPath(false, this.hasStrokeColor);
    }

    private void addSlashPath(ASCoordinate[] p, double size, double angle, double baseSize)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        double d = Math.atan2(p[0].y() - p[1].y(), p[0].x() - p[1].x());
        double t = size * Math.cos(d - angle);
        double u = size * Math.sin(d - angle);
        double x0 = p[0].x();
        double y0 = p[0].y();
        this.moveTo(x0 - t, y0 - u);
        this.lineTo(x0 + t, y0 + u);
    }

    private void addSlashEnding(ASCoordinate[] pts, double size, boolean open)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        final double pi = Math.PI;
        // open is always true here, so the slash is at 2 pi / 3 to the line. It is centered on the
        // end point with half-length 3 * size.
        double angle = pi / 6 + (open ? pi / 2 : 0);
        addSlashPath(pts, size * 3, angle, size);
        this.paintPath(false, this.hasStrokeColor);
    }

    private void addSquareEnding(ASCoordinate[] pts, double size)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        this.addRectangle(new ASRectangle(pts[0].x() - size,
                                                pts[0].y() - size,
                                                pts[0].x() + size,
                                                pts[0].y() + size));
        this.paintPath(this.hasFillColor, this.hasStrokeColor);
    }

    private void addClosedArrowEnding(ASCoordinate[] pts, double size, boolean fill)
            throws PDFIOException,
                   PDFInvalidDocumentException,
                   PDFSecurityException {

        final double pi = Math.PI;
        addArrowPath(pts, size * 3, pi / 6 + (fill ? pi : 0d), size);
        this.closeAndPaintPath(this.hasFillColor, this.hasStrokeColor);
    }

    PDFXObjectForm toFormXObject(PDFDocument document, PDFRectangle rect)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {

        // Closing the writer ends the content, so nothing may be drawn after this call.
        Content content = this.contentWriter.close();
        InputByteStream contentStream = content.getContentStream();
        PDFXObjectForm xobjForm = null;
        try {
            xobjForm = PDFXObjectForm.newInstance(document,
                                                  rect,
                                                  content.getResources(),
                                                  contentStream);
            // Shifts the lower-left corner of rect to the origin of the form's space.
            ASMatrix matrix = new ASMatrix(1, 0, 0, 1, -rect.left(), -rect.bottom());
            xobjForm.setMatrix(matrix.getValues());
        } finally {
            // The stream is closed even when creating the form fails; an IOException from closing
            // is rethrown as PDFIOException.
            try {
                if (contentStream != null) {
                contentStream.close();
            }
            }
            catch (IOException e) {
                throw new PDFIOException(e);
            }
        }
        return xobjForm;
    }

    protected PDFAnnotationRotationEnum getRotation() {
        return this.rotation;
    }

    protected void setRotation(PDFAnnotationRotationEnum r) {
        this.rotation = r;
    }
}
