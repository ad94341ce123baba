/*
 * Provides geometry and resource helpers for redacting page content. Path clipping happens in
 * java.awt.geom space: writeClippedPath walks a GeneralPath and hands each line or curve to
 * clipLine or clipCurve. Those subtract the redaction Area and collect move, line and curve
 * instructions, with points mapped through the inverse of the supplied matrix, before a
 * ContentWriter receives them. redactContent walks a content stream, recursing into form XObjects
 * and Type 3 glyph procedures; it updates subsets of fonts in use and, in resource mode, passes
 * used resource names to ResourcesState and marked-content ids to RedactionState. getMarkedQuads
 * turns text-search hits into padded quad coordinates, which getObjectForm can fill, while
 * getObjectFormForText lays out overlay text; the remaining helpers copy resources, streams and
 * images.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGStateMap;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.TextFormatterImpl;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.impl.DefaultFont;
import com.adobe.pdfjt.services.ap.impl.TextAppearance;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.RedactionOptions;
import com.adobe.pdfjt.services.textextraction.TextExtractor;
import com.adobe.pdfjt.services.textextraction.Word;
import com.adobe.pdfjt.services.textextraction.impl.WordPositionComparator;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class RedactionUtils
{
    /**
     * Shared prebuilt path-painting and graphics-state instructions visible to the package; within
     * this class only k_fill is written, once after each quad in getObjectForm.
     */
    static final Instruction k_stroke = InstructionFactory.newStrokePath();
    static final Instruction k_fill   = InstructionFactory.newFillPath();
    static final Instruction k_fill_stroke         = InstructionFactory.newFillAndStrokePath();
    static final Instruction k_clip_star           = InstructionFactory.newClipPathStar();
    static final Instruction k_clip                = InstructionFactory.newClipPath();
    static final Instruction k_end                 = InstructionFactory.newEndPathNoOp();
    static final Instruction k_gsave               = InstructionFactory.newGSave();
    static final Instruction k_grestore            = InstructionFactory.newGRestore();


    /**
     * Tests the Area against a rectangle built from the PDF rectangle's lower-left corner, width
     * and height, so the answer follows java.awt.geom.Area.intersects; the document argument plays
     * no part in the result.
     */
    static boolean areaIntersectsRectangle(
        PDFDocument doc,
        PDFRectangle rect,
        Area area )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return area.intersects( rect.llx(), rect.lly(), rect.width(), rect.height() );
    }


    /**
     * Emits the parts of the straight segment pt1 to pt2 that lie outside clipArea, mapping each
     * emitted point through the inverse of inverse_ctm. An Area built from a bare line encloses
     * nothing, so the segment is first widened into a thin triangle. Triangle edges collinear with
     * the given segment become lineTo pieces and every other edge becomes a moveTo, so only the
     * surviving stretches of the line itself are drawn.
     */
    private static void clipLine(
        ASMatrix inverse_ctm,
        Point2D.Double pt1,
        Point2D.Double pt2,
        Area clipArea,
        List<Instruction> instructions )
            throws PDFIOException,
                   PDFInvalidParameterException,
                   PDFInvalidContentException
    {
        Line2D.Double line = new Line2D.Double( pt1,
                                                pt2 );
        // A zero-length segment, within doublesEqual tolerance, emits nothing; it would also give
        // createSegmentTriangle two coincident vertices and a triangle without area.
        if ( pointsEqual( pt1,
                          pt2 ) )
        {
            return;
        }
        GeneralPath path = createSegmentTriangle( pt1,
                                                  pt2 );
        Rectangle2D pathBounds = path.getBounds2D();
        // Both tests use only the triangle's bounding box. If the box lies wholly inside clipArea,
        // the segment is fully redacted and nothing is written. If the box misses clipArea
        // entirely, the segment is written unchanged as a moveTo plus a lineTo.
        if ( clipArea.contains( pathBounds ) )
        {
            return;
        }
        else if ( !clipArea.intersects( pathBounds ) )
        {
            // Disjoint case: both end points are mapped back and written as they are, with the
            // move passing through appendMoveTo so it can merge with what came before.
            Point2D.Double pt_1_1 = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            pt_1_1,
                            pt1.x,
                            pt1.y );
            appendMoveTo( instructions,
                          pt_1_1.x,
                          pt_1_1.y );
            Point2D.Double pt_2_2 = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            pt_2_2,
                            pt2.x,
                            pt2.y );
            instructions.add(
                InstructionFactory.newLineTo( pt_2_2.x,
                                              pt_2_2.y ) );
        }
        else
        {
            // Partial overlap: the outline of the triangle minus clipArea is walked segment by
            // segment. firstCoords remembers each subpath start so SEG_CLOSE can treat the closing
            // edge like any other, and lastCoords carries the previous vertex into
            // appendClippedSegment.
            PathIterator pathIter = subtractArea( path,
                                                  clipArea ).getPathIterator( null );
            Point2D.Double lastCoords = new Point2D.Double();
            Point2D.Double firstCoords = new Point2D.Double();
            Point2D.Double temp2D = new Point2D.Double();
            double[] segmentCoords = new double[6];
            while ( !pathIter.isDone() )
            {
                int segType = pathIter.currentSegment( segmentCoords );
                switch ( segType )
                {
                    // A new subpath only repositions the pen; appendMoveTo collapses it with a
                    // preceding moveTo, or drops it when the pen already sits there.
                    case PathIterator.SEG_MOVETO:
                        firstCoords.setLocation( segmentCoords[0],
                                                 segmentCoords[1] );
                        lastCoords.setLocation( firstCoords.x,
                                                firstCoords.y );
                        transformPoint( inverse_ctm.getInverse(),
                                        temp2D,
                                        (float)firstCoords.x,
                                        (float)firstCoords.y );
                        appendMoveTo( instructions,
                                      temp2D.x,
                                      temp2D.y );
                        break;
                    // Each outline edge runs from lastCoords to this vertex and is tested against
                    // the given line before lastCoords advances.
                    case PathIterator.SEG_LINETO:
                        Point2D.Double thisPt = new Point2D.Double( segmentCoords[0],
                                                                    segmentCoords[1] );
                        appendClippedSegment( instructions,
                                              inverse_ctm,
                                              line,
                                              lastCoords,
                                              thisPt );
                        lastCoords.setLocation( thisPt.x,
                                                thisPt.y );
                        break;
                    // The closing edge back to firstCoords gets the same collinearity test as a
                    // regular edge.
                    case PathIterator.SEG_CLOSE:
                        appendClippedSegment( instructions,
                                              inverse_ctm,
                                              line,
                                              lastCoords,
                                              firstCoords );
                        lastCoords.setLocation( firstCoords.x, firstCoords.y ) ;
                        break;
                    default:
                        throw new IllegalArgumentException(
                            "Illegal segment type ("
                                + segType
                                + ") encountered in the given path." );
                }
                pathIter.next();
            }
        }
    }


    /**
     * Adds one edge, lastCoords to thisPt, of the clipped triangle outline. It is drawn with
     * lineTo only when linesIntersect finds it collinear with the given segment; otherwise the pen
     * just moves to its end. Example: for the line (0,0)-(10,0), the outline edge (4,0)-(10,0) is
     * collinear and drawn, while the edge (10,0)-(0,1) only moves the pen. Only the end point is
     * transformed, because the start was already emitted by the previous step.
     */
    private static void appendClippedSegment(
        List<Instruction> instructions,
        ASMatrix inverse_ctm,
        Line2D.Double line,
        Point2D.Double lastCoords,
        Point2D.Double thisPt )
            throws PDFInvalidParameterException,
                   PDFIOException,
                   PDFInvalidContentException
    {
        Line2D.Double lineSegment = new Line2D.Double( lastCoords,
                                                       thisPt );
        Point2D.Double pt = new Point2D.Double();
        transformPoint( inverse_ctm.getInverse(),
                        pt,
                        (float)thisPt.x,
                        (float)thisPt.y );
        if ( linesIntersect( lineSegment,
                             line ) )
        {
            instructions.add(
                InstructionFactory.newLineTo( pt.x,
                                              pt.y ) );
        }
        else
        {
            appendMoveTo( instructions,
                          pt.x,
                          pt.y );
        }
    }


    /**
     * Curve counterpart of clipLine for the cubic with start pt1, controls pt2 and pt3, and end
     * pt4. The curve's GeneralPath, which becomes a region closed by its chord when turned into an
     * Area, is tested by bounding box against clipArea. A contained box drops the curve, a
     * disjoint box rewrites it whole as a moveTo plus a curveTo, and otherwise the outline of the
     * curve region minus clipArea is walked.
     */
    private static void clipCurve(
        ASMatrix inverse_ctm,
        Point2D.Double pt1,
        Point2D.Double pt2,
        Point2D.Double pt3,
        Point2D.Double pt4,
        Area clipArea,
        List<Instruction> instructions )
            throws PDFInvalidParameterException,
                   PDFIOException,
                   PDFInvalidContentException
    {
        GeneralPath curvePath = new GeneralPath();
        curvePath.moveTo( (float)pt1.x, (float)pt1.y );
        curvePath.curveTo(
            (float)pt2.x, (float)pt2.y,
            (float)pt3.x, (float)pt3.y,
            (float)pt4.x, (float)pt4.y );
        Rectangle2D pathBounds = curvePath.getBounds2D();
        // As in clipLine, containment and disjointness are judged on the bounding box, so a curve
        // whose box only partly overlaps clipArea always takes the subtraction branch.
        if ( clipArea.contains( pathBounds ) )
        {
            return;
        }
        else if ( !clipArea.intersects( pathBounds ) )
        {
            Point2D.Double temp2D = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            temp2D,
                            pt1.x,
                            pt1.y );
            appendMoveTo( instructions,
                          temp2D.x,
                          temp2D.y );
            Point2D.Double ctrl1_2D = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            ctrl1_2D,
                            pt2.x,
                            pt2.y );
            Point2D.Double ctrl2_2D = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            ctrl2_2D,
                            pt3.x,
                            pt3.y );
            Point2D.Double endPt_2D = new Point2D.Double();
            transformPoint( inverse_ctm.getInverse(),
                            endPt_2D,
                            pt4.x,
                            pt4.y );
            instructions.add(
                InstructionFactory.newCurveTo(
                    ctrl1_2D.x,
                    ctrl1_2D.y,
                    ctrl2_2D.x,
                    ctrl2_2D.y,
                    endPt_2D.x,
                    endPt_2D.y ) );
        }
        else
        {
            // In the remaining outline, SEG_LINETO and SEG_CLOSE only move the pen, so straight
            // edges are treated as not belonging to the curve, and each SEG_CUBICTO piece is
            // written as a curveTo. thisPt keeps the subpath start for SEG_CLOSE.
            PathIterator pathIter = subtractArea( curvePath,
                                                  clipArea ).getPathIterator( null );
            Point2D.Double lastPt = new Point2D.Double();
            Point2D.Double thisPt = new Point2D.Double();
            Point2D.Double temp2D = new Point2D.Double();
            Point2D.Double ctrl1  = new Point2D.Double();
            Point2D.Double ctrl2  = new Point2D.Double();
            Point2D.Double endPt  = new Point2D.Double();
            double[] segmentCoords = new double[6];
            while ( !pathIter.isDone() )
            {
                int segType = pathIter.currentSegment( segmentCoords );
                switch ( segType )
                {
                    case PathIterator.SEG_MOVETO:
                        lastPt.setLocation( segmentCoords[0], segmentCoords[1] );
                        thisPt.setLocation( lastPt.x, lastPt.y );
                        transformPoint( inverse_ctm.getInverse(),
                                        temp2D,
                                        (float)lastPt.x,
                                        (float)lastPt.y );
                        appendMoveTo( instructions,
                                      temp2D.x,
                                      temp2D.y );
                        break;
                    case PathIterator.SEG_LINETO:
                        transformPoint( inverse_ctm.getInverse(),
                                        temp2D,
                                        (float)segmentCoords[0],
                                        (float)segmentCoords[1] );
                        appendMoveTo( instructions,
                                      temp2D.x,
                                      temp2D.y );
                        lastPt.setLocation( segmentCoords[0],segmentCoords[1] );
                        break;
                    // Cubic pieces are written whole, with both control points and the end point
                    // mapped through the inverse matrix.
                    case PathIterator.SEG_CUBICTO:
                        transformPoint(
                            inverse_ctm.getInverse(),
                            ctrl1,
                            (float)segmentCoords[0],
                            (float)segmentCoords[1] );
                        transformPoint(
                            inverse_ctm.getInverse(),
                            ctrl2,
                            (float)segmentCoords[2],
                            (float)segmentCoords[3] );
                        transformPoint(
                            inverse_ctm.getInverse(),
                            endPt,
                            (float)segmentCoords[4],
                            (float)segmentCoords[5] );
                        instructions.add(
                            InstructionFactory.newCurveTo(
                                ctrl1.x,
                                ctrl1.y,
                                ctrl2.x,
                                ctrl2.y,
                                endPt.x,
                                endPt.y ) );
                        lastPt.setLocation( segmentCoords[4], segmentCoords[5] );
                        break;
                    case PathIterator.SEG_CLOSE:
                        transformPoint( inverse_ctm.getInverse(),
                                        temp2D,
                                        (float)thisPt.x,
                                        (float)thisPt.y );
                        appendMoveTo( instructions,
                                      temp2D.x,
                                      temp2D.y );
                        lastPt.setLocation( thisPt.x,thisPt.y ) ;
                        break;
                    default:
                        throw new IllegalArgumentException(
                            "Illegal segment type ("
                                + segType
                                + ") encountered in the given path." );
                }
                pathIter.next();
            }
        }
    }


    /**
     * Adds a moveTo to (x, y) while keeping the list compact. A trailing moveTo is removed so the
     * new one takes its place. After a lineTo or curveTo whose end point already equals (x, y)
     * within doublesEqual tolerance, nothing is added. Example: after 10 0 l, a move to (10,
     * 0.0005) is skipped, while a move to (12, 0) is appended.
     */
    private static void appendMoveTo(
        List<Instruction> instructions,
        double x,
        double y )
            throws PDFInvalidContentException
    {
        if ( !instructions.isEmpty() )
        {
            Instruction lastInst = instructions.get( instructions.size()-1 );
            if ( lastInst.getOperator() == ASName.k_m )
            {
                instructions.remove( instructions.size()-1 );
            }
            else if ( lastInst.getOperator() == ASName.k_l
                          || lastInst.getOperator() == ASName.k_c )
            {
                // The end point is read by popping y and then x off the instruction's operand
                // stack and pushing them back in the same order, so the stored instruction keeps
                // its operands; the values pass through float on the way.
                OperandStack operands = lastInst.getOperands();
                float newY = operands.popNumber().floatValue();
                float newX = operands.popNumber().floatValue();
                operands.pushASNumber( new ASNumber( newX ) );
                operands.pushASNumber( new ASNumber( newY ) );
                if ( coordinatesEqual( newX, newY, x, y ) )
                {
                    return;
                }
            }
        }
        instructions.add( InstructionFactory.newMoveTo( x, y ) );
    }


    /**
     * Hands each buffered instruction to the writer in list order.
     */
    private static void writeInstructions(
        List<Instruction> instructions,
        ContentWriter writer )
            throws PDFIOException
    {
        for ( int idx = 0; idx < instructions.size(); idx++ )
        {
            writer.write( instructions.get( idx ) );
        }
    }


    /**
     * Writes path with every part inside clipArea removed, segment by segment, mapping points
     * through the inverse of inverse_ctm. Instructions are buffered first so appendMoveTo can
     * inspect and rewrite the last one before anything reaches the writer. A SEG_MOVETO only
     * records the start point, because clipLine and clipCurve emit their own moves. SEG_CLOSE is
     * clipped as a line back to the subpath start, so no closepath operator is written. Quadratic
     * segments throw IllegalArgumentException.
     */
    static void writeClippedPath(
        ContentWriter writer,
        ASMatrix inverse_ctm,
        Area clipArea,
        GeneralPath path )
            throws PDFIOException,
                   PDFInvalidParameterException,
                   PDFInvalidContentException
    {
        List<Instruction> instructions = new ArrayList<Instruction>();
        PathIterator pathIter = path.getPathIterator( null );
        Point2D.Double lastPt = new Point2D.Double();
        Point2D.Double firstPt = new Point2D.Double();
        Point2D.Double thisPt = new Point2D.Double();
        Point2D.Double ctrl1  = new Point2D.Double();
        Point2D.Double ctrl2  = new Point2D.Double();
        double[] segmentCoords = new double[6];
        while ( !pathIter.isDone() )
        {
            int segType = pathIter.currentSegment( segmentCoords );
            switch ( segType )
            {
                case PathIterator.SEG_MOVETO:
                    thisPt.setLocation(
                        (float)segmentCoords[0],
                        (float)segmentCoords[1] );
                    lastPt.setLocation( thisPt.x, thisPt.y );
                    firstPt.setLocation( thisPt.x, thisPt.y );
                    break;
                case PathIterator.SEG_LINETO:
                    thisPt.setLocation(
                        (float)segmentCoords[0],
                        (float)segmentCoords[1] );
                    clipLine( inverse_ctm,
                              lastPt,
                              thisPt,
                              clipArea,
                              instructions );
                    lastPt.setLocation( thisPt.x, thisPt.y );
                    break;
                // segmentCoords holds control point 1, control point 2 and the end point in that
                // order; thisPt, ctrl1 and ctrl2 hold those three, and the end point in ctrl2
                // becomes lastPt for the next segment.
                case PathIterator.SEG_CUBICTO:
                    thisPt.setLocation(
                        (float)segmentCoords[0],
                        (float)segmentCoords[1] );
                    ctrl1.setLocation(
                        (float)segmentCoords[2],
                        (float)segmentCoords[3] );
                    ctrl2.setLocation(
                        (float)segmentCoords[4],
                        (float)segmentCoords[5] );
                    clipCurve( inverse_ctm,
                               lastPt,
                               thisPt,
                               ctrl1,
                               ctrl2,
                               clipArea,
                               instructions );
                    lastPt.setLocation( ctrl2.x, ctrl2.y );
                    break;
                // The closing edge runs from the current point back to the subpath's first point
                // and is clipped like any line.
                case PathIterator.SEG_CLOSE:
                    clipLine( inverse_ctm,
                              lastPt,
                              firstPt,
                              clipArea,
                              instructions );
                    lastPt.setLocation( firstPt.x,firstPt.y ) ;
                    break;
                default:
                    throw new IllegalArgumentException(
                        "Illegal segment type ("
                            + segType
                            + ") encountered in the given path." );
            }
            pathIter.next();
        }
        writeInstructions( instructions, writer );
    }


    /**
     * Writes, through writePath, the outline of path minus clipArea, so the output is the closed
     * region left after subtraction rather than the path's own segments. Returns true exactly when
     * that region produced at least one segment, whether or not clipArea removed anything.
     */
    static boolean writeClippedPathIfChanged(
        ContentWriter writer,
        ASMatrix inverse_ctm,
        Area clipArea,
        GeneralPath path )
            throws PDFIOException,
                   PDFInvalidParameterException
    {
        Area clippedArea = subtractArea( path,
                                         clipArea );
        PathIterator pathIter = clippedArea.getPathIterator( null );
        return writePath( writer, inverse_ctm, pathIter );
    }


    /**
     * Copies every segment of pathIter to the writer as m, l, c or h, with points mapped through
     * the inverse of inverse_ctm. Returns true if the iterator had any segment at all. The result
     * is settled before the loop, and quadratic segments throw IllegalArgumentException.
     */
    static boolean writePath(
        ContentWriter writer,
        ASMatrix inverse_ctm,
        PathIterator pathIter )
            throws PDFInvalidParameterException,
                   PDFIOException
    {
        Instruction inst = null;
        boolean segmentsWritten = false;
        if ( !pathIter.isDone() )
        {
            segmentsWritten = true;
        }
        double[] segmentCoords = new double[6];
        Point2D.Double pt1 = new Point2D.Double();
        Point2D.Double pt2 = new Point2D.Double();
        Point2D.Double pt3 = new Point2D.Double();
        while ( !pathIter.isDone() )
        {
            int segType = pathIter.currentSegment( segmentCoords );
            switch ( segType )
            {
                case PathIterator.SEG_MOVETO:
                    transformPoint( inverse_ctm.getInverse(),
                                    pt1,
                                    (float)segmentCoords[0],
                                    (float)segmentCoords[1] );
                    inst = InstructionFactory.newMoveTo( pt1.x, pt1.y );
                    break;
                case PathIterator.SEG_LINETO:
                    transformPoint( inverse_ctm.getInverse(),
                                    pt1,
                                    (float)segmentCoords[0],
                                    (float)segmentCoords[1] );
                    inst = InstructionFactory.newLineTo( pt1.x, pt1.y );
                    break;
                case PathIterator.SEG_CUBICTO:
                    transformPoint( inverse_ctm.getInverse(),
                                    pt1,
                                    (float)segmentCoords[0],
                                    (float)segmentCoords[1] );
                    transformPoint( inverse_ctm.getInverse(),
                                    pt2,
                                    (float)segmentCoords[2],
                                    (float)segmentCoords[3] );
                    transformPoint( inverse_ctm.getInverse(),
                                    pt3,
                                    (float)segmentCoords[4],
                                    (float)segmentCoords[5] );
                    inst = InstructionFactory.newCurveTo(
                        pt1.x, pt1.y,
                        pt2.x, pt2.y,
                        pt3.x, pt3.y );
                    break;
                // A close becomes the h operator here, whereas writeClippedPath and
                // writePathTransformed turn it into a line back to the subpath start.
                case PathIterator.SEG_CLOSE:
                    inst = InstructionFactory.newClosePath();
                    break;
                default:
                    throw new IllegalArgumentException(
                        "Illegal segment type ("
                            + segType
                            + ") encountered in the given path." );
            }
            writer.write( inst );
            pathIter.next();
        }
        return segmentsWritten;
    }


    /**
     * Null on either side counts as unequal; otherwise both coordinates are compared with
     * doublesEqual tolerance.
     */
    static boolean pointsEqual( Point2D pt1, Point2D pt2 )
    {
        if ( pt1 == null || pt2 == null )
        {
            return false;
        }
        return coordinatesEqual( pt1.getX(), pt1.getY(),
                                 pt2.getX(), pt2.getY() );
    }


    static boolean coordinatesEqual(
        double x1, double y1,
        double x2, double y2 )
    {
        return ( ( doublesEqual( x1, x2 ) )
                     &&
                 ( doublesEqual( y1, y2 ) ) );
    }


    /**
     * Writes into out_pt the point (pt_x, pt_y) mapped by transform_matrix. Because the result
     * goes into the caller's object rather than a new point, loops can reuse one object. An
     * identity matrix skips the multiplication and copies the point unchanged.
     */
    static void transformPoint(
        ASMatrix transform_matrix,
        Point2D.Double out_pt,
        double pt_x,
        double pt_y )
    {
        if ( transform_matrix.isIdentity6x6() )
        {
            out_pt.setLocation( pt_x, pt_y );
        }
        else
        {
            // The mapped coordinates are read from the x and y entries of the matrix that
            // preMultiply returns.
            ASMatrix pt_x_y = transform_matrix.preMultiply( pt_x, pt_y );
            out_pt.setLocation( pt_x_y.getx(), pt_x_y.gety() );
        }
    }


    /**
     * Builds a new Area from shape and subtracts area from it, leaving both arguments untouched.
     */
    private static Area subtractArea(Shape shape, Area area ) {
        Area ar1 = new Area( shape );
        ar1.subtract( area );
        return ar1;
    }


    /**
     * Adds each shape's Area in list order; an empty list gives an empty Area.
     */
    static Area unionShapes( List<Shape> shapes ) {
        Area u = new Area();
        Iterator<Shape> i = shapes.iterator();
        while (i.hasNext()) {
            u.add( new Area( i.next() ) );
        }
        return u;
    }


    /**
     * Widens the segment pt1 to pt2 into a triangle so Area operations, which see nothing in a
     * zero-area shape, can work on it. The third vertex is one unit right of pt1 for a vertical
     * segment, one unit above pt1 for a horizontal one, and the right-angle corner (pt1.x, pt2.y)
     * otherwise. Example: (0,0)-(10,0) gives third vertex (0,1); (0,0)-(4,3) gives (0,3).
     */
    private static GeneralPath createSegmentTriangle( Point2D pt1, Point2D pt2 )
    {
        Point2D.Double third_pt = null;
        if ( doublesEqual( pt1.getX(), pt2.getX() ) )
        {
            third_pt = new Point2D.Double( pt1.getX()+1.0, pt1.getY() );
        }
        else if ( doublesEqual( pt1.getY(), pt2.getY() ) )
        {
            third_pt = new Point2D.Double( pt1.getX(), pt1.getY()+1.0 );
        }
        else
        {
            third_pt = new Point2D.Double( pt1.getX(), pt2.getY() );
        }
        GeneralPath segmentPath = new GeneralPath();
        segmentPath.moveTo( (float)pt1.getX(), (float)pt1.getY() );
        segmentPath.lineTo( (float)pt2.getX(), (float)pt2.getY() );
        segmentPath.lineTo( (float)third_pt.x, (float)third_pt.y );
        segmentPath.closePath();
        return segmentPath;
    }


    /**
     * Returns true only when the two segments lie on one straight line. line1 must be parallel to
     * line2, and the segment from line1's start to line2's end must be parallel to line2 as well.
     * Example: (0,0)-(4,0) against (5,0)-(9,0) is true. Against (5,1)-(9,1) it is false, because
     * (0,0)-(9,1) gives cross product (-9)(0) - (-4)(-1) = -4.
     */
    private static boolean linesIntersect(
        Line2D.Double line1,
        Line2D.Double line2 )
    {
        return
            ( linesCross( line1, line2 )
                  && linesCross( new Line2D.Double( line1.getP1(),
                                                    line2.getP2() ),
                                                         line2 ) );
    }


    /**
     * Returns true when the direction vectors are parallel, meaning their 2-D cross product is
     * zero within doublesEqual tolerance; it does not test whether the segments meet. Example:
     * (0,0)-(2,2) and (5,1)-(7,3) give (-2)(-2) - (-2)(-2) = 0, so true. Because of the 0.001
     * absolute tolerance, any cross product smaller than that counts as parallel.
     */
    private static boolean linesCross(
        Line2D.Double line1,
        Line2D.Double line2 )
    {
        double x1_x2 = line1.x1 - line1.x2;
        double y1_y2 = line1.y1 - line1.y2;
        double x3_x4 = line2.x1 - line2.x2;
        double y3_y4 = line2.y1 - line2.y2;
        double zValue = ( x1_x2 * y3_y4 ) - ( x3_x4 * y1_y2 );
        if ( doublesEqual( zValue, 0.0 ) )
        {
            return true;
        }
        return false;
    }


    /**
     * Tolerant equality: an exact match, an absolute difference under 0.001, or a difference under
     * about 1e-5 of the larger magnitude. Example: 1000.0 and 1000.005 differ by 0.005, too much
     * absolutely, but 0.005 / 1000.005 is about 5e-6 and passes the relative test. The relative
     * branch is reached only with a difference of at least 0.001, so its divisor is never zero.
     * NaN fails every test and never compares equal.
     */
    private static boolean doublesEqual(
        double val1,
        double val2 )
    {
        if ( val1 == val2 )
        {
            return true;
        }
        double diff = Math.abs( val2 - val1 );
        if ( diff < 0.001 )
        {
            return true;
        }
        double percentage = diff / Math.max( Math.abs( val1 ),
                                             Math.abs( val2 ) );
        if ( percentage < 1.0000000000065512e-05 )
        {
            return true;
        }
        return false;
    }



    /**
     * Builds a new PDFResources in the source's document. For each category the source has
     * (ExtGState, ColorSpace, XObject, Font, Shading, Pattern, Properties, ProcSet), the copy gets
     * a new map filled with the source map's entries, while absent categories stay absent.
     */
    static PDFResources copyResources(
        PDFResources srcResources )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        PDFDocument srcDoc = srcResources.getPDFDocument();
        PDFResources dstResources
            = PDFResources.newInstance( srcResources.getPDFDocument() );

        PDFExtGStateMap srcExtGState = srcResources.getExtGStateMap();
        if ( srcExtGState != null )
        {
            PDFExtGStateMap dstExtGState = PDFExtGStateMap.newInstance( srcDoc );
            copyMapEntries( srcExtGState, dstExtGState );
            dstResources.setExtGStateMap( dstExtGState );
        }

        PDFColorSpaceMap srcColorSpaceMap = srcResources.getColorSpaceMap();
        if ( srcColorSpaceMap != null )
        {
            PDFColorSpaceMap dstColorSpaceMap = PDFColorSpaceMap.newInstance( srcDoc );
            copyMapEntries( srcColorSpaceMap, dstColorSpaceMap );
            dstResources.setColorSpaceMap( dstColorSpaceMap );
        }

        PDFXObjectMap srcXObjectMap = srcResources.getXObjectMap();
        if ( srcXObjectMap != null )
        {
            PDFXObjectMap dstXObjectMap = PDFXObjectMap.newInstance( srcDoc );
            copyMapEntries( srcXObjectMap, dstXObjectMap );
            dstResources.setXObjectMap( dstXObjectMap );
        }

        PDFFontMap srcFontMap = srcResources.getFontMap();
        if ( srcFontMap != null )
        {
            PDFFontMap dstFontMap = PDFFontMap.newInstance( srcDoc );
            copyMapEntries( srcFontMap, dstFontMap );
            dstResources.setFontMap( dstFontMap );
        }

        PDFShadingMap srcShadingMap = srcResources.getShadingMap();
        if ( srcShadingMap != null )
        {
            PDFShadingMap dstShadingMap = PDFShadingMap.newInstance( srcDoc );
            copyMapEntries( srcShadingMap, dstShadingMap );
            dstResources.setShadingMap( dstShadingMap );
        }

        PDFPatternMap srcPatternMap = srcResources.getPatternMap();
        if ( srcPatternMap != null )
        {
            PDFPatternMap dstPatternMap = PDFPatternMap.newInstance( srcDoc );
            copyMapEntries( srcPatternMap, dstPatternMap );
            dstResources.setPatternMap( dstPatternMap );
        }

        PDFMCPropertyMap srcMCPropertyMap = srcResources.getMCPropertyMap();
        if ( srcMCPropertyMap != null )
        {
            PDFMCPropertyMap dstMCPropertyMap
                = PDFMCPropertyMap.newInstance( srcDoc );
            copyMapEntries( srcMCPropertyMap, dstMCPropertyMap );
            dstResources.setMCPropertyMap( dstMCPropertyMap );
        }

        // ProcSet is a name array rather than a map, so it goes into a new array of the same
        // length through System.arraycopy.
        ASName[] srcProcSetList = srcResources.getProcSetList();
        if ( srcProcSetList != null )
        {
            ASName[] dstProcSetList = new ASName[srcProcSetList.length];
            System.arraycopy( srcProcSetList,
                              0,
                              dstProcSetList,
                              0,
                              srcProcSetList.length );
            dstResources.setProcSetList( dstProcSetList );
        }

        return dstResources;
    }


    /**
     * Copies every entry through the raw entrySet view, casting keys to ASName and values to
     * PDFCosObjectContainer; an entry of another type raises ClassCastException.
     */
    private static void copyMapEntries(
        PDFCosDictionaryMap source,
        PDFCosDictionaryMap target )
    {
        for ( Map.Entry entry : (Set<Map.Entry>)source.entrySet() )
        {
            target.put( (ASName)entry.getKey(),
                        (PDFCosObjectContainer)entry.getValue() );
        }
    }


    /**
     * Creates a stream in targetDoc and copies only the source's dictionary entries, key by key;
     * stream data must be set separately, as copyImageDecoded does.
     */
    static CosStream copyStream(
        CosStream source,
        PDFDocument targetDoc )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        CosStream target = PDFCosUtils.newCosStream( targetDoc );
        for ( Iterator<ASName> iter = source.keyIterator(); iter.hasNext(); )
        {
            ASName key = iter.next();
            target.put( key, source.get( key ) );
        }
        return target;
    }


    /**
     * Walks one content stream instruction by instruction. In both modes it tracks the current
     * text font across q/Q so strings shown with a subset font update that font's subset, and it
     * follows Do into form XObjects and recurses on their content. When redactingResources is
     * true, it also passes the names used by Do, Tf/TF, sh, cs/CS, scn/SCN and gs to the matching
     * rstate remove method. Tf/TF then go through processTextFont, and BDC/DP through
     * processMarkedContent, so marked-content ids are recorded in redactedState.
     */
    static void redactContent(
        Content content,
        ResourcesState rstate,
        ResourcesState formstate,
        RedactionState redactedState,
        boolean redactingResources,
        int pageNum,
        RedactionHandler redactionHandler,
        OCRedactor ocRedactor,
        boolean encryptText )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFFontException,
                   PDFInvalidParameterException
    {
        // Mutable pair of the active text font and whether FontResources reports it as a subset
        // font; once one exists, Tf/TF overwrite its fields in place.
        class FontState {
            PDFFont font;
            boolean isSubsetFont;
            FontState(PDFFont f, boolean s) {
                font = f;
                isSubsetFont = s;
            }
        };
        ContentReader rdr = ContentReader.newInstance( content );
        // The stack mirrors q/Q nesting. The initial null lets one Q without a matching q in this
        // stream pop back cleanly to the no-font state; a second unmatched Q throws
        // EmptyStackException.
        Stack<FontState> stack = new Stack<FontState>();
        FontState tf = null;
        stack.push( tf );
        while ( rdr.hasNext() )
        {
            Instruction inst = rdr.next();
            ASName op = inst.getOperator();
            if ( op == ASName.k_Do )
            {
                ASName name
                    = ContentModifier.getObjectName( inst.getOperands() );
                // In resource mode the XObject name is passed to rstate before the lookup below,
                // and that lookup still reads rstate's resources.
                if ( name != null && redactingResources )
                {
                    rstate.removeXObject( name );
                }
                PDFXObject xobj = rstate.getResources().getXObject( name );
                // Forms are redacted recursively. A form with its own resources gets a new
                // ResourcesState and is walked with redactingResources false. A form without
                // resources is walked against formstate with redactingResources true. Images, and
                // names that resolve to no form, are not descended into.
                if ( xobj instanceof PDFXObjectForm )
                {
                    ResourcesState new_rstate = null;
                    if ( ( (PDFXObjectForm)xobj ).getResources() == null )
                    {
                        new_rstate = null;
                    }
                    else
                    {
                        new_rstate = new ResourcesState(
                            ((PDFXObjectForm)xobj).getResources(),
                            redactionHandler,
                            pageNum );
                    }
                    // The same redactedState, page number, handler, OCRedactor and encryptText
                    // flag flow into the recursion, so marked-content ids and groups from nested
                    // forms reach the same objects as the caller's.
                    redactContent(
                        Content.newInstance( (PDFXObjectForm)xobj ),
                        new_rstate == null ? formstate : new_rstate,
                        formstate,
                        redactedState,
                        new_rstate == null,
                        pageNum,
                        redactionHandler,
                        ocRedactor,
                        encryptText );
                }
            }
            else if ( ( op == ASName.k_Tj || op == ASName.k_SingleQuote || op == ASName.k_DoubleQuote ) && tf != null && tf.isSubsetFont )
            {
                // For Tj, ' and " the shown string is the top operand, so peeking reads it without
                // disturbing the stack. Text shown before any Tf, or in a non-subset font, is
                // ignored.
                ASString text = inst.getOperands().peekString();
                updateFontSubset( tf.font, text );
            }
            else if ( op == ASName.k_TJ && tf != null && tf.isSubsetFont )
            {
                // A TJ array mixes strings with kerning numbers; only the strings are fed to the
                // subset.
                for ( ASObject op1 : (inst.getOperands()).peekArray() )
                {
                    if ( op1 instanceof ASString )
                    {
                        updateFontSubset( tf.font, (ASString)op1 );
                    }
                }
            }
            else if ( op == ASName.k_q )
            {
                // Saving pushes the current FontState and continues with a copy, because Tf/TF
                // below overwrite tf's fields in place; without the copy the saved entry would
                // change too, and Q would not restore the earlier font.
                stack.push( tf );
                if ( tf != null )
                {
                    tf = new FontState( tf.font, tf.isSubsetFont );
                }
            }
            else if ( op == ASName.k_Q )
            {
                // Restoring pops the FontState saved by the matching q, which may be null.
                tf = stack.pop();
            }
            else if ( !redactingResources
                          && ( op == ASName.k_Tf
                                   || op == ASName.k_TF ) )
            {
                // Outside resource mode a font selection is only recorded, by name lookup in
                // rstate's resources, so later strings can update its subset.
                ASName fontName
                    = ContentModifier.getObjectName( inst.getOperands() );
                PDFFont font = rstate.getResources().getFont( fontName );
                boolean isSubsetFont = FontResources.isSubSetFont( font );
                if ( tf == null )
                {
                    tf = new FontState( font, isSubsetFont );
                }
                else
                {
                    tf.font = font;
                    tf.isSubsetFont = isSubsetFont;
                }
            }
            else if ( redactingResources )
            {
                // Resource mode: each operator that names a resource passes that name to the
                // matching rstate remove method.
                if ( op == ASName.k_Tf
                         || op == ASName.k_TF )
                {
                    PDFFont font = processTextFont(
                        rstate,
                        formstate,
                        redactedState,
                        inst,
                        pageNum,
                        redactionHandler,
                        encryptText );
                    boolean isSubsetFont
                        = FontResources.isSubSetFont( font );
                    if ( tf == null )
                    {
                        tf = new FontState( font, isSubsetFont );
                    }
                    else
                    {
                        tf.font = font;
                        tf.isSubsetFont = isSubsetFont;
                    }
                }
                else if ( op == ASName.k_sh )
                {
                    ASName shadingName
                        = ContentModifier.getObjectName( inst.getOperands() );
                    if ( shadingName != null )
                    {
                        rstate.removeShading( shadingName );
                    }
                }
                else if ( op == ASName.k_cs
                              || op == ASName.k_CS )
                {
                    ASName name
                        = ContentModifier.getObjectName( inst.getOperands() );
                    if ( name != null )
                    {
                        rstate.removeColorSpace( name );
                    }
                }
                else if ( op == ASName.k_scn
                              || op == ASName.k_SCN )
                {
                    // Only the first operand the stack iterator yields is checked; when it is a
                    // name, it is passed to removePattern.
                    Iterator<?> operands
                        = inst.getOperands().iterator();
                    ASObject obj = (ASObject) operands.next();
                    if ( obj instanceof ASName )
                    {
                        ASName watermarkName = (ASName)obj;
                        if ( watermarkName != null )
                        {
                            rstate.removePattern( watermarkName );
                        }
                    }
                }
                else if ( op == ASName.k_gs )
                {
                    ASName gsName
                        = ContentModifier.getObjectName( inst.getOperands() );
                    if ( gsName != null )
                    {
                        rstate.removeExtGState( gsName );
                    }
                }
                else if ( op == ASName.k_BDC
                              || op == ASName.k_DP )
                {
                    // Marked content with properties can name a Properties resource and carry an
                    // MCID, and both are handled there.
                    processMarkedContent(
                        rstate,
                        redactedState,
                        inst,
                        pageNum,
                        ocRedactor );
                }
            }
        }
    }


    /**
     * Delegates directly to PDFFontUtils.updateFontSubset with the same font and string.
     */
    static void updateFontSubset(
        PDFFont font,
        ASString text )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFFontException,
                   PDFInvalidParameterException
    {
        PDFFontUtils.updateFontSubset( font, text );
    }


    /**
     * Handles Tf/TF in resource mode. It passes the font's resource name to rstate.removeFont,
     * then resolves the font through rstate's resources and returns it for subset tracking; a null
     * name skips the removal but the lookup still runs. A Type 3 font without its own Resources
     * has every glyph procedure redacted in turn as content read against formstate's resources, in
     * resource mode and with no OCRedactor.
     */
    static PDFFont processTextFont(
        ResourcesState rstate,
        ResourcesState formstate,
        RedactionState redactedState,
        Instruction inst,
        int pageNum,
        RedactionHandler redactionHandler,
        boolean encryptText )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFFontException,
                   PDFInvalidParameterException
    {
        ASName fontName = ContentModifier.getObjectName( inst.getOperands() );
        if ( fontName != null )
        {
            rstate.removeFont( fontName );
        }
        PDFFont font = rstate.getResources().getFont( fontName );
        if ( font instanceof PDFFontType3
                 && ((PDFFontType3)font).getResources() == null )
        {
            PDFFontType3 type3Font = (PDFFontType3)font;
            Collection<PDFContents> charProcs = type3Font.getCharProcs().values();
            for ( PDFContents charProc : charProcs )
            {
                Content charProcContent
                    = Content.newInstance( charProc,
                                           formstate.getResources() );
                redactContent(
                    charProcContent,
                    formstate,
                    formstate,
                    redactedState,
                    true,
                    pageNum,
                    redactionHandler,
                    null,
                    encryptText );
            }
        }
        return font;
    }


    /**
     * Handles BDC and DP, whose top operand is either the name of a Properties resource or an
     * inline dictionary. A name is passed to rstate.removeMCProperty; when the property is found,
     * its optional-content groups go to ocRedactor if there is one, and its MCID is read. A
     * dictionary yields its MCID when that is an ASNumber. Any MCID found is recorded with pageNum
     * in redactedState, so /Span <</MCID 3>> BDC records 3 for that page.
     */
    static void processMarkedContent(
        ResourcesState rstate,
        RedactionState redactedState,
        Instruction inst,
        int pageNum,
        OCRedactor ocRedactor )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        Number mcid = null;
        OperandStack opStack = inst.getOperands();
        // peek leaves the operand stack unchanged, so the later peekTypeIsName, peekName and
        // peekDictionary calls all read the same top operand.
        Object top = opStack.peek();
        if ( top instanceof ASName)
        {
            ASName propName = (ASName)top;
            if ( propName != null )
            {
                rstate.removeMCProperty( propName );
            }
        }
        Map<?, ?> mct_dict = null;
        if ( opStack.peekTypeIsName() )
        {
            PDFMCProperty mcProp
                = rstate.getResources().getMCProperty( opStack.peekName() );
            if ( mcProp != null )
            {
                if ( ocRedactor != null )
                {
                    ocRedactor.collectGroups(
                        PDFOCObject.getInstance( mcProp.getCosObject() ) );
                }
                mcid = mcProp.getDictionaryNumericValue( ASName.k_MCID );
            }
        }
        else
        {
            mct_dict = opStack.peekDictionary();
        }
        // An empty dictionary, or one without MCID, records nothing; an MCID stored as anything
        // but an ASNumber is ignored.
        if ( mct_dict != null
                 && !mct_dict.isEmpty()
                 && mct_dict.containsKey( ASName.k_MCID ) )
        {
            Object n = mct_dict.get( ASName.k_MCID );
            if ( n instanceof ASNumber )
            {
                mcid = ((ASNumber)n).numberValue();
            }
        }
        if ( mcid != null )
        {
            redactedState.addObjectReference( pageNum, mcid.intValue() );
        }
    }


    /**
     * Returns the interactive form's default resources, or null when the catalog has no
     * interactive form.
     */
    static PDFResources getFormResources( PDFDocument doc )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFInteractiveForm interactiveForm
            = doc.requireCatalog().getInteractiveForm();
        if ( interactiveForm != null )
        {
            return interactiveForm.getResources();
        }
        return null;
    }


    /**
     * Returns true when clipArea touches the path. If pathArea is not empty, a clone has clipArea
     * subtracted, and any change to the clone counts as a hit. Otherwise, as for a bare line, each
     * subpath start and each segment is tested: a start inside clipArea, or a segment that
     * segmentClearOfArea reports as cut, returns true at once. The walk accepts only move, line
     * and close segments; anything else throws IllegalArgumentException.
     */
    static boolean pathIntersectsArea( GeneralPath  path, Area clipArea, Area pathArea ) {
        if ( !pathArea.isEmpty() ) {
            Area resultArea = (Area)pathArea.clone();
            resultArea.subtract( clipArea );
            return !resultArea.equals( pathArea );
        }
        PathIterator pathIter = path.getPathIterator( null );
        Point2D.Double lastPt = new Point2D.Double();
        Point2D.Double firstPt = new Point2D.Double();
        Point2D.Double thisPt = new Point2D.Double();
        double[] segmentCoords = new double[6];
        while ( !pathIter.isDone() ) {
            int segType = pathIter.currentSegment( segmentCoords );
            switch ( segType ) {
                case PathIterator.SEG_MOVETO:
                    lastPt.setLocation( segmentCoords[0], segmentCoords[1] );
                    // A subpath that starts inside clipArea is a hit without any further geometry.
                    if ( clipArea.contains( lastPt ) ) {
                        return true;
                    }
                    firstPt.setLocation( lastPt );
                // SEG_MOVETO falls through here with thisPt equal to lastPt, so the pointsEqual
                // check skips that zero-length segment.
                case PathIterator.SEG_LINETO:
                    thisPt = new Point2D.Double( segmentCoords[0], segmentCoords[1] );
                    if ( !pointsEqual( thisPt, lastPt ) ) {
                        if ( segmentClearOfArea( lastPt, thisPt, clipArea ) ) {
                            return true;
                        }
                    }
                    lastPt.setLocation( thisPt );
                    break;
                // The implicit closing edge is tested too, unless the subpath already ends at its
                // start.
                case PathIterator.SEG_CLOSE:
                    if ( !pointsEqual(firstPt,lastPt) ) {
                        if ( segmentClearOfArea( lastPt,firstPt,clipArea ) ) {
                            return true;
                        }
                    }
                    lastPt.setLocation( firstPt );
                    break;
                default:
                    throw new IllegalArgumentException(
                        "Illegal segment type ("
                            + segType
                            + ") encountered in the given path." );
            }
            pathIter.next();
        }
        return false;
    }


    /**
     * Widens pt1 to pt2 into its triangle, subtracts area, and looks for an edge of the remainder
     * that equals the segment in either direction within tolerance. Finding one means the segment
     * survived whole and gives false; finding none, including when nothing remains, gives true.
     * Example: a segment far from area keeps its edge, so the result is false; a fully covered one
     * leaves nothing, so it is true.
     */
    private static boolean segmentClearOfArea( Point2D pt1, Point2D pt2, Area area ) {
        GeneralPath segmentPath = createSegmentTriangle( pt1, pt2 );
        Area segmentArea = subtractArea( segmentPath,
                                         area );
        PathIterator pathIter = segmentArea.getPathIterator( null );
        Point2D.Double lastPt  = new Point2D.Double();
        Point2D.Double firstPt = new Point2D.Double();
        Point2D.Double thisPt  = new Point2D.Double();
        double[] segmentCoords = new double[6];
        while ( !pathIter.isDone() ) {
            int segType = pathIter.currentSegment( segmentCoords );
            switch ( segType ) {
                case PathIterator.SEG_MOVETO:
                    lastPt.setLocation( segmentCoords[0], segmentCoords[1] );
                    firstPt.setLocation( lastPt );
                // SEG_MOVETO also falls through here and compares the zero-length pair at the
                // subpath start, which cannot match a segment with distinct ends, as the caller
                // guarantees.
                case PathIterator.SEG_LINETO:
                    thisPt = new Point2D.Double( segmentCoords[0], segmentCoords[1] );
                    if ( pointPairsCross( lastPt,thisPt,pt1,pt2 ) ) {
                        return false;
                    }
                    lastPt.setLocation( thisPt );
                    break;
                case PathIterator.SEG_CLOSE:
                    if ( pointPairsCross( lastPt,firstPt,pt1,pt2 ) ) {
                        return false;
                    }
                    lastPt.setLocation( firstPt );
                    break;
                default:
                    throw new IllegalArgumentException(
                        "Illegal segment type ("
                            + segType
                            + ") encountered in the given path." );
            }
            pathIter.next();
        }
        return true;
    }


    /**
     * Returns true when p1-p2 and p3-p4 name the same two points in either order, using
     * pointsEqual tolerance.
     */
    private static boolean pointPairsCross(
        Point2D p1,
        Point2D p2,
        Point2D p3,
        Point2D p4 )
    {
        return
            ( ( pointsEqual(p1, p3)
                    && pointsEqual(p2, p4) )
                  || ( pointsEqual(p1, p4)
                           && pointsEqual(p2, p3) ) );
    }


    /**
     * Writes path without clipping, mapping each point through the inverse of inverse_ctm.
     * SEG_CLOSE is written as a lineTo back to the subpath start rather than a closepath operator,
     * and curves or quadratics throw IllegalArgumentException.
     */
    static void writePathTransformed(
        ContentWriter writer,
        ASMatrix inverse_ctm,
        GeneralPath path )
            throws PDFIOException,
                   PDFInvalidParameterException
    {
        PathIterator pathIter = path.getPathIterator( null );
        Point2D.Double lastPt = new Point2D.Double();
        Point2D.Double firstPt = new Point2D.Double();
        Point2D.Double thisPt = new Point2D.Double();
        Point2D.Double temp2D = new Point2D.Double();
        Point2D.Double untransformedPt = new Point2D.Double();
        double[] segmentCoords = new double[6];
        while ( !pathIter.isDone() )
        {
            int segType = pathIter.currentSegment( segmentCoords );
            // The first coordinate pair is read before the switch; SEG_CLOSE leaves it unused and
            // takes firstPt instead.
            untransformedPt.setLocation(
                (float)segmentCoords[0],
                (float)segmentCoords[1] );
            switch ( segType )
            {
                case PathIterator.SEG_MOVETO:
                    thisPt.setLocation( untransformedPt.x, untransformedPt.y );
                    transformPoint( inverse_ctm.getInverse(),
                                    temp2D,
                                    thisPt.x,
                                    thisPt.y );
                    writer.write( InstructionFactory.newMoveTo( temp2D.x,
                                                                temp2D.y ) );
                    firstPt.setLocation( untransformedPt.x,
                                         untransformedPt.y );
                    break;
                case PathIterator.SEG_LINETO:
                    transformPoint( inverse_ctm.getInverse(),
                                    temp2D,
                                    untransformedPt.x,
                                    untransformedPt.y );
                    writer.write( InstructionFactory.newLineTo( temp2D.x,
                                                                temp2D.y ) );
                    lastPt.setLocation( untransformedPt.x,
                                        untransformedPt.y );
                    break;
                case PathIterator.SEG_CLOSE:
                    transformPoint( inverse_ctm.getInverse(),
                                    temp2D,
                                    firstPt.x,
                                    firstPt.y );
                    writer.write( InstructionFactory.newLineTo( temp2D.x,
                                                                temp2D.y ) );
                    lastPt.setLocation( firstPt.x,firstPt.y ) ;
                    break;
                default:
                    throw new IllegalArgumentException(
                        "Illegal segment type ("
                            + segType
                            + ") encountered in the given path." );
            }
            pathIter.next();
        }
    }


    /**
     * Turns the image's own stream object into a form XObject that draws a copy of the image, so
     * anything pointing at that stream now finds the form. The copy is taken first because clear()
     * wipes the image's dictionary and data. The form's BBox spans (0,0) to the image's width and
     * height, its content is a single Do of objectName, and its resources map objectName to the
     * copy.
     */
    static void convertImageToForm(
        PDFXObjectImage image,
        ASName objectName )
           throws PDFCosParseException,
                  PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException
    {
        PDFXObjectImage retImage = copyImageDecoded( image );
        PDFXObjectForm form = PDFXObjectForm.newInstance( image.getPDFDocument() );
        form.setBBox(
            PDFRectangle.newInstance(
                image.getPDFDocument(),
                0,0,
                image.getWidth(),
                image.getHeight() ) );
        ContentWriter writer = ContentWriter.newInstance( image.getPDFDocument() );
        writer.write( InstructionFactory.newInvokeNamedXObject( objectName ) );
        PDFResources resources = PDFResources.newInstance( image.getPDFDocument() );
        (resources.procureXObjectMap()).put( objectName, retImage );
        form.setResources( resources );
        // The stream is emptied, given the form's dictionary entries, and then given the form
        // content as decoded data.
        CosStream cosStream = image.getCosStream();
        cosStream.clear();
        copyDictEntries( form.getCosDictionary(), cosStream );
        // The data is supplied decoded, and any Filter taken from the form dictionary is replaced
        // by FlateDecode alone.
        cosStream.newDataDecoded( (writer.close()).getContentStream() );
        cosStream.remove( ASName.k_Filter );
        cosStream.put( ASName.k_Filter, ASName.k_FlateDecode );
    }


    /**
     * Copies every top-level key of orgDict into newDict, overwriting equal keys and keeping
     * newDict's other entries.
     */
    private static void copyDictEntries(
        CosDictionary orgDict,
        CosDictionary newDict )
            throws PDFCosParseException,
                   PDFIOException,
                   PDFSecurityException
    {
        for ( Iterator<ASName> iter = orgDict.keyIterator(); iter.hasNext(); )
        {
            ASName key = iter.next();
            newDict.put( key, orgDict.get( key ) );
        }
    }


    /**
     * Makes a new image stream holding the source image's dictionary entries and its fully decoded
     * data, then sets Filter to FlateDecode alone in place of the source's filter entry.
     */
    private static PDFXObjectImage copyImageDecoded(
        PDFXObjectImage origImage )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFCosParseException
    {
        PDFXObjectImage retImage = null;
        retImage = PDFXObjectImage.getInstance(
            copyStream( origImage.getCosStream(),
                        origImage.getPDFDocument() ) );
        (retImage.getCosStream()).newDataDecoded(
            (origImage.getCosStream()).getStreamDecoded() );
        (retImage.getCosStream()).remove( ASName.k_Filter );
        (retImage.getCosStream()).put( ASName.k_Filter, ASName.k_FlateDecode );
        return retImage;
    }


    /*
     * Returns the quads of the matching words on the page, eight coordinates each,
     * padded vertically against overlapping words on the neighbouring lines;
     * null if the page has no words.
     */
    static double[] getMarkedQuads(
        PDFPage page,
        TextExtractor te,
        Set<String> words,
        RedactionOptions options,
        boolean ignoreCase )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFFontException
    {
        // Lower-case the search words when matching ignores case
        Set<String> wordStrings = words;
        if (ignoreCase) {
            wordStrings = toLowerCaseSet(words);
        }

        // Find all of the words so we can get their bounding boxes
        List<Integer>  wordLineStarts = new ArrayList<Integer>(32);
        // wordLineStarts and wordLineEnds hold, for each detected line, the 1-based positions of
        // its first and last word in the sorted list. lineIndex is the 1-based number of the
        // current line, and currentYCoord is the 1-based position of the current word.
        List<Integer>  wordLineEnds   = new ArrayList<Integer>(32);
        List<Integer> wordsList = null;
        int currentYCoord = 0;
        int lineIndex = 1;
        double[] prevQuadCoords = null;
        double[] quadCoords = new double[8];
        List<ASQuad> matchedQuadsList = new ArrayList<ASQuad>(512);
        List<Integer> matchedQuadsLineNums = new ArrayList<Integer>(32);
        List<Word> extractedWords = null;

        // With no extracted words the result is null; words without any match give an empty array
        // instead.
        extractedWords = te.getExtractedWordsList( page, page.getIndex() ) ;
        if(extractedWords.isEmpty()) return null;
        // Line detection below depends on the order WordPositionComparator gives, since it
        // compares each word only with the one before it.
        Collections.sort(extractedWords, new WordPositionComparator());
        ListIterator<Word> wordItr = extractedWords.listIterator();
        // The first line always starts at word 1. Each later start also closes the previous line,
        // and the final line is closed after the loop.
        wordLineStarts.add(1);

        while( wordItr.hasNext() ){
            Word w = wordItr.next();
            ASQuad quad = w.getBoundingQuads().get(0);
            quadCoords = coordinatesOf(quad);
            ++currentYCoord;
            if (currentYCoord != 1 &&
                ((Math.round(quadCoords[0]*100)/100) <= (Math.round(prevQuadCoords[0]*100)/100) ||
                 !(Math.abs(prevQuadCoords[1] - quadCoords[1]) <= Math.abs(quadCoords[1] - quadCoords[7]))))
            {
                wordLineStarts.add(currentYCoord);
                wordLineEnds.add(currentYCoord -1);
                ++lineIndex;
            }
            String wordText = null;
            if (ignoreCase) {
                wordText = w.toString().toLowerCase();
            } else {
                wordText = w.toString();
            }
            // The match mode decides what is marked. The word's first bounding quad is marked when
            // the word equals a search string, or when it contains one. The partial-mark mode
            // marks only the quads of the matching part. The partial modes use String.contains, a
            // plain substring test, and stop at the first search string found in the word.
            switch (options.getWordMatch()) {
                case MARKWHOLEWORD:
                    if ( wordStrings.contains(wordText) ) {
                        matchedQuadsLineNums.add(lineIndex);
                        matchedQuadsList.add(w.getBoundingQuads().get(0));
                    }
                    break;
                case MATCHPARTIALWORD_MARKWHOLEWORD:
                    for(String regExString : wordStrings){
                        if(wordText.contains(regExString)){
                            matchedQuadsLineNums.add(lineIndex);
                            matchedQuadsList.add(w.getBoundingQuads().get(0));
                            break;
                        }
                    }
                    break;
                case MATCHPARTIALWORD_MARKPARTIALWORD:
                    for(String regExString : wordStrings){
                        if(wordText.contains(regExString)){
                           // Each quad of the partial match is recorded with the current line so
                           // the padding step can find its neighbouring lines.
                           List<ASQuad> quads = w.getBoundingQuadsForPartialWords(regExString,ignoreCase);
                           for (ASQuad qc : quads) {
                               matchedQuadsLineNums.add(lineIndex);
                               matchedQuadsList.add(qc);
                           }
                           break;
                        }
                    }
                    break;
            }
            // A new copy of this word's coordinates becomes the previous word for the next line
            // test.
            System.arraycopy(quadCoords, 0, prevQuadCoords = new double[8], 0, 8);
        }
        // Closes the last line, so both line lists now have lineIndex entries.
        wordLineEnds.add(currentYCoord);

        // Convert the matched quads to coordinates, padded against words on the neighbouring lines
        double[] quadFloats = new double[matchedQuadsList.size() * 8];
        // Each matched quad is grown vertically toward overlapping words on nearby lines.
        // wordLineIdx is its 0-based line index, and a neighbour bound of -1 means that line does
        // not exist.
        for (int i = 0; i < matchedQuadsList.size(); i++) {
            ASQuad quad = matchedQuadsList.get(i);
            int wordLineIdx = matchedQuadsLineNums.get(i) - 1;
            // Check two lines before
            int lineStart_n_2 = -1;
            int lineEnd_n_2 = -1;
            if (wordLineIdx >= 2) {
                lineStart_n_2 = wordLineStarts.get(wordLineIdx - 2);
                lineEnd_n_2 = wordLineEnds.get(wordLineIdx - 2);
            }
            // Check one line before
            int lineStart_n_1 = -1;
            int lineEnd_n_1 = -1;
            if (wordLineIdx >= 1) {
                lineStart_n_1 = wordLineStarts.get(wordLineIdx - 1);
                lineEnd_n_1 = wordLineEnds.get(wordLineIdx - 1);
            }
            // Check one line after
            int lineStart_n1 = -1;
            int lineEnd_n1 = -1;
            // lineIndex - 1 is the last 0-based line, so a following line exists only while
            // wordLineIdx is below it, and two lines ahead only while it is below lineIndex - 2.
            if (wordLineIdx < lineIndex - 1) {
                lineStart_n1 = wordLineStarts.get(wordLineIdx + 1);
                lineEnd_n1 = wordLineEnds.get(wordLineIdx + 1);
            }
            // Check two lines after
            int lineStart_n2 = -1;
            int lineEnd_n2 = -1;
            if (wordLineIdx < lineIndex - 2) {
                lineStart_n2 = wordLineStarts.get(wordLineIdx + 2);
                lineEnd_n2 = wordLineEnds.get(wordLineIdx + 2);
            }
            // Pad the bottom of the word box against overlapping words on the preceding lines
            double yPadding_up = 0;
            double yPadding_down = 0;
            if (lineStart_n_1 != -1) {
                for (int wIdx = lineStart_n_1; wIdx <= lineEnd_n_1; wIdx++) {
                    // Line lists store 1-based word positions, hence wIdx-1. x_inbounds holds when
                    // the quad's p4 or p3 x falls inside the word's p1..p2 span, or when the
                    // word's span lies inside the quad's p4..p3 span.
                    Word w1 = extractedWords.get(wIdx-1);
                    ASQuad q = w1.getBoundingQuads().get(0);
                    // Check if the box x-coords are in bounds
                    boolean x_inbounds =    ((q.p1().x() <= quad.p4().x()    && quad.p4().x() <= q.p2().x())   ||
                                (q.p1().x() <= quad.p3().x()    && quad.p3().x() <= q.p2().x())   ||
                                (q.p1().x() >= quad.p4().x()    && q.p2().x() >= quad.p4().x()    &&
                                q.p1().x() <= quad.p3().x()    && q.p2().x() <= quad.p3().x()));
                    // A preceding-line word counts when it overlaps horizontally and the quad's p4
                    // y lies between its p1 y and p4 y. The padding is the distance to its p1 y,
                    // and the largest one wins. Example: q.p1.y = 690, q.p4.y = 705 and quad.p4.y
                    // = 700 give 10, moving the quad's p4 and p3 y to 690.
                    if (x_inbounds &&
                        (q.p1().y() <= quad.p4().y())    && quad.p4().y() <= q.p4().y()) {
                        double tmp = quad.p4().y() - q.p1().y();
                        yPadding_down = (tmp > yPadding_down) ? tmp : yPadding_down;
                    }
                }
            }
            // The line two back is consulted only when the adjacent line gave no padding.
            if (yPadding_down == 0 && lineStart_n_2 != -1) {
                for (int wIdx = lineStart_n_2; wIdx <= lineEnd_n_2; wIdx++) {
                    Word w2 = extractedWords.get(wIdx-1);
                    ASQuad q = w2.getBoundingQuads().get(0);
                    // Check if the box x-coords are in bounds
                    boolean x_inbounds =    ((q.p1().x() <= quad.p4().x()    && quad.p4().x() <= q.p2().x())   ||
                                            (q.p1().x() <= quad.p3().x()    && quad.p3().x() <= q.p2().x())   ||
                                            (q.p1().x() >= quad.p4().x()    && q.p2().x() >= quad.p4().x()    &&
                                             q.p1().x() <= quad.p3().x()    && q.p2().x() <= quad.p3().x()));
                    if (x_inbounds &&
                        (q.p1().y() <= quad.p4().y())    && quad.p4().y() <= q.p4().y()) {
                        double tmp = quad.p4().y() - q.p1().y();
                        yPadding_down = (tmp > yPadding_down) ? tmp : yPadding_down;
                    }
                }
            }
            // Pad the top of the word box against overlapping words on the following lines
            if (lineStart_n1 != -1) {
                for (int wIdx = lineStart_n1; wIdx <= lineEnd_n1; wIdx++) {
                    Word w1 = extractedWords.get(wIdx-1);
                    ASQuad q = w1.getBoundingQuads().get(0);
                    // Mirror of the preceding-line test for following lines. Overlap compares the
                    // word's p4..p3 span with the quad's p1 and p2 x. When the quad's p1 y lies in
                    // the word's p1..p4 y range, the padding is the word's p4 y minus the quad's
                    // p1 y, and it is added to the quad's p1 and p2 y.
                    boolean x_inbounds =    ((q.p4().x() <= quad.p1().x()    && quad.p1().x() <= q.p3().x())   ||
                                            (q.p4().x() <= quad.p2().x()    && quad.p2().x() <= q.p3().x())   ||
                                            (q.p4().x() >= quad.p1().x()    && q.p3().x() >= quad.p1().x()    &&
                                             q.p4().x() <= quad.p2().x()    && q.p3().x() <= quad.p2().x()));
                    if (x_inbounds &&
                        (q.p1().y() <= quad.p1().y())    && quad.p1().y() <= q.p4().y()) {
                        double tmp = q.p4().y() - quad.p1().y();
                        yPadding_up = (tmp > yPadding_up) ? tmp : yPadding_up;
                    }
                }
            }
            // Again the line two ahead is used only if the adjacent line gave nothing.
            if (yPadding_up == 0 && lineStart_n2 != -1) {
                for (int wIdx = lineStart_n2; wIdx <= lineEnd_n2; wIdx++) {
                    Word w2 = extractedWords.get(wIdx-1);
                    ASQuad q = w2.getBoundingQuads().get(0);
                    boolean x_inbounds =    ((q.p4().x() <= quad.p1().x()    && quad.p1().x() <= q.p3().x())   ||
                                            (q.p4().x() <= quad.p2().x()    && quad.p2().x() <= q.p3().x())   ||
                                            (q.p4().x() >= quad.p1().x()    && q.p3().x() >= quad.p1().x()    &&
                                             q.p4().x() <= quad.p2().x()    && q.p3().x() <= quad.p2().x()));
                    if (x_inbounds &&
                        (q.p1().y() <= quad.p1().y())    && quad.p1().y() <= q.p4().y()) {
                        double tmp = q.p4().y() - quad.p1().y();
                        yPadding_up = (tmp > yPadding_up) ? tmp : yPadding_up;
                    }
                }
            }
            // Output per quad follows coordinatesOf order: p1 and p2 raised by the upward padding,
            // then p4 and p3 lowered by the downward padding.
            quadFloats[i*8] = quad.p1().x();
            quadFloats[i*8 + 1] = quad.p1().y() + yPadding_up;
            quadFloats[i*8 + 2] = quad.p2().x();
            quadFloats[i*8 + 3] = quad.p2().y() + yPadding_up;
            quadFloats[i*8 + 4] = quad.p4().x();
            quadFloats[i*8 + 5] = quad.p4().y() - yPadding_down;
            quadFloats[i*8 + 6] = quad.p3().x();
            quadFloats[i*8 + 7] = quad.p3().y() - yPadding_down;

        }
        return quadFloats;
    }

    /**
     *
     * @param words a Set of Strings of words
     * @return words as lower case
     */
    private static Set<String> toLowerCaseSet( Set<String> words ){
        // Lower-casing uses the default locale, as does the per-word lowering in getMarkedQuads,
        // so both sides of the comparison are folded the same way.
        Set<String> lowerCase = new HashSet<String>(32);
        for (String w: words) {
            lowerCase.add(w.toLowerCase());
        }
        return lowerCase;
    }

    /**
     * @param quad the quad to read
     * @return coordinates of quad points, in the order p1, p2, p4, p3
     */
    private static double[] coordinatesOf(ASQuad quad) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        double[] coords = new double[8];
        coords[0] = quad.p1().x();
        coords[1] = quad.p1().y();
        coords[2] = quad.p2().x();
        coords[3] = quad.p2().y();
        coords[4] = quad.p4().x();
        coords[5] = quad.p4().y();
        coords[6] = quad.p3().x();
        coords[7] = quad.p3().y();
        return coords;
    }
    /**
     * Builds a form XObject whose content applies matrix. If alignColor gives RGB values, it then
     * fills each group of eight coordinates as a closed four-point polygon, the layout
     * getMarkedQuads produces; with a null alignColor the content holds only the matrix. The
     * form's BBox is box, its Matrix shifts box's lower-left corner to the origin, and its content
     * is written with FlateDecode.
     */
    public static PDFXObjectForm getObjectForm(
                    ASMatrix matrix,
                    double[] alignColor,
                    PDFRectangle box,
                    PDFDocument pdfDoc,
                    double[] coords )
                        throws PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException,
                               PDFFontException,
                               PDFInvalidParameterException
        {
            ASRectangle bbox = box.getRectangle();
            ContentWriter cw = ContentWriter.newInstance( pdfDoc );
            // The matrix goes first, so every filled quad is drawn in its coordinate system.
            cw.write( InstructionFactory.newConcatMatrix( matrix.geta(),
                                                          matrix.getb(),
                                                          matrix.getc(),
                                                          matrix.getd(),
                                                          matrix.getx(),
                                                          matrix.gety() ) );
            if ( alignColor != null )
            {
                cw.write( InstructionFactory.newDeviceRGBFill( alignColor[0],alignColor[1],alignColor[2]  ) );
                // i steps by eight and each quad gets its own path and fill. A trailing group
                // shorter than eight values would index past the array.
                for(int i = 0; i < coords.length; i+=8){
                    //top left
                    cw.write( InstructionFactory.newMoveTo( coords[i], coords[i+1] ) );
                    //top right
                    cw.write( InstructionFactory.newLineTo( coords[i+2], coords[i+3] ) );
                    //bottom right
                    cw.write( InstructionFactory.newLineTo( coords[i+4], coords[i+5] ) );
                    //bottom left
                    cw.write( InstructionFactory.newLineTo( coords[i+6], coords[i+7] ) );
                    cw.write( InstructionFactory.newClosePath());
                    cw.write( k_fill );
                }
            }
            Content content = cw.close();
            PDFXObjectForm form = PDFXObjectForm.newInstance( pdfDoc );
            form.setBBox( box );
            // Example: a box with left 100 and bottom 200 gives Matrix [1 0 0 1 -100 -200], moving
            // that corner to (0,0).
            form.setMatrix(
                new double[] {
                    1.0,0.0,0.0,1.0,
                    -bbox.left(),
                    -bbox.bottom() } );
            form.setOutputFilter( ASName.k_FlateDecode );
            form.setContents( content.getContents() );
            return form;
        }


    /**
     * Builds the overlay-text appearance for a redaction annotation. It reads the annotation's
     * overlay text, justification and repeat flag, derives a style from its DA string with the
     * interactive form's resources, fills the box with repeated copies when repeat is on, and lays
     * the text out through TextAppearance. A zero font size in DA turns on auto-size and falls
     * back to the locale's default size. The font set comes from options, else from the document
     * options, else from a new PDFFontSetImpl; a configuration failure surfaces as
     * PDFInvalidParameterException.
     */
    public static PDFXObjectForm getObjectFormForText(
        PDFAnnotationRedaction annot,
        PDFRectangle box,
        PDFDocument pdfDoc,
        RedactionOptions options )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException,
               PDFInvalidParameterException {
        //get overlay text
        final String overlayText = annot.getOverlayText();
        boolean multiLneText = false;
        int justPosition = 0;
        if (annot.hasJustification()) {
            justPosition = annot.getJustification();
        }
        PDFResources res = null;
        if (pdfDoc.getInteractiveForm() != null) {
            res = pdfDoc.getInteractiveForm().getResources();
        }
        StyleAttributes appStyle = null;
        // Only an explicit repeat value of true makes the text repeat and lay out as multi-line.
        if (annot.hasRepeat() && annot.getRepeat()== true) {
            multiLneText = true;
        }

        // Auto-size is passed as false, so buildRcgOptions picks the Auto overflow mode for this
        // caller.
        RCGOptions rcgOptions = buildRcgOptions(annot, false, multiLneText, box);
        StyleAttributes styleAttrs =  AppearanceUtils.makeStyle(pdfDoc,
            appStyle, annot.getDA(),
            justPosition, res, PDFDocument.ROOT_LOCALE );

        final double fontSize = styleAttrs.getFontSize();
        // Line height is taken from the DA font size before the default-size fallback below.
        styleAttrs.setLineHeight(String.valueOf(fontSize));

        String repeatText = overlayText;
        if (multiLneText) {
                 repeatText = repeatText(repeatText,box,fontSize);
        }

       AppearanceAttributes appearanceAttributes = new AppearanceAttributes(styleAttrs, rcgOptions);
       appearanceAttributes.setClipPadding(new double[] {0, 0, 0, 0});
       // Auto-size of font size is set if FontSize in DA is auto i.e. zero
       appearanceAttributes.setAutoSize(styleAttrs.getFontSize()==0);
       appearanceAttributes.setRichText(false);
       // The single string, repeated or not, is converted into the rich-text form that
       // setTextValue receives.
       List<String> stringList = new ArrayList<String>();
       stringList.add(repeatText);
       final String richText = RichTextHandler.convertString2RichText(stringList);

       // A zero size is replaced with the default size for ROOT_LOCALE.
       if(appearanceAttributes.getStyleAttributes().getFontSize() == 0) {
           appearanceAttributes.getStyleAttributes().setFontSize(DefaultFont.getDefaultSize(PDFDocument.ROOT_LOCALE));
       }
       appearanceAttributes.getStyleAttributes().setLineHeightPrecedenceOverride("use-font-size");

       try {
           PDFFontSet fontSet = options.getFontSet();
           if ( fontSet == null ) {
                fontSet = pdfDoc.getCosDocument().getOptions().getFontSet();
                if ( fontSet == null ) {
                     fontSet = new PDFFontSetImpl();
                }
           }
           appearanceAttributes.setTextValue( richText );
           return TextAppearance.buildTextAppearance(pdfDoc, fontSet, annot, null,
                   new HashMap<>(), appearanceAttributes, new TextFormatterImpl(pdfDoc));
       }  catch ( PDFConfigurationException e ) {
                throw new PDFInvalidParameterException("Parser Configuration Exception ", e);
       }
    }

    /*
     * Get RCG Options, used for creation of rich-text
     */
    private static RCGOptions buildRcgOptions(PDFAnnotationRedaction annot, final boolean isAutoSize,
            final boolean isMultiLine, final PDFRectangle boxRect)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFRectangle box = null;
        int justPosition = 0;

        // Only boxRect's width and height are used; the layout box starts at (0,0).
        PDFRectangle adjustedBox = PDFRectangle.newInstance(annot.getPDFDocument(), 0,0,boxRect.width(),boxRect.height());
        box = adjustedBox;

        // Options are sized to the box, with text top-aligned and soft-wrapped.
        RCGOptions opt = new RCGOptions(box.width(), box.height());
        double borderWith = AppearanceUtils.getBorderWidth(annot);

        opt.setVerticalAlignment(RCGAlignment.Top);
        opt.setWrap(RCGWrapOption.SoftWrap);

        // Check auto sizing
        if (isAutoSize && !isMultiLine && justPosition==0) {
            // justPosition is fixed at 0 in this method, so ShrinkToFit depends only on isAutoSize
            // being true and isMultiLine false.
            opt.setOverflow(RCGOverflowMode.ShrinkToFit);
        } else {
            opt.setOverflow(RCGOverflowMode.Auto);
        }

        // Side padding is twice the border width and vertical padding once. The top doubles for
        // multi-line text, and the bottom doubles only for auto-sized multi-line text.
        double padLeft = borderWith*2;
        double padRight = borderWith*2;
        double padTop = borderWith;
        double padBottom = borderWith;

        if (isMultiLine) {
            padTop = padTop * 2;
            if (isAutoSize && justPosition==0) {
                padBottom = padBottom*2;
            }
        }

        try {
            // Padding drops to zero on an axis where it would leave no room. Example: border width
            // 1 gives 2 + 2 at the sides, so a box 4 wide leaves 0 and gets no side padding.
            if (box.width() - padLeft - padRight > 0) {
                opt.setPaddingLeft(padLeft);
                opt.setPaddingRight(padRight);
            } else {
                opt.setPaddingLeft(0);
                opt.setPaddingRight(0);
            }
            if (box.height() - padTop - padBottom > 0) {
                opt.setPaddingTop(padTop);
                opt.setPaddingBottom(padBottom);
            } else {
                opt.setPaddingTop(0);
                opt.setPaddingBottom(0);
            }
        } catch (PDFInvalidParameterException e) {
            throw new PDFInvalidDocumentException("Cannot set RCGOptions.",
                    e);
        }
        return opt;
    }

    /**
     * Returns the overlay text repeated roughly enough to fill the box: one copy plus twice the
     * number of copies whose characters, each a fontSize square, fit in the box area. Example: a
     * 200 by 100 box, font size 10 and an 8-character text give 20000 / (10 × 10 × 8) = 25,
     * doubled to 50 appended copies, 51 in all.
     */
    private static String repeatText(String overlayText, final PDFRectangle box,
            final double fontSize) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        // calculate num of repeat
        final double area = box.width() * box.height();

        // If the divisor is zero (zero font size or empty text), a positive area gives infinity,
        // which casts to Integer.MAX_VALUE and wraps to -2 when doubled, so nothing is appended; a
        // zero area gives NaN, which casts to 0.
        int repeat = (int) (area
                / (fontSize * fontSize * overlayText.length()));
        repeat = 2 * repeat;

        final StringBuilder repeatText = new StringBuilder(overlayText);
        for (int i = 0; i < repeat; i++) {
            repeatText.append(overlayText);
        }
        return repeatText.toString();
    }


}
