package com.adobe.pdfjt.services.pdfport.impl;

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

/**
 * AGMPort spreading output over several content streams. processWriterStart must run before fill,
 * stroke, show or closePDFPort, since it alone sets the writer and painters.
 */
public class PDFPortMultipleWriters implements AGMPort {

  private ContentWriter[] writers;
  private int writerCount;
  private PDFResources resources;
  private PDFPortShowText textPainter;
  private ContentWriter currentWriter;
  private PDFPortFillPath fillPainter;
  private PDFPortStrokePath strokePainter;

  /**
   * PDFPortMultipleWriters Constructor.
   * It writes content to several content streams, one writer per content stream.
   * @param writers the writers of the content streams
   * @param resources the resources dictionary of the PDF document
   */
  public PDFPortMultipleWriters(ContentWriter[] writers, PDFResources resources) {
    this.writers = writers;
    this.resources = resources;
    // writers must be non-null. Its length fixes the valid stream indices.
    writerCount = writers.length;
  }

  /**
   * Selects the writer of the given content stream and sets up the painters for it.
   * @param streamIndex the index of the content stream to write to
   */
  public void processWriterStart(int streamIndex) {
    // Valid indices are 0 to writerCount-1. With 3 writers, index 3 throws "between 0 and 2". With
    // an empty array every index throws.
    if (streamIndex < writerCount && streamIndex >= 0 ) {
      currentWriter = writers[streamIndex];
      //create new graphics, fill path and stroke path objects for each content stream
      PDFPortGState gState = new PDFPortGState();
      fillPainter = new PDFPortFillPath(gState);
      strokePainter = new PDFPortStrokePath(gState);

      if (streamIndex == 0) {
        //create new TextPainter only for the first content stream and for the others copy the previous one.
        textPainter = new PDFPortShowText(gState, null, resources.getPDFDocument());

      } else {
        // Later streams build their text painter from the previous one. If a later index is
        // started before stream 0, null is passed here.
        textPainter = new PDFPortShowText(textPainter);
      }
    } else {
      throw new IllegalArgumentException("Index should lie between 0 and "+(writerCount -1)+" .");
    }
  }

  @Override
  public void fill(AGMPath agmPath) throws AGMException {
    try {
      fillPainter.pdfPortFillPath(agmPath, currentWriter);
    } catch (PDFException e) {
      throw new AGMException(e);
    }
  }

  @Override
  public void stroke(AGMPath agmPath) throws AGMException {
    try {
      strokePainter.pdfPortStrokePath(agmPath, currentWriter);
    } catch (PDFException e) {
      throw new AGMException(e);
    }
  }

  @Override
  public void show(AGMText agmText) throws AGMException {
    try {
      textPainter.showText(agmText, currentWriter, resources);
    } catch (Exception e) {
      throw new AGMException(e);
    }
  }

  /**
   * Finalizes the fonts used by the text painter.
   */
  public void closePDFPort() throws PDFIOException, PDFFontException, PDFInvalidDocumentException, PDFSecurityException {
    // Finalizes only the most recent text painter, against the shared resources.
    textPainter.finalizeFonts(resources);
  }
}
