package com.adobe.pdfjt.pdf.inlineimage;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.cmykresources.ResourcesBuilder;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Used to describe a color space for an inline image.
 */
public class InlineImageColorSpace
{

  ///////////////////////////////////////////////////////////////////////////
  // Member Variables

  /** The types in the enumeration */
  private static final int DEVICE_COLOR_SPACE = 0;
  /**
   * These values are stored in kind. DEVICE_COLOR_SPACE and CS_RESOURCES_NAME use name,
   * COLOR_SPACE_ARRAY uses array, and NEW_CS_RESOURCES uses colorSpace.
   */
  private static final int CS_RESOURCES_NAME = 1;
  private static final int COLOR_SPACE_ARRAY = 2;
  private static final int NEW_CS_RESOURCES = 3;

  /**
   * Selects which one of name, array or colorSpace is meaningful. Every setter that changes kind
   * clears the other two, so only the field for the current kind holds a value.
   */
  private int kind;

  /** A pointer to the "name" object */
  private ASName name;

  /** A pointer to an indexed color space array */
  private ASArray array;

  /** A pointer to a "new" resource color space */
  private PDFColorSpace colorSpace;

  /**
   * These flags only change the gray palettes built for 1, 2 and 4 bits per component. Either one
   * being set inverts the palette, and setting both does not cancel out.
   */
  private boolean blackIs1;
  private boolean imageInverted;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors / Destructors

  /**
   * Constructs an InlineImageColorSpace that represents a device color space
   * name or the name of a color space in the resources.
   */
  InlineImageColorSpace(ASName name)
  {
    // The abbreviated inline image names G, RGB and CMYK also count as device spaces. Any other
    // name, including null, is taken as a color space name to look up in the resources.
    if (name == ASName.k_DeviceRGB ||
        name == ASName.k_DeviceCMYK ||
        name == ASName.k_DeviceGray ||
        name == ASName.k_G ||
        name == ASName.k_CMYK ||
        name == ASName.k_RGB)
    {
      kind = DEVICE_COLOR_SPACE;
    }
    else
    {
      kind = CS_RESOURCES_NAME;
    }

    this.name = name;
  }

  /**
   * Constructs an InlineImageColorSpace that represents a
   * color space array.
   */
  InlineImageColorSpace(ASArray array)
  {
    kind = COLOR_SPACE_ARRAY;
    this.array = array;
  }

  /**
   * Constructs to represent a new resource color space
   */
  InlineImageColorSpace(PDFColorSpace colorSpace)
  {
    kind = NEW_CS_RESOURCES;
    this.colorSpace = colorSpace;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Static Factory Methods

  /**
   * Factory method that returns an
   * InlineImageColorSpace if obj is either
   * a "name" or "array" object.
   */
  static InlineImageColorSpace fromObject(Object obj)
  {
    // Any other object, including null, gives null rather than an exception, so callers must check
    // the result.
    if (obj instanceof ASName)
    {
      return new InlineImageColorSpace((ASName) obj);
    }
    else if (obj instanceof ASArray)
    {
      return new InlineImageColorSpace((ASArray) obj);
    }
    else
    {
      return null;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Inspection/Query Methods

  /**
   * Returns true if this color space represents a name
   */
  boolean isNameColorSpace()
  {
    return kind == DEVICE_COLOR_SPACE ||
    kind == CS_RESOURCES_NAME;
  }

  /**
   * Returns true if this color space representing an array
   */
  boolean isArrayColorSpace()
  {
    return kind == COLOR_SPACE_ARRAY;
  }

  /**
   * Gets the base name of the color space.  For name color
   * spaces, this is the name of the color space.  For
   * array color spaces, this is the name specified at the
   * 0th index of the array.
   * @return The base name
   * @exception PDFInvalidContentException If this color space
   *              is invalid.
   */
  public ASName getName()
  throws PDFInvalidContentException
  {
    // A NEW_CS_RESOURCES value has no name here and falls through to return null.
    if (isNameColorSpace())
    {
      return name;
    }
    else if (isArrayColorSpace())
    {
      try
      {
        // Entry 0 of the array is the family name, such as Indexed or I. A non-name there is
        // reported as invalid content.
        return array.getName(0);
      }
      catch (PDFUnableToCompleteOperationException e)
      {
        throw new PDFInvalidContentException("Invalid Color Space Array", e);
      }
    }
    else
    {
      return null;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Device Color Space Methods

  /**
   * Returns whether this representing a device color
   * space name.
   */
  public boolean isDeviceColorSpace()
  {
    return kind == DEVICE_COLOR_SPACE;
  }

  /**
   * If this is a device color space then this method will
   * return the base color space name.  For example, if the
   * name of the color space is "G" then this will return
   * "DeviceGray", etc.
   */
  public ASName getDeviceColorSpaceName()
  {
    if (isDeviceColorSpace())
    {
      // Abbreviations are expanded so that callers only compare against the three full device
      // names. Full names pass through unchanged.
      if (name == ASName.k_G)
      {
        return ASName.k_DeviceGray;
      }
      else if (name == ASName.k_RGB)
      {
        return ASName.k_DeviceRGB;
      }
      else if (name == ASName.k_CMYK)
      {
        return ASName.k_DeviceCMYK;
      }

      return name;
    }
    else
    {
      return null;
    }
  }

  /**
   * Sets the color space name to a base device color space such
   * as DeviceRGB, DeviceCMYK, etc.
   * @param name The base color space name
   * @exception PDFInvalidParameterException If value is not a "DeviceXXX" color space.
   */
  public void setDeviceColorSpaceName(ASName name)
  throws PDFInvalidParameterException
  {
    // Unlike the constructor, this accepts only the full names, so G, RGB and CMYK are rejected
    // here.
    if (name == ASName.k_DeviceRGB ||
        name == ASName.k_DeviceCMYK ||
        name == ASName.k_DeviceGray)

    {
      kind = DEVICE_COLOR_SPACE;
      this.name = name;
      this.array = null;
      this.colorSpace = null;
    }
    else
    {
      throw new PDFInvalidParameterException(
                                             "Device color space name must be DeviceRGB, DeviceCMYK, or DeviceGray");
    }
  }

  /**
   * Sets the base color space from a PDFColorSpace value.
   */
  public void setDeviceColorSpace(final PDFColorSpace value)
  throws PDFInvalidParameterException
  {
    if (value instanceof PDFColorSpaceDeviceRGB ||
        value instanceof PDFColorSpaceDeviceCMYK ||
        value instanceof PDFColorSpaceDeviceGray)
    {
      kind = DEVICE_COLOR_SPACE;
      name = value.getName();
      array = null;
      colorSpace = null;
    }
    else
    {
      throw new PDFInvalidParameterException(
                                             "Device color space must be PDFColorSpaceDeviceRGB, " +
                                             "PDFColorSpaceDeviceCMYK, or PDFColorSpaceDeviceGray");
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Existing Resources Color Space Methods

  /**
   * Returns true if this color space represents an name
   * in the currently active resource dictionary.
   */
  public boolean isExistingResourceColorSpaceName()
  {
    return kind == CS_RESOURCES_NAME;
  }

  /**
   * Returns the "name" of the color space that this object represents
   * in the current resources dictionary.
   */
  public ASName getExistingResourceColorSpaceName()
  {
    return isExistingResourceColorSpaceName() ? name : null;
  }

  /**
   * Sets the name of a resource color space.
   */
  public void setExistingResourceColorSpaceName(ASName value)
  {
    // The name is not checked against the device names. After this call isDeviceColorSpace is
    // false even for DeviceRGB, and both create methods look the name up in the resources.
    kind = CS_RESOURCES_NAME;
    name = value;
    array = null;
    colorSpace = null;
  }

  ///////////////////////////////////////////////////////////////////////////
  // New Resources Color Space Methods

  /**
   * Returns true if this color space represents a new resource
   * color space of some kind.  These new resource color spaces
   * are new resources that are used by the page content but are
   * not actually in the Resources dictionary yet.
   */
  public boolean isNewResourceColorSpace()
  {
    return kind == NEW_CS_RESOURCES;
  }

  /**
   * If this represents a new resource color space then this
   * will return the color space.
   */
  public PDFColorSpace getNewResourceColorSpace()
  {
    return isNewResourceColorSpace() ? colorSpace : null;
  }

  /**
   * Sets the value of a new resource color space.
   */
  public void setNewResourceColorSpace(PDFColorSpace value)
  throws PDFInvalidParameterException
  {
    // No check is made on value. A null value makes both create methods end in
    // PDFInvalidDocumentException.
    kind = NEW_CS_RESOURCES;
    colorSpace = value;
    name = null;
    array = null;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Indexed Color Space Methods

  /**
   * Returns true if the color space is an "indexed" color space.
   * The first element of array is a "name" of Indexed
   * to differentiate it from a raw color space
   * representation
   */
  public boolean isIndexedColorSpace()
  throws PDFInvalidContentException
  {
    // An indexed array has exactly four entries: family name, base space, highest index and lookup
    // data, e.g. [/I /DeviceRGB 15 <...>]. Any other length is not treated as indexed, whatever
    // the name.
    return isArrayColorSpace() && array.size() == 4 && (ASName.k_Indexed == getName() || ASName.k_I == getName());
  }

  /**
   * Gets the indexed color space array that this object represents
   */
  public ASArray getIndexedColorSpace()
  throws PDFInvalidContentException
  {
    return isIndexedColorSpace() ? array : null;
  }

  /**
   * Gets the base color space of the indexed color.
   */
  public InlineImageColorSpace getIndexedColorSpaceBase()
  throws PDFInvalidContentException
  {
    // Entry 1 is the base space. If it is neither a name nor an array, the result is null.
    return isIndexedColorSpace() ? InlineImageColorSpace.fromObject(
                                                                    array.get(1)) : null;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Color Model and Color Space Methods

  /**
   * Creates a <code>ColorModel</code> given the color space data
   * represented by this object and resources necessary for
   * resolving color space name references.  The <code>resources</code>
   * may be <code>null</code> if no color space name reference
   * arises.
   *
   * @param bitsPerComponent The bits per component based on the image.
   * @param resources The resources used to resolve color space names.
   * @return The ColorModel needed for an Image or BufferedImage
   * @exception PDFInvalidDocumentException If a
   *                color space name reference cannot be resolved.
   * @exception PDFIOException An I/O exception occurred.
   * @exception PDFSecurityException A security exception occurred.
   */
  public ColorModel createColorModel(int bitsPerComponent, PDFResources resources)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The checks run in the order device, indexed, resource. A non-indexed color space array
    // matches none of them and ends in the exception at the bottom.
    if (isDeviceColorSpace())
    {
      ASName csName = getDeviceColorSpaceName();

      if (csName == ASName.k_DeviceRGB)
      {
        // Create RGB color model
        int[] bits = new int[3];
        bits[0] = bitsPerComponent;
        bits[1] = bitsPerComponent;
        bits[2] = bitsPerComponent;

        return new ComponentColorModel(createColorSpace(resources), bits, false, false, // No alpha
                                       Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      }
      else if (csName == ASName.k_DeviceCMYK)
      {
        // Create CMYK color model
        int[] bits = new int[4];
        bits[0] = bitsPerComponent;
        bits[1] = bitsPerComponent;
        bits[2] = bitsPerComponent;
        bits[3] = bitsPerComponent;

        return new ComponentColorModel(createColorSpace(resources), bits, false, false, // No alpha
                                       Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      }
      else if (csName == ASName.k_DeviceGray)
      {
        // Create grayed color model
        if (bitsPerComponent == 2)
        {
          // Create a palette map.
          // Since the Java abstractions don't directly map to PDF
          // we have to specify an image mask based on whether
          // the image is inverted or not and then return an
          // expanded gray IndexColorModel that's either normal or
          // inverted, depending on the inverted state.
          byte[] palette = new byte[4];
          // A 2-bit palette steps by 0xFF / 3 = 85, giving 0, 85, 170, 255, or 255, 170, 85, 0
          // when inverted. The same array is passed as red, green and blue, so every entry is
          // gray.
          boolean invertedImage = isBlackIs1() || isImageInverted();

          if (invertedImage)
          {
            // Fill the palette.
            for (int i = 0; i < palette.length; ++i)
            {
              palette[i] = (byte) (0xFF - (i * (0xFF / 3)));
            }
          }
          else
          {
            // Not inverted.
            for (int i = 0; i < palette.length; ++i)
            {
              palette[i] = (byte) (i * (0xFF / 3));
            }
          }

          // Return index color model.
          return new IndexColorModel(2, // # of bits for a pixel
              4, // size of a palette
              palette, palette, palette);
        }
        else if (bitsPerComponent == 1)
        {
          // Create a simple color model
          // Since the Java abstractions don't directly map to PDF
          // we have to specify an image mask based on whether
          // the image is inverted or not and then return an
          // gray IndexColorModel that's either normal or
          // inverted, depending on the inverted state.
          byte[] palette = new byte[2];
          // Index 0 is black and index 1 is white. Inversion swaps them, so a set bit paints
          // black.
          boolean invertedImage = isBlackIs1() || isImageInverted();
          if (invertedImage)
          {
            palette[0] = (byte) 0xFF;
            palette[1] = 0x00;
          }
          else
          {
            palette[0] = 0x00;
            palette[1] = (byte) 0xFF;
          }
          return new IndexColorModel(1, // # of bits for a pixel
              2, // size of a palette
              palette, palette, palette);
        }
        else if (bitsPerComponent == 4)
        {
          // Create a palette map.
          byte[] palette = new byte[16];
          // A 4-bit palette steps by 0xFF / 15 = 17, giving 0, 17, ..., 255, and the order is
          // reversed when inverted.
          boolean invertedImage = isBlackIs1() || isImageInverted();

          if (invertedImage)
          {
            // Fill the palette.
            for (int i = 0; i < palette.length; ++i)
            {
              palette[i] = (byte) (0xFF - (i * (0xFF / 15)));
            }
          }
          else
          {
            // Not inverted.
            for (int i = 0; i < palette.length; ++i)
            {
              palette[i] = (byte) (i * (0xFF / 15));
            }
          }

          // Return index color model.
          return new IndexColorModel(4, // # of bits for a pixel
              16, // size of a palette
              palette, palette, palette);
        }
        else
        {
          // Every depth other than 1, 2 and 4, e.g. 8, lands here.
          ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
          int[] bits = new int[1];
          bits[0] = bitsPerComponent;
          // FIXME: We also have to invert the image in the grey palette

          return new ComponentColorModel( colorSpace, bits, false, false, // No alpha
                    Transparency.OPAQUE, DataBuffer.TYPE_BYTE );
        }
      }
    }
    else if (isIndexedColorSpace())
    {
      final ASArray indexedCS = getIndexedColorSpace();

      int maxIndex;
      try
      {
        // Entry 2 is the highest valid index, so the map holds maxIndex + 1 colors; e.g. 255 gives
        // 256 entries.
        maxIndex = (indexedCS.getNumber(2)).intValue();
      }
      catch (PDFUnableToCompleteOperationException e)
      {
        throw new PDFInvalidContentException(e);
      }

      // A missing lookup entry becomes an empty color map.
      ASString lookupData = (ASString) indexedCS.get(3);
      byte[] colorMap = (lookupData != null) ? lookupData.getBytes() : new byte[0];

      // The lookup bytes are read as packed RGB triples with no alpha, so they need at least 3 *
      // (maxIndex + 1) bytes, e.g. 48 for maxIndex 15. The base space in entry 1 is not consulted.
      return new IndexColorModel(bitsPerComponent, // Number of bits per index
          maxIndex + 1, // Size of the color map
          colorMap, // Packed color components
          0, // Start offset in the color map
          false); // false => no alpha
    }
    else if (isExistingResourceColorSpaceName() || isNewResourceColorSpace())
    {
      // A resource name is resolved only when resources is given. With null resources, or a name
      // the resources do not return, colorSpace stays null and the exception below is thrown.
      final PDFColorSpace colorSpace;
      // Get the color space from the resources.
      if (isExistingResourceColorSpaceName() && resources != null)
      {
        colorSpace = resources.getColorSpace(getExistingResourceColorSpaceName());
      }
      else if (isNewResourceColorSpace())
      {
        colorSpace = getNewResourceColorSpace();
      }
      else
      {
        colorSpace = null;
      }

      if (colorSpace != null)
      {
        return colorSpace.createColorModel(bitsPerComponent, 0);
      }
    }

    // This is reached for non-indexed arrays and for resource color spaces that could not be
    // resolved.
    throw new PDFInvalidDocumentException("Could not determine the color space used by the inline image.");
  }

  /*
   * Create a color space 
   *
   * @param resources The resources that have the color space by name 
   *
   * @return A java <code>ColorSpace</code> that represents this color space object
   *
   * @exception  PDFInvalidDocumentException
   *             Indicates an invalid PDF document or that the color space
   *             could not be determined.
   * @exception  PDFIOException
   *             Indicates that some sort of fatal IO problem occurred.
   * @exception  PDFSecurityException
   *             Indicates that a security error has occurred.
   */
  public ColorSpace createColorSpace(PDFResources resources)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // This follows the same branch order as createColorModel, so both methods agree on how the
    // kind is read.
    if (isDeviceColorSpace())
    {
      ASName csName = getDeviceColorSpaceName();

      if (csName == ASName.k_DeviceRGB)
      {
        // Create RGB color space
        return ColorSpace.getInstance(ColorSpace.CS_sRGB);
      }
      else if (csName == ASName.k_DeviceCMYK)
      {
        // Create CMYK color space from the same profile as PDFColorSpaceDeviceCMYK
        try (InputStream cmykProfile = ResourcesBuilder.loadCMYKResources())
        {
          return new ICC_ColorSpace(ICC_Profile.getInstance(cmykProfile));
        }
        catch (IOException e)
        {
          throw new PDFIOException(e);
        }
      }
      else if (csName == ASName.k_DeviceGray)
      {
        return ColorSpace.getInstance(ColorSpace.CS_GRAY);
      }
    }
    else if (isIndexedColorSpace())
    {
      // Indexed spaces are reported as sRGB, which matches the RGB triples that createColorModel
      // reads from the lookup data. The base space is ignored.
      return ColorSpace.getInstance(ColorSpace.CS_sRGB);
    }
    else if (isExistingResourceColorSpaceName() || isNewResourceColorSpace())
    {
      // The same resolution rule applies as in createColorModel: without resources, an existing
      // name cannot be resolved.
      PDFColorSpace pdfColorSpace = null;
      // Get the color space from the resources.
      if (isExistingResourceColorSpaceName() && resources != null)
      {
        pdfColorSpace = resources.getColorSpace(getExistingResourceColorSpaceName());
      }
      else if (isNewResourceColorSpace())
      {
        pdfColorSpace = getNewResourceColorSpace();
      }

      if (pdfColorSpace != null)
      {
        return pdfColorSpace.createColorSpace();
      }
    }

    throw new PDFInvalidDocumentException("Could not determine the color space used by the inline image.");
  }

  /*
   * Returns true if the BlackIs1 value is set in the current decode boolean property of the InlineImageDecodeParmList.
   */
  public boolean isBlackIs1()
  {
    return blackIs1;
  }

  /*
   * Sets the BlackIs1 value of the current decode boolean property of the InlineImageDecodeParmList.
   */
  public void setBlackIs1(boolean value)
  {
    blackIs1 = value;
  }

  /**
   * Returns true if the image has been determined as inverted, as set in setImageInverted
   */
  public boolean isImageInverted()
  {
    return imageInverted;
  }

  /**
   * Set the image inverted boolean to inform color model creation that this image
   * should be treated as inverted for image masks.
   */
  public void setImageInverted(boolean value)
  {
    imageInverted = value;
  }
}
