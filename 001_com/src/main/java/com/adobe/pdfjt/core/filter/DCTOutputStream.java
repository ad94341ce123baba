package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * This stream class applies JPEG compression to raw image samples
 * before writing them to the actual underlying output stream.
 * <p>
 * The data is buffered and only compressed and written when the stream
 * is flushed or closed.
 * </p>
 *
 *<p>
 *Note for jpeg compression: the quality cannot be set on a PDF document.
 *It is fixed at 0.84f. Higher values give less compression but better
 *quality; lower values give less quality but better compression.</p>
 */
public class DCTOutputStream extends FilterOutputStream
{

  /**
   * Holds every raw sample byte until flush, so memory use grows with the full uncompressed image.
   */
  private ByteArrayOutputStream buffer;

  private FilterParams params;
  /**
   * Counts bytes accepted by write, not the number of compressed bytes sent to out.
   */
  private long totalOut;
  private boolean flushed;

  /**
   * Constructor for the DCTOutputStream
   * 
   * @param os
   *          - Output stream to wrap the DCTOutputStream around
   * @param params
   *          - CustomFilter parameters from the image dictionary
   */
  public DCTOutputStream(OutputStream os, FilterParams params)
  {
    super(os);
    this.params = params;
    totalOut = 0;
    flushed = false;
    buffer = new ByteArrayOutputStream();
  }

  /**
   * Implements OutputStream write methods to write data into the buffer.
   * Actual compression is not done and the data is not passed to the
   * underlying output stream till flush or close is called.
   * 
   * @param b
   *          int value to be written to stream
   * @throws IOException
   *           unable to write data to the stream.
   */
  @Override
  public void write(int b) throws IOException
  {
    // Only one JPEG is produced per stream. Once flush has run, every further write is rejected.
    if (flushed)
    {
      throw new IOException("Stream is already flushed: cannot write anymore data.");
    }
    buffer.write(b & 0xFF);
    totalOut++;
  }

  /**
   * Implements OutputStream write methods to write data into the buffer.
   * Actual compression is not done and the data is not passed to the
   * underlying output stream till flush or close is called.
   * 
   * @param buf
   *          byte array to be written to stream
   * @param off
   *          offset within <code>buf</code> from where the data will be
   *          written
   * @param len
   *          number of bytes to be written
   * @throws IOException
   *           unable to write data to the stream.
   */
  @Override
  public void write(byte[] buf, int off, int len) throws IOException
  {
    // Clamps len to the bytes left after off. For example, a 10-byte buf with off 4 and len 8
    // writes 6 bytes.
    len = (buf.length - off > len ? len : buf.length - off);

    while (len-- > 0)
    {
      // Each byte goes through write(int), so the flushed check and the byte count apply to every
      // byte.
      write(buf[off++] & 0xFF);
    }
  }

  /**
   * Implements OutputStream write methods to write data into the buffer.
   * Actual compression is not done and the data is not passed to the
   * underlying output stream till flush or close is called.
   * 
   * @param b
   *          byte array to be written to stream
   * @throws IOException
   *           unable to write data to the stream.
   */
  @Override
  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  /**
   * Implements <code>close</code> method, which compresses the image and
   * writes it to the underlying output stream.
   * 
   * @throws IOException
   *           Unable to write to the underlying stream
   */
  @Override
  public void close() throws IOException
  {
    // FilterOutputStream.close calls flush(), which compresses and writes the buffered image, and
    // then closes out.
    super.close();
  }

  /**
   * Implements <code>flush</code> method, which compresses the image
   * and writes it to the underlying output stream.
   * 
   * @throws IOException
   *           Unable to write to the underlying stream
   */
  @Override
  public void flush() throws IOException
  {
    try
    {
      // A repeated flush does nothing. This is what stops close from writing a second image after
      // an explicit flush.
      if (flushed)
      {
        return;
      }
      writeJpeg();

      // This is set only after writeJpeg returns normally. That includes the empty-buffer case,
      // after which all writes are rejected.
      flushed = true;
    }
    catch (PDFInvalidDocumentException pdfide)
    {
      // flush can only declare IOException, so the checked PDF exceptions are wrapped in an
      // unchecked one.
      throw new PDFRuntimeException(pdfide);
    }
    catch (PDFIOException pdfioe)
    {
      throw new PDFRuntimeException(pdfioe);
    }
    catch (PDFSecurityException pdfse)
    {
      throw new PDFRuntimeException(pdfse);
    }
  }

  /**
   * Returns the total number of <code>byte</code>s written to the stream.
   * 
   * @return Total number of <code>byte</code>s written
   * @see java.io.FilterOutputStream#out
   * @see DCTOutputStream#close()
   */
  public long getTotalOut()
  {
    return totalOut;
  }
  
  private void writeJpeg() throws IOException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Columns and Rows must both be present as Integer, even when the buffer is empty. If either
    // is missing the unboxing throws NullPointerException, and a value of another type throws
    // ClassCastException.
    int width = ((Integer)params.get(FilterParams.Columns_K)).intValue();
    int height = ((Integer)params.get(FilterParams.Rows_K)).intValue();

    if (buffer == null || buffer.size() == 0)
    {
      // Nothing to write.
      return;
    }

    // Samples are 8 bits per component and pixel-interleaved, so the buffer must hold width *
    // height * components bytes. For example, a 100 x 50 RGB image needs 15000 bytes.
    byte[] data = buffer.toByteArray();
    buffer.close();

    // Get parameters from the PDF dictionary
    CosObject pdfColorSpace = (CosObject)params.get(FilterParams.ColorSpace_K);

    // Build the java ColorSpace for this image
    ColorSpace cs = null;

    // Resolve the PDF Color Space
    PDFColorSpace colSpace = PDFColorSpaceFactory.getInstance(pdfColorSpace);
    // ICC-based spaces are mapped by component count to the built-in gray or sRGB space instead of
    // using the embedded profile. A count other than 1, 3 or 4 leaves cs null and ends in the
    // "Custom images" exception.
    if (colSpace instanceof PDFColorSpaceICCBased)
    {
      int numberOfComponents = colSpace.getNumberOfComponents();

      if (numberOfComponents == 1)
      {
        cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
      }
      else if (numberOfComponents == 3)
      {
        cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
      }
      else if (numberOfComponents == 4)
      {
        throw new PDFIOException("The DCTDecode filter is not currently supported on " + "images with a CMYK-based color space.");
      }
    }
    else
    {
      // For non-ICC spaces, only gray and RGB types get through. Any other type is reported with
      // the CMYK message.
      cs = colSpace.createColorSpace();
      // Only RGB and gray color spaces are accepted
      if (cs.getType() != ColorSpace.TYPE_RGB && cs.getType() != ColorSpace.TYPE_GRAY)
      {
        throw new PDFIOException("The DCTDecode filter is not currently supported on " + "images with a CMYK-based color space.");
      }
    }

    if (cs != null)
    {
      DataBuffer dataBuffer = new DataBufferByte(data, data.length);
      // No alpha and one byte per component. Each pixel is therefore exactly numberOfComponents
      // bytes.
      ColorModel colorModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      WritableRaster raster = Raster.createWritableRaster(colorModel.createCompatibleSampleModel(width, height), dataBuffer, new Point(0, 0));

      BufferedImage image = new BufferedImage(colorModel, raster, false, null);

      // The first JPEG writer ImageIO finds is used. If none is installed, next() throws
      // NoSuchElementException.
      ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam jpgWriteParam = jpgWriter.getDefaultWriteParam();
      // setCompressionQuality throws IllegalStateException unless the mode is MODE_EXPLICIT, so
      // this call must come first.
      jpgWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      jpgWriteParam.setCompressionQuality(0.84f);

      // this is the actual compression step.
      ImageOutputStream imgStm = ImageIO.createImageOutputStream(out);
      try
      {
        jpgWriter.setOutput(imgStm);
        jpgWriter.write(null, new IIOImage(image, null, null), jpgWriteParam);
      }
      finally
      {
        // Closing an ImageIO output stream built on an OutputStream flushes pending data to out
        // but does not close out.
        imgStm.close();
      }
    }
    else
    {
      // Custom image.
      throw new PDFIOException("Custom images are not supported.");
    }
  }

}
