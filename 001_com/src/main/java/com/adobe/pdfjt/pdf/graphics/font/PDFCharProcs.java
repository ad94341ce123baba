/*
 * Wraps a dictionary that maps glyph names to glyph-drawing content streams, and measures glyph
 * widths by running a stream through a content processor. Lookups go through the inherited map,
 * whose values itemInstantiator wraps as PDFContents. set turns an array-of-streams value into one
 * new stream before storing it. getWidth and getCTMScaledWidth each build a fresh WidthCalculator,
 * feed it the glyph's content and read back the width it collected, so no width state carries over
 * between calls.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.NoopOperatorHandler;
import com.adobe.pdfjt.pdf.content.processor.ConditionalContentStreamProcessor;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFCharProcs extends PDFCosDictionaryMap<PDFContents>
{
  private PDFCharProcs(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Returns null when checkNullCosObject yields null. Otherwise it reuses the wrapper that
   * getCachedInstance finds for this object, and creates a new wrapper only when none is cached.
   */
  public static PDFCharProcs getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null)
      return null;

    PDFCharProcs charProcs = PDFCosObject.getCachedInstance(cosObject,
        PDFCharProcs.class);

    if (charProcs == null)
      charProcs = new PDFCharProcs(cosObject);

    return charProcs;
  }

  @Override
  protected PDFContents itemInstantiator(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    return PDFContents.getInstance(cosObject);
  }

  /**
   * A value whose object is not an array is stored as given. value must not be null, since
   * getCosObject is called on it before anything is stored.
   */
  public void set(final ASName key, final PDFContents value) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    final PDFContents newByteStream;
    if (value.getCosObject() instanceof CosArray)
    { // A CharProc given as an array of streams is stored as one stream holding the same bytes.
      final InputByteStream inputStream = value.getContents();
      final CosStream cosStream = newCosStream(getPDFDocument(), inputStream);
      newByteStream = PDFContents.getInstance(cosStream);
    }
    else
    {
      newByteStream = value;
    }
    super.put(key, newByteStream);
  }

  /**
   * Returns the advance width from the first d0 or d1 in the glyph's stream, because the
   * calculator ends the pass right after that operator. Returns 0 when the glyph has no entry or
   * its stream declares no width.
   */
  public double getWidth(final ASName glyphName) throws PDFIOException, PDFInvalidDocumentException,
      PDFSecurityException
  {
    double width = 0;
    PDFContents contents = this.get(glyphName);
    if (contents != null)
    {
      final WidthCalculator widthCalculator = new WidthCalculator(/* ctmScaled= */false);
      final ConditionalContentStreamProcessor csp = new ConditionalContentStreamProcessor(
          widthCalculator);
      Content content = Content.newInstance(contents, null);
      csp.process(content);
      width = widthCalculator.getWidth3();
    }
    return width;
  }

  /**
   * Unlike getWidth, this keeps processing after d0 or d1 and multiplies the width by the a value
   * of each later cm, until BI or the end of the stream. For example, d0 with wx 1000 followed by
   * cm 0.001 0 0 0.001 0 0 gives 1.0. A cm before d0 has no effect, because d0 overwrites the
   * width.
   */
  public double getCTMScaledWidth(final ASName glyphName) throws PDFIOException,
      PDFInvalidDocumentException, PDFSecurityException
  {
    double width = 0;
    PDFContents contents = this.get(glyphName);
    if (contents != null)
    {
      final WidthCalculator widthCalculator = new WidthCalculator(/* ctmScaled= */true);
      final ConditionalContentStreamProcessor csp = new ConditionalContentStreamProcessor(
          widthCalculator);
      final Content content = Content.newInstance(contents, null);
      csp.process(content);
      width = widthCalculator.getWidth3();
    }
    return width;
  }

  /**
   * Operator handler that does nothing for any operator except d0, d1, cm and BI, which it uses to
   * record the width. Each instance serves one pass.
   */
  private class WidthCalculator extends NoopOperatorHandler
  {
    private double width = 0.0;
    private boolean ctmScaled;
    /**
     * Returned by continueProcesing; set to false to end the pass early.
     */
    private boolean processing;

    public WidthCalculator(final boolean ctmScaled)
    {
      this.ctmScaled = ctmScaled;
      this.processing = true;
    }

    public double getWidth3()
    {
      return this.width;
    }

    @Override
    public boolean continueProcesing()
    {
      return processing;
    }

    @Override
    public void d0(final double wx, final double wy, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // In unscaled mode the first width is final, so processing stops here. In scaled mode later
      // cm operators may still scale it.
      this.width = wx;
      if (!ctmScaled)
        processing = false;
    }

    @Override
    public void d1(final double wx, final double wy, final double llx, final double lly,
        final double urx, final double ury, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Same as d0; the glyph bounding box values are not used.
      this.width = wx;
      if (!ctmScaled)
        processing = false;
    }

    @Override
    public void cm(final double a, final double b, final double c, final double d, final double e,
        final double f, final Instruction instruction) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      // Only the horizontal scale a is applied; b, c, d and the translation are ignored.
      if (ctmScaled)
        this.width *= a;
    }

    @Override
    public void BI(final Instruction instruction) throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException
    {
      // In scaled mode an inline image ends the pass, so cm operators after it do not change the
      // width.
      if (ctmScaled)
        processing = false;
    }
  }
}
