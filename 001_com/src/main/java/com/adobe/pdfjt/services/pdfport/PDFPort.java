/*
 * Adapts the AGM drawing interface onto one PDF content stream. fill, stroke and show forward each
 * path or text to a painter that writes operators through the shared ContentWriter, and wrap
 * failures in AGMException. All three painters share one PDFPortGState created per port.
 * closePDFPort hands the resources to the text painter to finalize the fonts it used, so it
 * belongs after the last show call.
 */
package com.adobe.pdfjt.services.pdfport;

import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.agm.AGMPath;
import com.adobe.pdfjt.agm.AGMPort;
import com.adobe.pdfjt.agm.AGMText;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.services.pdfport.impl.PDFPortFillPath;
import com.adobe.pdfjt.services.pdfport.impl.PDFPortGState;
import com.adobe.pdfjt.services.pdfport.impl.PDFPortShowText;
import com.adobe.pdfjt.services.pdfport.impl.PDFPortStrokePath;

import java.util.Map;

public class PDFPort implements AGMPort {
	private ContentWriter writer;
	private PDFResources resources;
	/**
	 * One graphics-state writer, handed to the fill, stroke and text painters alike.
	 */
	private PDFPortGState graphicsState;
	private PDFPortShowText textPainter;
	private PDFPortFillPath fillPainter;
	private PDFPortStrokePath strokePainter;
/**
 * Constructor for PDFPort 
  */
	public PDFPort(ContentWriter writer, PDFResources resources) {
		this.writer = writer;
		this.resources = resources;
		this.graphicsState = new PDFPortGState();
		// Null is passed as the font alternative map. The resources' owning document is read here,
		// so resources must not be null.
		this.textPainter = new PDFPortShowText(graphicsState, null, this.resources.getPDFDocument());
		this.fillPainter = new PDFPortFillPath(graphicsState);
		this.strokePainter = new PDFPortStrokePath(graphicsState);
	}
	/**
	 * Constructor for PDFPort with a font alternative map for the text painter.
	 * @param writer 
	 * @param resources
	 * @param fontAlternativeMap
	 */
	public PDFPort(ContentWriter writer, PDFResources resources, Map fontAlternativeMap) {
		this.writer = writer;
		this.resources = resources;
		this.graphicsState = new PDFPortGState();
		// Same setup as the other constructor, except the caller's map reaches the text painter.
		this.textPainter = new PDFPortShowText(graphicsState, fontAlternativeMap, this.resources.getPDFDocument());
		this.fillPainter = new PDFPortFillPath(graphicsState);
		this.strokePainter = new PDFPortStrokePath(graphicsState);
	}

	@Override
	public void fill(AGMPath path) throws AGMException {
		try {
			fillPainter.pdfPortFillPath(path, writer);
		} catch (PDFException e) {
			throw new AGMException(e);
		}
	}

	@Override
	public void stroke(AGMPath path) throws AGMException {
		try {
			strokePainter.pdfPortStrokePath(path, writer);
		} catch (PDFException e) {
			throw new AGMException(e);
		}
	}
	
	@Override
	public void show(AGMText text) throws AGMException {
		try {
			textPainter.showText(text, writer, resources);
		} catch (Exception e) {
			throw new AGMException(e);
		}
	}

	/**
	 * Finalizes the fonts used by the text painter.
	 */
	public void closePDFPort() throws PDFIOException, PDFFontException,
			PDFInvalidDocumentException, PDFSecurityException {
		// Uses the same resources object that show wrote text against.
		textPainter.finalizeFonts(resources);
	}
}
