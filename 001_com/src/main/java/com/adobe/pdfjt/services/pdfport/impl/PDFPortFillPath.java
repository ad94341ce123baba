/*
 * Turns an AGM path into PDF fill operators. pdfPortFillPath pulls the path's graphics state and
 * segment iterator, and writeFilledPath emits them between a save and a restore so the colours and
 * line settings written do not carry into later content. Each segment becomes a moveto, lineto,
 * curveto or closepath operator, and the accumulated path is then filled.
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

public class PDFPortFillPath {
	private PDFPortGState gState ;
	
	/**
	 * Constructor for PDFPortFillPath.
	 * 
	 * @param gState
	 */
	public PDFPortFillPath(PDFPortGState gState) {
		this.gState = gState;
	}
	/**
	 * writes the graphic state and then writes the path operands and segments.
	 * 
	 * @param writer
	 * @param agmgState
	 * @param pathSegments
	 * @throws PDFIOException
	 * @throws PDFInvalidContentException
	 */
	private void writeFilledPath(ContentWriter writer, AGMGState agmgState,
			Iterator pathSegments) throws PDFIOException,
			PDFInvalidContentException {
		// The save comes first so the state written next is undone by the restore at the end.
		writer.write(InstructionFactory.newGSave());
		try {
			gState.writeGraphicsState(writer,agmgState);
		} catch (PDFParseException e) {
			throw new PDFInvalidContentException(e);
		}
		while (pathSegments.hasNext()) {
			AGMPathSegment pathSegment = (AGMPathSegment) pathSegments.next();
			AGMPathSegmentType segmentType = pathSegment.getSegmentType();
			ArrayList pathOperands = pathSegment.getSegmentOperands();
			// Segment types are matched by comparing their getValue() results with equals, not by
			// reference.
			if (segmentType.getValue().equals(AGMPathSegmentType.MoveTo.getValue())) {
				// Operands are cast to Double, so a MoveTo with operands (10.0, 20.0) writes a
				// moveto to that point.
				Double x = (Double) pathOperands.get(0);
				Double y = (Double) pathOperands.get(1);
				writer.write(InstructionFactory.newMoveTo(x.doubleValue(), y
						.doubleValue()));
			} else if (segmentType.getValue().equals(AGMPathSegmentType.LineTo.getValue())) {
				Double x = (Double) pathOperands.get(0);
				Double y = (Double) pathOperands.get(1);
				writer.write(InstructionFactory.newLineTo(x.doubleValue(), y
						.doubleValue()));
			} else if (segmentType.getValue()
					.equals(AGMPathSegmentType.CurveTo.getValue())) {
				// CurveTo reads six operands in order: first control point, second control point,
				// then the end point.
				Double x1 = (Double) pathOperands.get(0);
				Double y1 = (Double) pathOperands.get(1);
				Double x2 = (Double) pathOperands.get(2);
				Double y2 = (Double) pathOperands.get(3);
				Double x3 = (Double) pathOperands.get(4);
				Double y3 = (Double) pathOperands.get(5);
				writer.write(InstructionFactory.newCurveTo(x1.doubleValue(), y1
						.doubleValue(), x2.doubleValue(), y2.doubleValue(), x3
						.doubleValue(), y3.doubleValue()));
			} else if (segmentType.getValue().equals(AGMPathSegmentType.ClosePath.getValue())) {
				writer.write(InstructionFactory.newClosePath());
			} else {
				// Any other segment type ends the method with PDFInvalidContentException carrying
				// that type's value.
				throw new PDFInvalidContentException(
						"Unsupported path segment type: "
								+ segmentType.getValue());
			}
		}
		// The fill is issued once, after every segment, and is followed by the restore.
		writer.write(InstructionFactory.newFillPath());
		writer.write(InstructionFactory.newGRestore());
	}

	/**
	 * Gets the graphic state information and the path segments and writes them, so as to fill the path.
	 * @param agmPath
	 * @param writer
	 * @throws PDFInvalidContentException
	 * @throws PDFIOException
	 */
	public void pdfPortFillPath(AGMPath agmPath, ContentWriter writer)
			throws PDFInvalidContentException, PDFIOException {
		
		// The graphics state is taken from the path itself, so each call may carry different
		// colours.
		AGMGState agmgState = agmPath.getAGMGState();
		Iterator pathSegments = agmPath.getPathSegmentsIterator();
		
		writeFilledPath(writer, agmgState, pathSegments);
	}
}
