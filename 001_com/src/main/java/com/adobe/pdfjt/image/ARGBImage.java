package com.adobe.pdfjt.image;

import com.adobe.internal.io.stream.BitInputStream;
import com.adobe.internal.io.stream.IO;
import com.adobe.pdfjt.color.ColorSpace;
import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferInt;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds the image contained in the stream and provides
 * methods to retrieve the image in the form of rows of pixels in ARGB format
 * of the contained image.
 *
 * @private
 */
public class ARGBImage
{
  /**
   * Property used to limit the maximum memory used to decode an image block.
   * Note that the maximum memory used by the decoding process may be slightly below/above this value
   * depending on the image size and its colorspace.
   */
  public static final int MEMORY_THRESHOLD = 12 * 1000 * 1000;

  /**
   * @private
   * The original width of the image.
   */
  private int originalWidth;

  /**
   * @private
   * The current width of the image (width with resizing & cropping).
   */
  private int width;

  /**
   * @private
   * The original height of the image.
   */
  private int originalHeight;

  /**
   * @private
   * The current height of the image (height with resizing and cropping).
   */
  private int height;

  /**
   * @private
   * The number of bits per component in the image (in PDF).
   */
  private int bitsPerComponent;

  /**
   * @private
   * The color space cache.
   */
  private ColorSpaceCache colorSpaceCache;

  /**
   * @private
   * Input stream from which the rows of image pixels can be read.
   */
  private InputStream imageStream = null;

  /**
   * @private
   * Source of image bytes
   */
  private ImageInputSource imageSource = null;
  
  /**
   * @private
   */
  private int referenceCount = 0;

  /**
   * @private
   */
  private ImageResamplingMethod resamplingMethod;
  
  /**
   * @private
   */
  private boolean resampled = false;
  
  /**
   * @private
   */
  private int[] lookupTable = null;

  /**
   * @private
   */
  private double[] decodeArray = null;

  /**
   * Returns the raw decode array.
   * @return Returns the raw decode array.
   */
  public double[] getDecode()
  {
    return decodeArray;
  }

  /**
   * @private
   */
  private List<Object> cachedImages = null;

  /**
   * @private
   */
  private Object mask;

  /**
   * This constructor constructs an ARGBImage object using the
   * InputStream provided.
   *
   * @param imageSource   The source for the image bytes.
   * @param width        The width of the image (before resizing/cropping) before repetition.
   * @param height        The height of the image (before resizing/cropping) before repetition.
   * @param bitsPerComponent   The bit depth of the image data
   * @param colorSpaceCache  The color space of the image data.
   * @param decode        The decode array of the image
   * @throws IOException
   */
  public ARGBImage(final ImageInputSource imageSource,
                   final int width,
                   final int height,
                   final int bitsPerComponent,
                   final ColorSpaceCache colorSpaceCache,
                   final double[] decode)
  throws IOException
  {
     this(imageSource, width, height, bitsPerComponent, colorSpaceCache, false, false, decode);
  }

  /**
   * This constructor constructs an ARGBImage object using the
   * InputStream provided.<p>
   * The following methods must be called only after this method call.
   * <p>  downsample()
   * <p>  resample()
   * <p>  slice()
   *
   * @param imageSource   The source for the image bytes.
   * @param width        The width of the image (before resizing/cropping) before repetition.
   * @param height        The height of the image (before resizing/cropping) before repetition.
   * @param bitsPerComponent   The bit depth of the image data
   * @param colorSpaceCache  The color space of the image data.
   * @throws IOException
   */
  public ARGBImage(final ImageInputSource imageSource,
                   final int width,
                   final int height,
                   final int bitsPerComponent,
                   final ColorSpaceCache colorSpaceCache)
  throws IOException
  {
     this(imageSource, width, height, bitsPerComponent, colorSpaceCache, false, false, null);
  }

  /**
   * This constructor constructs an ARGBImage object using the
   * InputStream provided.<p>
   * The following methods must be called only after this method call.
   * <p>  downsample()
   * <p>  resample()
   * <p>  slice()
   *
   * @param imageSource   The source for the image bytes.
   * @param width        The width of the image (before resizing/cropping) before repetition.
   * @param height        The height of the image (before resizing/cropping) before repetition.
   * @param bitsPerComponent   The bit depth of the image data
   * @param colorSpaceCache  The color space of the image data.
   * @param inlineImage  Indicates whether this image was constructed from an inline image object.
   * @param isMask        Indicates whether this image is a mask
   * @param decode        The decode array of the image
   * @throws IOException
   */
   public ARGBImage(final ImageInputSource imageSource,
                    final int width,
                    final int height,
                    final int bitsPerComponent,
                    final ColorSpaceCache colorSpaceCache,
                    final boolean inlineImage,
                    final boolean isMask,
                    final double[] decode)
   throws IOException
   {
     this.originalWidth = width;
     this.originalHeight = height;
     this.height = height;
     this.width = width;
     this.bitsPerComponent = bitsPerComponent;
     this.colorSpaceCache = colorSpaceCache;
     this.imageSource = imageSource;
     this.imageStream = imageSource.getImageInputStream();
     this.decodeArray = decode;
     // Every instance starts with one reference. slice() adds one, and close() releases the
     // streams only when the count returns to zero.
     ++this.referenceCount;
  }

  /**
   * Allocates a buffer to hold image data.
   *
   * @param height  The height of the image data.
   * @param width   The width of the image data.
   * @param index   The current position of the image in the buffer. If the buffer size
   *                is smaller then a new reference is appended.
   * @return        The image data buffer.
   */
  private int[] allocateBuffer(final int height, final int width, final int index)
  {
    if (cachedImages == null)
    {
      cachedImages = new ArrayList<>();
    }

    // The returned array is the image's own backing store, so pixels written into it show up in
    // the cached block. An index below the list size replaces that slot, which happens when a
    // block is decoded again. Otherwise the block is appended, so index must not exceed the size.
    final BufferedImage bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final int[] pixels = ((DataBufferInt)bImage.getRaster().getDataBuffer()).getData();
    if (index < cachedImages.size())
    {
      cachedImages.set(index, bImage);
    }
    else
    {
      cachedImages.add(bImage);
    }
    
    return pixels;
  }

  /**
   * Converts the data given as a input DataBuffer object to RGB
   * color space and writes the corresponding converted data in
   * the passed pixels array.
   *
   * @param nativeWidth     The width of image
   * @param nativeHeight     The height of image
   * @param pixels           The output array of pixels in RGB.
   * @param samplesToERGB    Sample conversion mode passed to the color model.
   * @param convertionBuffer Buffer containing image data to be converted
   */
  private void convertInto(final ColorSpaceCache currentColorSpaceCache, final int nativeSampleSize, int nativeWidth, int nativeHeight, final int[] pixels, final int samplesToERGB, final DataBuffer convertionBuffer) throws Exception
  {
    BufferedImage img = null;
    
    try
    {
      img = renderImage(currentColorSpaceCache, nativeSampleSize, nativeWidth, nativeHeight, samplesToERGB, convertionBuffer);
    }
    catch (final Exception e)
    {
      // If we can't convert the color space, retry with the substitute
      // color space when it is DeviceCMYK.
      if ( currentColorSpaceCache.getSubstituteColorSpace().getUnderlyingColorspace().getName() == ASName.k_DeviceCMYK )
      {
        img = renderImage(currentColorSpaceCache.getSubstituteColorSpace(), nativeSampleSize, nativeWidth, nativeHeight, samplesToERGB, convertionBuffer);
      }
      else
      {
        throw e;
      }
    }
    
    // Copy the converted image data to the output buffer
    System.arraycopy(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0, pixels, 0, nativeWidth * nativeHeight);
  }
  
  /**
   * Writes to the image from tint-transformed float data.
   * @param rawSamples raw sample bytes for the image.
   * @param pixels Output image data
   */
  private void decodeFloatSamples(final ColorSpaceCache currentColorSpaceCache, final BitInputStream bitStream, final int nativeSamples, final byte[] rawSamples, final int nativeWidth, final int nativeHeight, final int[] pixels) throws Exception
  {
    final double[] fltSamples = readSampleValues(currentColorSpaceCache, bitStream, nativeSamples, rawSamples, nativeWidth, nativeHeight);
    // The transformed values belong to the substitute space, so they are converted with the
    // substitute's color model rather than with Separation or DeviceN.
    convertInto(currentColorSpaceCache.getSubstituteColorSpace(), nativeSamples, nativeWidth, nativeHeight, pixels, 5, new DataBufferDouble(fltSamples, fltSamples.length));
  }
  
  /**
   * Returns true if ICC-based or device cmyk color space.
   * @return
   */
  private boolean isIccOrCmyk(final ColorSpaceCache currentColorSpaceCache)
  {
    return (currentColorSpaceCache.getSubstituteColorSpace().getUnderlyingColorspace().getName() == ASName.k_ICCBased || currentColorSpaceCache.getSubstituteColorSpace().getUnderlyingColorspace().getName() == ASName.k_DeviceCMYK );
  }
  
  /**
   * Pass through all the image samples.
   * When underlying colorspace is indexed, each sample corresponds to a index in the lookup table,
   * otherwise it is treated as a component and is further scaled according to underlying color space's ranges.
   * @param bitStream Stream containing image data
   * @param outputSink A sink to process each pixel, and eg: whatever process needs to be applied to sample (conversion to rgb, etc.)
   */
  private void forEachSample(final ColorSpaceCache currentColorSpaceCache, BitInputStream bitStream, final int nativeSampleSize, final byte[] rawSamples, final int nativeWidth, final int nativeHeight, PixelSink outputSink)
  {
    // Use input BitInputStream instance or create a new one the BitInputStream instance using byte array 
    BitInputStream localBitStream = null;
    try
    {
      // If bitStream is not null, use it for reading input data
      final boolean haveRawData = (bitStream != null);
      localBitStream = haveRawData ? bitStream : new BitInputStream(new ByteArrayInputStream(rawSamples));
      
      // An Indexed pixel carries one sample, the index. Other spaces carry one sample per
      // component.
      final int length = ((currentColorSpaceCache.getUnderlyingColorspace().getName() == ASName.k_Indexed) ? 1 : currentColorSpaceCache.getNumberOfComponents());
      final double[] samples = new double[length];
      final double[] cspRange = currentColorSpaceCache.getRange();
      final double maxVal = Math.pow(2.0, nativeSampleSize);
      
      for (int y = 0, off = 0; y < nativeHeight; ++y)
      {
        int unread = 0;
        for (int x = 0; x < nativeWidth; ++x)
        {
          for (int i = 0; i < length; ++i, unread += nativeSampleSize)
          {
            // A negative read is shifted up by 2^n, so with 8-bit samples -1 becomes 255 and every
            // sample ends in 0..maxVal-1.
            samples[i] = localBitStream.read(nativeSampleSize);
            if (samples[i] < 0.0)
            {
              samples[i] += maxVal;
            }
            // Scale the sample components if not indexed and they have non-standard range
            if ((currentColorSpaceCache.getUnderlyingColorspace().getName() != ASName.k_Indexed) &&
                cspRange != null &&
                (cspRange[2 * i] != 0.0 ||
                 cspRange[2 * i + 1] != (maxVal - 1.0)))
            {
              samples[i] = GraphicsUtils.scaleToRange(0.0, maxVal - 1.0, samples[i], cspRange[2 * i], cspRange[2 * i + 1]);
            }
          }

          /* 
           * All samples of current pixel have been processed, so 
           * send them into data sink for further processing
           */
          outputSink.writePixel(samples, y, x);
        }

        // Pad any unread bits to byte boundary.
        if (unread % 8 != 0)
        {
          /* The result of this call is ignored and can be 0 if the buffer is empty since it is the
           * unread bits we are skipping
           */
          localBitStream.skip(8 - unread % 8);
        }
      }
    }
    catch (final IOException ioex)
    {
      throw new PDFRuntimeException("IO Exception while convering image to RGB",ioex);
    }
    finally
    {
      /*
       * The BitInputStream provided by the user is responsability of the user (and the ImageInputStream being read).
       * But in case this function created a BitInputStream it will be closed here.
       */
      if (localBitStream != null && bitStream == null)
      {
        try
        {
          localBitStream.close();
        }
        catch (IOException e)
        {
          throw new PDFRuntimeException("IO Exception while closing BitInputStream.", e);
        }
      }

    }
  }

  /**
   * Retrieves the sample components of image data from input stream.
   * @param bitStream Stream to extract data from
   * @return Sample values.
   */
  private double[] readSampleValues(final ColorSpaceCache currentColorSpaceCache, final BitInputStream bitStream, final int nativeSampleSize, byte[] rawSamples, final int nativeWidth, final int nativeHeight)
  {
    // The buffer is sized by the substitute's component count, because the tint transform yields
    // values in the substitute space. For example, 100 x 10 pixels with a CMYK substitute need
    // 4000 doubles.
    final int samplesSpCompSize = currentColorSpaceCache.getSubstituteColorSpace().getNumberOfComponents() ; 
    final double[] samples = new double[nativeWidth * nativeHeight * samplesSpCompSize];
    forEachSample(currentColorSpaceCache, bitStream, nativeSampleSize, rawSamples, nativeWidth, nativeHeight, new TintPixelSink(currentColorSpaceCache, samples, nativeWidth, nativeHeight, samplesSpCompSize));
    return samples;
  }
  
  /**  
   * Convert the data given in bitStream (if supplied) or samples to RGB
   * color space and write it in the pixels array.
   *
   * @param bitStream     The stream containing image pixels in some color space
   * @param pixels           The output array of pixels in RGB.
   * @param samples          Sample bytes to decode         
   * @throws PDFIOException If there is a problem in digging the image data out of bitStream.
   */

  private void convertToRgb(final ColorSpaceCache currentColorSpaceCache, final BitInputStream bitStream, final int nativeSampleSize, final byte[] samples, final int nativeWidth, final int nativeHeight, final int[] pixels) throws PDFIOException
  {
    final ASName colorspaceName = currentColorSpaceCache.getUnderlyingColorspace().getName();
    
    if (colorspaceName == ASName.k_DeviceRGB)
    {
      // This branch reads only samples, never bitStream.
      BufferedImage img = renderImage(currentColorSpaceCache, nativeSampleSize, nativeWidth, nativeHeight, 0, new DataBufferByte(samples, samples.length));
      // Copy the converted image data to the output buffer
      System.arraycopy(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0, pixels, 0, nativeWidth * nativeHeight);
    }
    else if ( colorspaceName == ASName.k_Indexed )
    {
      // If its a indexed color space, map the color components to rgb. The value of ncomps is 1 of Indexed color space. 
      final ColorSpaceCache baseColorSpace = currentColorSpaceCache.getSubstituteColorSpace();
      // The table is built once, converting the base-space lookup data as a single row of
      // highValue+1 8-bit pixels. It stays valid until close() drops it.
      if (  lookupTable == null ) // only generate lookup table once.
      {
          lookupTable = new int[currentColorSpaceCache.getHighValue()+1];
         convertToRgb(baseColorSpace, null, 8, currentColorSpaceCache.getLookupData(), currentColorSpaceCache.getHighValue()+1, 1, lookupTable);
      }
      
      // Run through each sample and and map using lookup table 
      forEachSample(currentColorSpaceCache, bitStream, nativeSampleSize, samples, nativeWidth, nativeHeight, new IndexedPixelSink(lookupTable, nativeWidth, pixels));
    }
    // Process all other channel-based color spaces (e.g: /Range encoded Gray, RGB, CMYK and/or ICC based) 
    else if ( colorspaceName != ASName.k_Separation && colorspaceName != ASName.k_DeviceN || !isIccOrCmyk(currentColorSpaceCache) )
    {
      // && binds tighter than ||, so this branch takes every space except Separation or DeviceN
      // whose substitute is ICC-based or DeviceCMYK. Those go to the tint-transform branch below.
      boolean isSameRange = false;
      // Only ICC-based and DeviceCMYK can take the bulk path, and only when their range equals the
      // space's default. Every other space in this branch stays per pixel.
      if ( colorspaceName == ASName.k_ICCBased || colorspaceName == ASName.k_DeviceCMYK )
      {
        final double[] cspRange = currentColorSpaceCache.getRange();
        final double[] cspDefaultRange = currentColorSpaceCache.getUnderlyingColorspace().getRange();
        isSameRange = Arrays.equals(cspRange, cspDefaultRange);
      }

      if ( !isSameRange )
      {
        // Read each pixel's components and convert them to RGB one by one
        forEachSample(currentColorSpaceCache, bitStream, nativeSampleSize, samples, nativeWidth, nativeHeight, new RgbPixelSink(currentColorSpaceCache, pixels, nativeWidth, nativeHeight));
      }
      // Copy image samples without any processing (decoding is a NOP if ranges are default)
      else if ( samples != null )
      {
        try
        {
          // Samples wider than 8 bits are unpacked into one int each. For example, 600 bytes at 16
          // bits become 600 * 8 / 16 = 300 ints.
          if ( nativeSampleSize > 8 )
          {
            BitInputStream localBitStream = new BitInputStream(new ByteArrayInputStream(samples));
            try
            {
              int[] unpackedSamples = new int[(samples.length * 8) / nativeSampleSize];
              localBitStream.read(unpackedSamples, nativeSampleSize, unpackedSamples.length);
              convertInto(currentColorSpaceCache, nativeSampleSize, nativeWidth, nativeHeight, pixels, 3, new DataBufferInt(unpackedSamples, unpackedSamples.length));
            }
            finally
            {
              if (localBitStream != null)
                localBitStream.close();
            }
          }
          else
          {
            convertInto(currentColorSpaceCache, nativeSampleSize, nativeWidth, nativeHeight, pixels, 0, new DataBufferByte(samples, samples.length));
          }
        }
        catch(final Exception e)
        {
          // The retry recurses with the substitute. A chain of failures ends at a cache without a
          // substitute, which is reported as PDFIOException.
          if ( currentColorSpaceCache.getSubstituteColorSpace() == null )
          {
            throw new PDFIOException("Could not read image colorspace and there is no substitute.", e);
          }
          // Retry the conversion with the substitute color space.
          convertToRgb(currentColorSpaceCache.getSubstituteColorSpace(), bitStream, nativeSampleSize, samples, nativeWidth, nativeHeight, pixels);
        }
      }
    }
    else
    {
      // Separation or DeviceN with an ICC-based or CMYK substitute: decode the samples through the tint transform
      try
      {
        decodeFloatSamples(currentColorSpaceCache, bitStream, nativeSampleSize, samples, nativeWidth, nativeHeight, pixels);
      }
      // If that fails, convert each pixel to RGB one by one.
      catch(final Exception e)
      {
        forEachSample(currentColorSpaceCache, bitStream, nativeSampleSize, samples, nativeWidth, nativeHeight, new RgbPixelSink(currentColorSpaceCache, pixels, nativeWidth, nativeHeight));
      }
    }
  }

  /**
   * Renders an image in the format using the data provided.
   */
  private BufferedImage renderImage(final ColorSpaceCache currentColorSpaceCache, final int bitsPerComponent, final int nativeWidth, final int nativeHeight, final int samplesToERGB, final DataBuffer bitStream)
  {
    ColorModel cm = currentColorSpaceCache.createColorModel(bitsPerComponent,samplesToERGB);
    WritableRaster raster = cm.createCompatibleWritableRaster(nativeWidth,nativeHeight);
    // The raster views the given buffer with the color model's sample model, so the samples are
    // read in place. The result is always converted into a new TYPE_INT_ARGB image.
    final DataRaster newRaster = new DataRaster(raster.getSampleModel(), bitStream, new Point(0,0));
    BufferedImage img = new BufferedImage(cm, newRaster, false,null);

    // Convert the image to RGB format
    final BufferedImage convertedImage = new BufferedImage(nativeWidth, nativeHeight, BufferedImage.TYPE_INT_ARGB);
    currentColorSpaceCache.getColorConvertOpToSRgb(bitsPerComponent,samplesToERGB).filter(img, convertedImage);
    
    return convertedImage;
  }


  /**
   * Returns the threshold, in bytes, up to which ImageData implementation can store uncompressed data.
   *
   * @return The uncompressed storage limit in bytes.
   */
  public static int getMemoryThreshold()
  {
    return MEMORY_THRESHOLD;
  }

  /**
   * Returns the height of the image.
   *
   * @return the height of the image.
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Returns the width of the image.
   *
   * @return the width of the image.
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * Resamples, if necessary, the image data to the proper dimensions based on the scale
   * factors. This reduces the memory usage of the image for resized images.
   * This method must be called prior to any rendering operation.
   *
   * @param sx scale factor of the image (x-axis).
   * @param sy scale factor of the image (y-axis).
   * @param resamplingMethod the resampling algorithm to use.
   */
   public void downsample(final double sx, final double sy, final ImageResamplingMethod resamplingMethod)
   {
      // Sizes are rounded to the nearest pixel, so 1000 * 0.333 gives 333.
      final int height = (int) Math.round(this.originalHeight * sy);
      final int width = (int) Math.round(this.originalWidth * sx);
      resample(height, width, resamplingMethod);
   }

   private void resampleAt(final int height, final int width, final ImageResamplingMethod resamplingMethod, final int i)
   {
      this.height = height;
      this.width = width;
      this.resamplingMethod = resamplingMethod;

      // With no decoded block yet, only the target size is recorded. The resampled flag makes
      // hasNext() resample every block as it is decoded.
      if (cachedImages == null || cachedImages.isEmpty())
      {
         resampled = true;
      }
      else
      {
         BufferedImage bImage = null;
         Object cachedImage = cachedImages.get(i);
         
         if (cachedImage != null)
         {
           if (cachedImage instanceof SoftReference)
           {
             cachedImage = ((SoftReference<?>)cachedImage).get();
           }         
  
           if (cachedImage instanceof BufferedImage)
           {
             bImage = (BufferedImage)cachedImage;
           }
         }
         
         final int[] sourceRows = ((DataBufferInt)bImage.getRaster().getDataBuffer()).getData();
         // A block covers the same fraction of the new height as of the original. For example, a
         // 333-row block scaled from 1000 to 500 rows gets ceil(166.5) = 167 rows.
         final int resizedRows = (int)(Math.ceil(1.0 * this.height / this.originalHeight * bImage.getHeight()));
  
         final int[] resampledData;
  
         switch(resamplingMethod)
         {
            case kResampleBicubic:
              /*
                * Parameters: (toWidth, toHeight, sourceWidth, sourceHeight, source image, format).
                */
               resampledData = Resampler.downSampleWithBicubicMethod(this.width, resizedRows, bImage.getWidth(), bImage.getHeight(), sourceRows, 3);
               break;
            case kResampleLinear:
              throw new UnsupportedOperationException("Linear algorithm for resampling image not implemented yet.");
            case kResampleNearestNeighbor:
              resampledData = Resampler.resampleNearest(this.width, resizedRows, bImage.getWidth(), bImage.getHeight(), sourceRows);
              break;
  
            default:
              // Fall back to nearest neighbor resampling.
              resampledData = Resampler.resampleNearest(this.width, resizedRows, bImage.getWidth(), bImage.getHeight(), sourceRows);
              break;
         }
  
         bImage = null;        
         // The slot is cleared before the resized block is allocated, so the source block can be
         // collected first.
         cachedImages.set(i, null);
         
         final BufferedImage img = new BufferedImage(this.width, resizedRows, BufferedImage.TYPE_INT_ARGB);
         
         System.arraycopy(resampledData, 0, (((DataBufferInt)img.getRaster().getDataBuffer()).getData()), 0, this.width * resizedRows);
         
         cachedImages.set(i, img);
      }
   }

   /**
    * Resamples, if necessary, the image data to the proper dimensions
    * using the given resampling algorithm.
    * This method must be called prior to any rendering operation.
    */
    public void resample(final int height, final int width, final ImageResamplingMethod resamplingMethod)
   {
      // Only the most recently decoded block is resampled here; later blocks are resampled in
      // hasNext().
      resampleAt(height, width, resamplingMethod, cachedImages == null ? -1 : cachedImages.size() - 1);
   }

  /**
   * Returns image data input stream if contained by this ARGBImage object, else returns null.
   *
   * @return image data input stream if contained by this ARGBimage object, else returns null.
   */
   public BitInputStream getImageBitInputStream()
   {
     if ( imageStream == null )
     {
       return null;
     }

     try
     {
       /*
        * Stream is provided to the user and its responsability.
        * */
       return new BitInputStream(imageStream);
     }
     catch(final IOException e)
     {
       throw new PDFRuntimeException("Exception occured while creating BitInputStream", e);
     }
     finally
     {
       // The finally clause hands the stream to the caller, so a second call returns null. The
       // block iterator later opens its own stream from imageSource.
       imageStream = null;
     }
   }

  /**
   * @private
   */
  public int getReferences()
  {
    return referenceCount;
  }

  /**
   * Sets the mask data of the image.
   *
   * @param mask The mask data.
   */
  public void setMask(final boolean[] mask)
  {
    this.mask = mask;
  }

  /**
   * Returns the mask data of the image if any, else returns null.
   *
   * @return the mask data of the image if any, else returns null.
   */
  public boolean[] getMask()
  {
    if (this.mask instanceof boolean[])
    {
      return (boolean[])this.mask;
    }
    else if (this.mask instanceof SoftReference)
    {
      return ((SoftReference<boolean[]>)this.mask).get();
    }
    else
    {
      return null;
    }
  }

  /**
   * The iterator returned provides the rows of pixels
   * from the image in ARGB format. The image must be closed once the
   * iterator is not being used anymore.
   * @see #close()
   *
   * @return the iterator to access the blocks of the image.
   */
  public Iterator<BufferedImage> getBufferedImagesIterator()
  {
    return new ImageBlockIterator();
  }


  /**
   * This iterator is backed up by an array holding the different blocks of images.
   * Note that if a block is modified this change is reflected on the corresponding index of the blocks array.
   *
   */
  private class ImageBlockIterator implements Iterator
  {
    /*
     * Number of pixels decoded so far.
     */
    private int pixelsRead = 0 ;
    
    /*
     * Total number of pixels in the image (width * height).
     */
    private int totalPixels = -1;

    /**
     * Indicates whether blocks are decoded from raw byte buffers.
     */
    private boolean usesStream = false;

    /**
     * Used to read buffered image data.
     */
    private BitInputStream bitStream = null;

    /**
     * the index of the next block.
     */
    private int imageIndex = 0;
    
    /**
     * Number of rows represented by the buffer in a chunk.
     */
    private int bufferHeight = -1;

    /**
     * Size of image data buffer to read per chunk.
     */
    private int bytesPerChunk = -1;
    
    /*
     * Number of image components
     */
    private int samplesPerPixel = -1;
    
    /*
     * Number of bytes used in a sample
     */
    private int bytesPerSample;

    /*
     * Width of a row in bits
     */
    private int bitsPerRow;

    private List<Integer> rowHeights = new ArrayList<>();
    private int lastSkipIndex = -1;

    /*
     * Index of the block whose pixels have already been added to pixelsRead.
     */
    private int countedIndex = -1;
    
    /**
     * Allocate resources to stream and underlying colorspace image.
     * @throws IOException When any of the data sources are inaccessible
     */
    private void openStream() throws IOException
    {
      if (imageStream == null)
      {
        imageStream = imageSource.getImageInputStream();
        
        if (usesStream)
        {
          /*
           * If bpc is lower than 8 then it must be read at bit-level otherwise
           * it must be read at byte-level
           */
          bitStream = (bitsPerComponent < 8) ? new BitInputStream(imageStream) : null; 
        }
        else
        {
          bitStream =  new BitInputStream(imageStream);
        }
      }
    }

    /**
     * Initializes the iterator to zero position and computes the block sizes.
     */
    private ImageBlockIterator()
    {
      /*
       * The stream is reopened lazily by openStream()
       */
      imageStream = null;

      final ASName name = colorSpaceCache.getUnderlyingColorspace().getName();
      
      if (name == ASName.k_ICCBased || 
    		  name == ASName.k_DeviceCMYK || 
    		  name == ASName.k_DeviceRGB ||
    		  ((name == ASName.k_Separation || name == ASName.k_DeviceN) && isIccOrCmyk (colorSpaceCache)))
      {
        usesStream = true;
      }

      // Only the usesStream path sizes blocks by bytes of raw samples. Other spaces assume 3 bytes
      // per pixel, so a 2000-pixel-wide image gets ceil(12,000,000 / 6000) = 2000 rows per block,
      // capped at originalHeight.
      if (usesStream)
      {
        bytesPerSample = (int)Math.ceil(1.0 * bitsPerComponent / 8);
        samplesPerPixel = (colorSpaceCache.getUnderlyingColorspace().getName() == ASName.k_Indexed) ? 1 : colorSpaceCache.getNumberOfComponents();
        bitsPerRow = originalWidth * samplesPerPixel * bitsPerComponent;
        
        /*
          * Calculates the rows in the current block and considering the originalWidth
          */
        bufferHeight = Math.min(originalHeight, (int)Math.ceil(ARGBImage.getMemoryThreshold() / Math.ceil(bitsPerRow / 8)));
        // Each block is sized to hold roughly MEMORY_THRESHOLD bytes of raw samples. For example,
        // a 1000-pixel-wide image with 3 components at 8 bits has bitsPerRow 24000, or 3000 bytes
        // per row. That gives min(height, 12,000,000 / 3000) = 4000 rows and a bytesPerChunk of 1
        // * 4000 * 1000 * 3 = 12,000,000. bitsPerRow / 8 is integer division, so a row shorter
        // than 8 bits divides by 0.0; the result is Infinity, which the int cast turns into
        // Integer.MAX_VALUE, so bufferHeight becomes originalHeight.
        bytesPerChunk = bytesPerSample * bufferHeight * originalWidth * samplesPerPixel;
        totalPixels = originalWidth * originalHeight;
      }
      else
      {
        /*
          * Number of rows in a block, assuming 3 bytes per pixel
          */
        bufferHeight = Math.min(originalHeight, (int)Math.ceil(1.0 * ARGBImage.getMemoryThreshold() / (3 * originalWidth)));
      }
    }

    /**
     * Reads the next buffer of raw image data from the input stream and
     * decodes it into a new image block.
     *
     * @return "true" if stream still contains image data to decode, "false" otherwise.
     */
      private boolean decodeNextChunk()
      {
        try
        {
          /*
           * Do not read and skip data at the end of the image
           */
          if (pixelsRead >= totalPixels) return false;
          
          byte[] rawData = null;
          byte[] buffer = null;
          ByteArrayOutputStream out = new ByteArrayOutputStream();
  
          try
          {
            if (bitsPerComponent < 8)
            {
              if (bitsPerRow % 8 != 0)
              {
                // A row whose bit length is not a multiple of 8 is padded to the next byte. With
                // width 3, 1 component and 4 bits, the 12-bit row becomes 16 bits, which is 4
                // four-bit units. Each row is placed in buffer at a stride of scanLineLength bytes
                // (3 here), one byte per sample.
                int lastByteLength = ((int)Math.ceil(((bitsPerRow + (8 - bitsPerRow % 8)) / bitsPerComponent)));
                int scanLineLength = originalWidth * samplesPerPixel * bytesPerSample;
                buffer = new byte[bufferHeight * scanLineLength]; 
  
                // The loop stops after bufferHeight rows or as soon as the copy reports nothing
                // read. Rows that are not filled stay zero in buffer.
                for (int i = 0; i < bufferHeight && IO.copy(bitStream, lastByteLength, out, bitsPerComponent) != 0; ++i)
                {
                  rawData = out.toByteArray();
                  System.arraycopy(rawData, 0, buffer, i * scanLineLength, scanLineLength);
                  out.reset();
                }
              }
              else
              {
                IO.copy(bitStream, bytesPerChunk, out, bitsPerComponent);
              }
            }
            else
            {
              IO.copy(imageStream, bytesPerChunk, out);
            }
            
            // Put raw data into a new byte array if it hasnt been done by bit level reading (see above)
            if ( buffer == null )
            {
                rawData = out.toByteArray();
                buffer = rawData;
            }
            
            // decodedPixels can be fractional when the chunk ends mid-row. For example, 10 bytes
            // with 3 one-byte samples per pixel and width 2 give 3.33 pixels and 1.67 rows. The
            // block is then rounded up to 2 rows, and 2 * 2 * 3 - 10 = 2 more bytes are read one
            // at a time, so the block always holds whole rows.
            double decodedPixels = 1.0 * buffer.length / (samplesPerPixel * bytesPerSample);
            double decodedRows = 1.0 * decodedPixels / originalWidth;
            
            /* The buffer should have an amount of bytes that guarantees to have
             * an integer number of rows, otherwise, those bytes left should be read.
             */
            if (decodedRows - (int)(decodedRows) != 0 && decodedPixels < (totalPixels - pixelsRead))
            {
              decodedRows = (int)(Math.ceil(decodedRows));
              int additionalBytesToRead = (int)(decodedRows) * originalWidth * samplesPerPixel * bytesPerSample - buffer.length;
              buffer = new byte[rawData.length + additionalBytesToRead];
              System.arraycopy(rawData, 0, buffer, 0, rawData.length);
              for (int i = 0; i < additionalBytesToRead; ++i)
              {
                buffer[rawData.length + i] = (byte)((bitsPerComponent < 8) ? bitStream.read(bitsPerComponent) : imageStream.read());
              }
              decodedPixels = ((int)decodedRows) * originalWidth;
            }
            else if (decodedPixels > (totalPixels - pixelsRead))
            {
              decodedPixels = totalPixels - pixelsRead;
            }
            else if (decodedPixels == 0)
            {
              // All data has been read
              if (out != null) out.close();
              resampled = false;
              return false;
            }
            
            // The block image is created here because the number of decoded rows is only known now
            Object unused = null;
            final int[] rgbBuffer = allocateBuffer((int)decodedRows, originalWidth, imageIndex);

            
            convertToRgb(colorSpaceCache, null, bitsPerComponent, buffer, originalWidth, (int)decodedRows, rgbBuffer);
            pixelsRead += decodedPixels;
          }
          catch (EOFException eof)
          {
            // Reaching end of stream is accepted only once every pixel has been read. Earlier, it
            // surfaces as a PDFRuntimeException through the outer catch.
            if (pixelsRead < totalPixels) throw eof;
            return true;
          }
          catch (final PDFIOException ex)
          {
            throw new PDFRuntimeException("Exception occured while decoding image.", ex);
          }
          finally
          {
            if (out != null) out.close();
          }
          return true;
        }
        catch (IOException e)
        {
          throw new PDFRuntimeException("Exception occured while decoding image.", e);
        }

      }

    /**
     * Checks to see if the iterator has another element to return.
     * @return true if the iterator has another element, false otherwise.
     */
      @Override
    public boolean hasNext()
    {
      BufferedImage bImage = null;
      Object cachedImage = null;
      
      if (cachedImages != null && imageIndex < cachedImages.size())
      {
        cachedImage = cachedImages.get(imageIndex);
        
        if (cachedImage != null)
        {
          if (cachedImage instanceof SoftReference)
          {
            cachedImage = ((SoftReference<?>)cachedImage).get();
          }
            
          if (cachedImage instanceof BufferedImage)
          {
            bImage = (BufferedImage)cachedImage; 
            // A block still reachable through its soft reference is made strong again, so
            // nextImage() can cast it. Its pixels count as read, so the stream is not decoded for
            // it.
            cachedImages.set(imageIndex, bImage);
            if (countedIndex != imageIndex)
            {
              pixelsRead += bImage.getHeight() * bImage.getWidth();
              countedIndex = imageIndex;
            }
            if (imageIndex >= rowHeights.size())
            {
              // Source rows of the block: a resampled block holds fewer rows than it skips.
              rowHeights.add(Math.min(bufferHeight, originalHeight - imageIndex * bufferHeight));
            }
            return true;
          }
        }
      }

      /*
       * Open stream and underlying colorspace image and translate it to RGB
       */
      try
      {
        // Any cached block that is missing has to be decoded from the start of a freshly opened
        // stream.
        openStream();
      }
      catch(final IOException e)
      {
        throw new PDFRuntimeException("Exception occured while decoding image.", e);
      }

      if (cachedImages != null && imageIndex < cachedImages.size())
      {
        int offset = 0;
        
        for (int i = lastSkipIndex +1; i < imageIndex; ++i)
        {
          offset += rowHeights.get(i);
        }
        
        // A block reopened after its soft reference was cleared must start at its own row. The
        // rows of the blocks between the last skip and this one are summed and skipped. For
        // example, 4000 rows of 3000 bytes each skips 12,000,000 bytes. The bit-level stream
        // counts in bits, hence the factor of 8.
        int bitsOffset = offset * (int)Math.ceil(1.0 * bitsPerRow / 8) ;

        try
        {
          if (bitStream != null)
          {
            bitStream.skip(bitsOffset * 8);
          }
          else
          {
            imageStream.skip(bitsOffset);
          }
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
        
        lastSkipIndex = imageIndex;
      }

      if (usesStream)
      {
        /*
         * Stop loading blocks if the next block could not be decoded
         */
        if (!decodeNextChunk())
        {
          return false;
        }
        countedIndex = imageIndex;
      }
      else
      {
        /*
         * Read a chunk of data and copy it to the image buffer
         */
        int currentHeight = Math.min(bufferHeight, originalHeight - imageIndex * bufferHeight);
        if ( currentHeight <= 0 ) 
        {
          return false;
        }

        final int[] rgbBuffer = allocateBuffer(currentHeight, originalWidth, imageIndex);
        try
        {
          convertToRgb(colorSpaceCache, bitStream, bitsPerComponent, null, originalWidth, currentHeight, rgbBuffer);
        }
        catch (final PDFIOException ex)
        {
          throw new PDFRuntimeException("Exception occured while decoding image.", ex);
        }
      }
      
      // Block heights are kept before any resampling, because skip offsets are measured in source
      // rows.
      if (imageIndex < rowHeights.size())
      {
        /*
         * Previous height of the block
         */
        rowHeights.set(imageIndex, ((BufferedImage)cachedImages.get(imageIndex)).getHeight());
      }
      else
      {
        /*
         * Current height of the block (before any transformation)
         */
        rowHeights.add(((BufferedImage)cachedImages.get(imageIndex)).getHeight());
      }
      
      // When a resample was requested before any block existed, each freshly decoded block is
      // resampled here.
      if (resampled == true && resamplingMethod != null)
      {
        resampleAt(height, width, resamplingMethod, imageIndex);
      }

      return true;
    }

    /**
     * Returns the next BufferedImage in the iteration.
     *
     * @return  The next BufferedImage in the iteration.
     */
    public BufferedImage nextImage()
    {
      // The block is handed out strongly but kept only softly, so the collector may reclaim it.
      // hasNext() then decodes it again from the stream.
      final BufferedImage bImage = (BufferedImage)cachedImages.get(imageIndex);
      
      /*
       * Never leave a non-collectable BufferedImage in the list of blocks.
       */
      
      cachedImages.set(imageIndex, new SoftReference<>(bImage));
      
      ++imageIndex;
      return bImage;
    }

    /**
     * @private
     */
    @Override
    public void remove()
    {
      // This removes the block most recently returned by next().
      if (cachedImages != null && imageIndex <= cachedImages.size())
      {
        cachedImages.remove(imageIndex - 1);
      }
    }

    @Override
    public Object next()
    {
      return nextImage();
    }
  }

  /**
   * Returns the color space of the encapsulated image.
   *
   * @return the color space of the encapsulated image.
   */
  public ColorSpace getColorSpace()
  {
    return colorSpaceCache.getUnderlyingColorspace();
  }

  /**
   * Adds a reference to this image so that it can render sub-regions of the original image.
   *
   * @param newSrc the source to use for the image data if none is set.
   * @return this image, or null if its mask is no longer available.
   */
  public ARGBImage slice(final ImageInputSource newSrc)
  {
    // The count is raised even when null is returned, and each call needs a matching close().
    ++referenceCount;
    if (mask != null)
    {
      if (mask instanceof SoftReference)
      {
        mask = ((SoftReference<?>)mask).get();
      }
      // A mask that close() turned into a soft reference and that has since been collected cannot
      // be restored, so this slice cannot be served.
      if (!(mask instanceof boolean[]))
      {
        return null;
      }
    }
    
    // A new source is taken only when the previous one was released by close().
    if (newSrc != null && imageSource == null)
    {
      imageSource = newSrc;
    }
    
    return this;
  }

  /**
   * Closes the streams that are underlying this instance.
   */
  public void close()
  {
    if (--referenceCount == 0)
    {
      try
      {
        if (imageStream != null)
        {
          imageStream.close();
        }
        imageStream = null;
        if (imageSource != null)
        {
          imageSource.close();
        }
        imageSource = null;
      }
      catch (final IOException ioe)
      {
        throw new PDFRuntimeException(null, ioe);
      }
      finally
      {
        // The mask survives the final close() only softly. getMask() and slice() accept either
        // form.
        if (mask instanceof boolean[])
        {
          mask = new SoftReference<>((boolean[])mask);
        }
        lookupTable = null;
      }
    }

  }

  /**
   * Returns true if this instance has closed its streams.
   *
   * @return true if this instance has closed its streams.
   */
  public boolean isClosed()
  {
    return referenceCount == 0;
  }

  public ImageInputSource getImageSource()
  {
    return imageSource;
  }

  private static abstract class PixelSink<T>
  {
    protected ColorSpaceCache colorSpaceCache;
    protected T target;
    protected int width;

    abstract void writePixel(double[] samples, int row, int col);

    protected PixelSink()
    {
    }

    protected PixelSink(final ColorSpaceCache colorSpaceCache, T target, final int width, final int height)
    {
      this.colorSpaceCache = colorSpaceCache;
      this.target = target;
      this.width = width;
    }
  }
  private static class TintPixelSink<T> extends PixelSink<T>
  {
    private int samplesPerPixel = -1;

    private TintPixelSink(ColorSpaceCache colorSpaceCache, T target, int width, int height, int samplesPerPixel)
    {
      super(colorSpaceCache, target, width, height);
      this.samplesPerPixel = samplesPerPixel;
    }

    @Override
    public void writePixel(double[] samples, int row, int col)
    {
      double[] fltSamples = colorSpaceCache.applyTintTransform(samples);
      // The output is laid out pixel by pixel with samplesPerPixel doubles each. With width 100
      // and 4 components, row 2, column 3 starts at 2 * 100 * 4 + 3 * 4 = 812.
      for (int i = 0; i < samplesPerPixel; ++i)
      {
        ((double[])target)[row * width * samplesPerPixel + col * samplesPerPixel + i] = fltSamples[i];
      }
    }

  }
  private static class RgbPixelSink<T> extends PixelSink<T>
  {
    private ASName colorSpaceName = null;

    private RgbPixelSink(ColorSpaceCache colorSpaceCache, T target, int width, int height)
    {
      super(colorSpaceCache, target, width, height);
      colorSpaceName = colorSpaceCache.getUnderlyingColorspace().getName();
    }

    @Override
    public void writePixel(double[] samples, int row, int col)
    {
      // Remap non-indexed colors to RGB
      if (colorSpaceName == ASName.k_DeviceGray)
      {
        // A gray sample of 1.0 gives 255, packed into all three channels with alpha 255, which is
        // 0xFFFFFFFF.
        int gray = GraphicsUtils.rint(samples[0] * 255);
    
        final boolean opaque = true;
        // Pack RGB components as int together with an opaque alpha
        ((int[])target)[row * width + col] = ((opaque ? 255 : 0) << 24) | ( gray << 16 ) | ( gray << 8 ) | gray;        
      }
      else
      {
        double[] comp = colorSpaceCache.toRGB(samples);
    
        // Components are taken to lie in 0..1. The shifted ints are not masked, so only 0..255
        // keeps each channel in its own byte. A value of 1.0 for all three channels gives
        // 0xFFFFFFFF.
        final int r = GraphicsUtils.rint(comp[0] * 255);
    
        final int g = GraphicsUtils.rint(comp[1] * 255);
    
        final int b = GraphicsUtils.rint(comp[2] * 255);
        final boolean opaque = true;
        
        // Pack RGB components as int together with an opaque alpha
        ((int[])target)[row * width + col] = ((opaque ? 255 : 0) << 24) | ( r << 16 ) | ( g << 8 ) | b;        
      }

    }
  }
  private static class IndexedPixelSink<T> extends PixelSink
  {
    private int[] lookup = null;

    private IndexedPixelSink(int[] lookup, int nativeWidth,  int[] target)
    {
      this.lookup = lookup;
      this.width = nativeWidth;
      this.target =  target;
    }

    /**
     * An index beyond the table is clamped to the last entry. With highValue 15, index 20 maps to
     * entry 15.
     */
    @Override
    public void writePixel(double[] samples, int row, int col)
    {
      // Clamp the index to the size of the lookup table.
      ((int[])target)[row * width + col] = lookup[Math.min((int)samples[0], lookup.length - 1)];
    }
  }
  
  /**
   * WritableRaster's constructor is protected, so this subclass is needed to wrap an existing
   * DataBuffer in a raster.
   */
  static class DataRaster extends WritableRaster
  {
    DataRaster(SampleModel sm, DataBuffer db, Point origin)
    {
      super(sm, db, origin);
    }
  }
}
