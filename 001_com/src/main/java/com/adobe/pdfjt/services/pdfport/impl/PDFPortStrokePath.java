/*
 * Writes an AGMPath as a stroked PDF path: pdfPortStrokePath pulls the path's graphics state and
 * segments, and writeStrokedPath brackets them in q and Q after applying that state. Move, line,
 * curve and close segments become m, l, c and h, and the finished path is stroked once with S.
 */
package com.adobe.pdfjt.services.pdfport.impl;

import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMPath;
import com.adobe.pdfjt.agm.AGMPathSegment;
import com.adobe.pdfjt.agm.AGMPathSegmentType;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;

import java.util.ArrayList;
import java.util.Iterator;

public class PDFPortStrokePath
{

    private PDFPortGState gState;

    public PDFPortStrokePath(PDFPortGState pdfPortGState)
    {
        this.gState = pdfPortGState;
    }

    /**
     * Segments are written in iterator order, so the path must begin with a MoveTo for the l, c
     * and h that follow to have a current point; any other segment type throws.
     */
    private void writeStrokedPath(ContentWriter cw, AGMGState agmgState, Iterator<AGMPathSegment> segments)
            throws PDFInvalidContentException, PDFIOException
    {
        cw.write(InstructionFactory.newGSave());
        try
        {
            gState.writeGraphicsState(cw, agmgState);
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidContentException(e);
        }

        while (segments.hasNext())
        {
            AGMPathSegment segment = segments.next();
            AGMPathSegmentType type = segment.getSegmentType();
            ArrayList<Double> operands = segment.getSegmentOperands();
            Double x, y, x1, y1, x2, y2, x3, y3;

            // Types are matched by their values, not by object identity.
            if (type.getValue().equals(AGMPathSegmentType.MoveTo.getValue()))
            {
                x = operands.get(0);
                y = operands.get(1);
                cw.write(InstructionFactory.newMoveTo(x, y));
            } else if (type.getValue().equals(AGMPathSegmentType.LineTo.getValue()))
            {
                x = operands.get(0);
                y = operands.get(1);
                cw.write(InstructionFactory.newLineTo(x, y));
            } else if (type.getValue().equals(AGMPathSegmentType.CurveTo.getValue()))
            {
                // A curve carries six operands: the two control points, then the end point.
                x1 = operands.get(0);
                y1 = operands.get(1);
                x2 = operands.get(2);
                y2 = operands.get(3);
                x3 = operands.get(4);
                y3 = operands.get(5);
                cw.write(InstructionFactory.newCurveTo(x1, y1, x2, y2, x3, y3));
            }
            else if (type.getValue().equals(AGMPathSegmentType.ClosePath.getValue()))
            {
                cw.write(InstructionFactory.newClosePath());
            }
            else
            {
                throw new PDFInvalidContentException("Unsupported path segment type: " + type.getValue());
            }
        }
        // S strokes everything built above using the state set after q; Q then restores the state
        // from before q.
        cw.write(InstructionFactory.newStrokePath());
        cw.write(InstructionFactory.newGRestore());
    }

    /**
     * Entry point: the path supplies both its graphics state and its segments.
     */
    public void pdfPortStrokePath(AGMPath strokePath,ContentWriter cw)
            throws PDFInvalidContentException, PDFIOException
    {
        AGMGState agmgState = strokePath.getAGMGState();
        Iterator<AGMPathSegment> segments = strokePath.getPathSegmentsIterator();

        this.writeStrokedPath(cw, agmgState, segments);
    }
}
