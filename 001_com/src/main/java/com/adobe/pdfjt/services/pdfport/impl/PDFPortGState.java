/*
 * Writes the parts of an AGM graphics state that are set as PDF content operators: fill colour,
 * stroke colour, line width, line cap and dash pattern. Each is written only when its has-method
 * reports it present. Colours are limited to DeviceGray, DeviceRGB and DeviceCMYK. The fill
 * painter calls this inside its save/restore pair.
 */
package com.adobe.pdfjt.services.pdfport.impl;

import com.adobe.pdfjt.agm.AGMColor;
import com.adobe.pdfjt.agm.AGMColorSpace;
import com.adobe.pdfjt.agm.AGMGState;
import com.adobe.pdfjt.agm.AGMLineDashPattern;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;

public class PDFPortGState {
	/**
	 * Writes the given graphic state to the content writer.
	 *
	 */
	void writeGraphicsState(ContentWriter writer, AGMGState agmgs) throws PDFIOException, PDFParseException {
		if (agmgs.hasFillColor()) {
			AGMColor color = agmgs.getFillColor();
			AGMColorSpace cs = color.getColorSpace();
			double[] vals = color.getColorants();
			// The colour space decides how many colorants are read: one for gray, three for RGB,
			// four for CMYK. For example, RGB (1, 0, 0) becomes a red fill operator.
			if (cs == AGMColorSpace.DeviceGray) {
				writer.write(InstructionFactory.newDeviceGrayFill(vals[0]));
			} else if (cs == AGMColorSpace.DeviceRGB) {
				writer.write(InstructionFactory.newDeviceRGBFill(vals[0], vals[1], vals[2]));
			} else if (cs == AGMColorSpace.DeviceCMYK) {
				writer.write(InstructionFactory.newDeviceCMYKFill(vals[0], vals[1], vals[2], vals[3]));
			} else {
				// Any other colour space aborts with PDFParseException before the stroke colour or
				// line settings are written.
				throw new PDFParseException("Invalid Fill Color Space: " + cs);
			}
		}
		if (agmgs.hasStrokeColor()) {
			AGMColor color2 = agmgs.getStrokeColor();
			AGMColorSpace cs2 = color2.getColorSpace();
			double[] vals2 = color2.getColorants();
			if (cs2 == AGMColorSpace.DeviceGray) {
				writer.write(InstructionFactory.newDeviceGrayStroke(vals2[0]));
			} else if (cs2 == AGMColorSpace.DeviceRGB) {
				writer.write(InstructionFactory.newDeviceRGBStroke(vals2[0], vals2[1], vals2[2]));
			} else if (cs2 == AGMColorSpace.DeviceCMYK) {
				writer.write(InstructionFactory.newDeviceCMYKStroke(vals2[0], vals2[1], vals2[2], vals2[3]));
			} else {
				throw new PDFParseException("Invalid Stroke Color Space: " + cs2);
			}
		}
		if (agmgs.hasLineWidth()) {
			writer.write(InstructionFactory.newLineWidth(agmgs.getLineWidth()));
		}
		
		if (agmgs.hasLineCapStyle()) {
			// The cap style is written as its integer value.
			writer.write(InstructionFactory.newLineCapStyle(agmgs.getLineCapStyle().getValue()));
		}
		
		if (agmgs.hasLineDashPattern()) {
			AGMLineDashPattern linedashpattern = agmgs.getLineDashPattern();
			// The dash array and phase are passed through unchanged.
			writer.write(InstructionFactory.newLineDashPattern(linedashpattern.getPattern(), linedashpattern.getPhase()));
		}
	}
}
