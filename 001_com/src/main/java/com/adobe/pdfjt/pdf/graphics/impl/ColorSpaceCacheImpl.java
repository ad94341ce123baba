/*
 * Builds, for one PDF color space, a holder for what its RGB conversion needs: the tint transform,
 * a nested holder for any alternate, base or pattern space, an ICC space, a padded indexed lookup
 * table and color models. newInstance first looks in a shared map keyed by object number and color
 * name, and the constructor builds nested holders through newInstance, so each space is built once
 * per map. toRGB sends ICC, DeviceCMYK, Lab, CalRGB and CalGray colors through a bounded map of
 * earlier results, while other spaces convert directly in convertToRGB. When an ICC conversion
 * throws, forceAlternate is set and later calls go to a substitute holder.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.color.ColorSpace;
import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceCalGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceCalRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceLab;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpacePattern;

import java.awt.color.ICC_ColorSpace;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Caches the data needed to convert colors of a color space 
 *  
 * @exclude
 */
public class ColorSpaceCacheImpl implements ColorSpaceCache
{
  private PDFColorSpace colorSpace = null;
  private FunctionCacheImpl tintTransformCache = null;
  private ColorSpaceCacheImpl alternateColorSpace = null;
  private double range[] = null;
  private ICC_ColorSpace iccColorSpace = null;
  /**
   * Stays -1 for Pattern spaces, whose component count is never read; findDeviceSubstitute then
   * finds no match.
   */
  private int componentCount = -1;
  private byte indexedLookupData[] = null;
  private int indexedHighValue;
  private ColorModelEntry colorModelEntry = null;
  /**
   * Set only when an ICC conversion throws and never cleared, so every later toRGB call goes to
   * the substitute when one exists.
   */
  private boolean forceAlternate;  
  /**
   * Shared with every holder made by newInstance for the same map; findDeviceSubstitute reads the
   * device entries from it.
   */
  private Map<String, ColorSpaceCacheImpl> loadedColorSpaces = null;
  private ColorConvertOp colorConvertOp = null;

  //caches RGB conversions for the compute heavy ICC, DeviceCMYK, Lab, CalRGB and CalGray color spaces.
  private Map<ColorValueKey, ColorValueKey> rgbCache = null;

  /**
   * Only reported through toString.
   */
  private long rgbCacheHits = 0;
  private long rgbCacheMisses = 0;

  /**
   * A null decode array leaves range unset so getRange later loads it from the color space.
   */
  private ColorSpaceCacheImpl(PDFColorSpace cs, Map<String, ColorSpaceCacheImpl> loadedColorSpaces, 
      double[] decode)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(cs == null)
    {      
      throw new PDFRuntimeException("Color space cann't be null while caching the color space entries.");
    }
    this.colorSpace = cs;
    this.range = decode;
    this.loadedColorSpaces = loadedColorSpaces;

    if(cs.getName() != ASName.k_Pattern)
    {
      this.componentCount = cs.getNumberOfComponents();
    }

    PDFColorSpace alternateColorSpace = null;
    if( cs.getName() == ASName.k_Separation || cs.getName() == ASName.k_DeviceN )
    {
      this.tintTransformCache = new FunctionCacheImpl(
          ((PDFColorSpaceWithTintTransform) cs).getTintTransform());
      alternateColorSpace = ((PDFColorSpaceWithTintTransform) cs).getAlternateColorSpace();
    }
    
    else if(cs.getName() == ASName.k_ICCBased)
    {
      alternateColorSpace = ((PDFColorSpaceICCBased) cs).getAlternateColorSpace();
    }
      
    else if(cs.getName() == ASName.k_DeviceCMYK)
    {
      // Built here because the DeviceCMYK branch of convertToRGB uses iccColorSpace without a null
      // check.
      this.iccColorSpace = (ICC_ColorSpace) ((PDFColorSpaceDeviceCMYK) cs).createColorSpace();
    }
      
    else if(cs.getName() == ASName.k_Indexed)
    {
      alternateColorSpace = ((PDFColorSpaceIndexed) cs).getBaseColorSpace();
      this.indexedHighValue = ((PDFColorSpaceIndexed) cs).getHighValue();
      this.indexedLookupData = ((PDFColorSpaceIndexed) cs).getLookupData();
      // Pads a short table with zero bytes to (highValue + 1) entries of the base space's component
      // count. With 3 components and high value 255, rawlen is 768, so a 700-byte table gains 68
      // zeros.
      int rawlen = (1 + this.indexedHighValue) * alternateColorSpace.getNumberOfComponents();
      if (this.indexedLookupData.length < rawlen)
    {
      byte[] rawClut = new byte[rawlen];
      System.arraycopy(this.indexedLookupData, 0, rawClut, 0, this.indexedLookupData.length);
      this.indexedLookupData = rawClut;
    }
    }
      
    else if(cs.getName() == ASName.k_Pattern)
    {
      alternateColorSpace = ((PDFColorSpacePattern) cs).getPatternColorSpace();
    }
    
    if(alternateColorSpace != null)
    {
      // Goes through newInstance with the nested space's own name, so a base shared by several
      // spaces is built once and is in the map before this holder is.
      this.alternateColorSpace = newInstance(alternateColorSpace, loadedColorSpaces, alternateColorSpace.getName());
    }    
  }
  
  public static ColorSpaceCacheImpl newInstance(PDFColorSpace cs, 
          Map<String, ColorSpaceCacheImpl> loadedColorSpaces, ASName colorName) 
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
      return newInstance(cs, loadedColorSpaces,colorName, null);
  }
  
  /**
   * A cached holder is returned as is, so the range argument only takes effect when a new holder
   * is built; a new holder is stored only when both key and map are non-null.
   */
  public static ColorSpaceCacheImpl newInstance(PDFColorSpace cs, 
          Map<String, ColorSpaceCacheImpl> loadedColorSpaces, ASName colorName, 
          double[] range) 
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
      ColorSpaceCacheImpl csEntry = null;
      colorName = resolveColorName(cs, colorName);
      String key = 
          GraphicsUtils.generateKey((cs != null ? cs.getCosObject().getObjNum() : 0),
                                    colorName, null);      
      if( key != null && 
          loadedColorSpaces != null && 
          (csEntry = loadedColorSpaces.get(key)) != null )
          {          
          return csEntry;          
          }      
      csEntry = new ColorSpaceCacheImpl(cs,loadedColorSpaces,range);      
      if (key != null && loadedColorSpaces != null) {          
        loadedColorSpaces.put(key, csEntry); 
      }      
      return csEntry;
  }
  
  /**
   * With no name given, the three device spaces are keyed by their own name; any other space keeps
   * a null name for generateKey.
   */
  private static ASName resolveColorName(PDFColorSpace cs, ASName space) {
      if (space == null) {
          ASName colorName = cs.getName();
          if (colorName == com.adobe.pdfjt.core.types.ASName.k_DeviceCMYK || 
              colorName == com.adobe.pdfjt.core.types.ASName.k_DeviceGray ||
              colorName == com.adobe.pdfjt.core.types.ASName.k_DeviceRGB) {
              return colorName;
          }           
      }
      return space;
  }
  
  /**
   * Picks a device holder by component count: 4 gives DeviceCMYK, 3 DeviceRGB, 1 DeviceGray; any
   * other count or a missing map gives null, as does a device entry not yet in the map.
   */
  private ColorSpaceCacheImpl findDeviceSubstitute() throws PDFInvalidDocumentException {
    if (this.loadedColorSpaces == null){
        return null;
    }

    switch (this.componentCount) {
    case 4:
      return this.loadedColorSpaces.get(GraphicsUtils.DeviceCMYK);
    case 3:
      return this.loadedColorSpaces.get(GraphicsUtils.DeviceRGB);
    case 1:
      return this.loadedColorSpaces.get(GraphicsUtils.DeviceGray);
    }

    return null;
  }

  /**
   * A null source skips the result cache and converts the space's default color; a forced
   * substitute also skips it, since the substitute may cache on its own.
   */
  public double[] toRGB(double[] source){

    if(source == null){
        return convertToRGB(source);

    }else if(forceAlternate && getSubstituteColorSpace() != null){
        return convertToRGB(source);
    }else{

        ASName colorSpaceName = colorSpace.getName();
        if(colorSpaceName == ASName.k_ICCBased ||
            colorSpaceName == ASName.k_DeviceCMYK ||
            colorSpaceName == ASName.k_Lab || colorSpaceName == ASName.k_CalRGB ||
            colorSpaceName == ASName.k_CalGray){
            return toRGBCached(source);

        }else{
            return convertToRGB(source);
        }
    }
  }

  /**
   * Each miss converts once and stores the result; a hit returns the very array stored on the
   * miss, and the key keeps the caller's source array itself.
   */
  private double[] toRGBCached(double[] source){

    if(rgbCache == null){
        rgbCache = createRgbCache();
    }

    ColorValueKey reusableKey = new ColorValueKey(source);
    ColorValueKey cachedVal = rgbCache.get(reusableKey);

    double[] val;

    if(cachedVal == null){

        val = convertToRGB(source);
        rgbCache.put(reusableKey, new ColorValueKey(val));

        rgbCacheMisses++;
    }else{
        val = cachedVal.getValues();
        rgbCacheHits++;
    }

    return val;
  }

  /**
   * Creates a cache for rgb conversions with limit of 2^16 entries.
   * 
   * @return the new cache
   */
  private Map<ColorValueKey, ColorValueKey> createRgbCache(){
    return new LinkedHashMap<ColorValueKey, ColorValueKey>(){
        private static final long serialVersionUID = 1L;

      protected boolean removeEldestEntry(Map.Entry<ColorValueKey, ColorValueKey> eldest){
        // Because the map keeps insertion order, the 65,537th insert drops the oldest inserted
        // entry, holding the size at 65,536 whether or not that entry was recently read.
        return size() > 1 << 16;
      }
    };
  }

  /**
   * Chooses the conversion by color space name; unmatched names, and a failed ICC conversion with
   * no substitute, end at the null return, and the checked exceptions are rethrown as
   * PDFRuntimeException.
   */
  private double[] convertToRGB(double[] source){
    try{
      if(source == null){
          source = this.colorSpace.getDefaultColor();
      }
      // Repeated here because convertToRGB is also reached directly for a null source.
      if(forceAlternate && getSubstituteColorSpace() != null){
          return getSubstituteColorSpace().toRGB(source);
      }
      
      if(this.colorSpace.getName() == ASName.k_Separation ||
        this.colorSpace.getName() == ASName.k_DeviceN){
            return ColorManager.colorSpaceWithTintTransformToRGB(source, this.tintTransformCache, this.alternateColorSpace);

      }else if(this.colorSpace.getName() == ASName.k_ICCBased){
          try{
              if(this.iccColorSpace == null){
                  // ICC spaces build their Java color space lazily on the first conversion and
                  // reuse it afterwards.
                  this.iccColorSpace = (ICC_ColorSpace) this.colorSpace.createColorSpace();
              }
              return ColorManager.convertICCToDeviceRGB(source, this.iccColorSpace);
          }catch (Exception e){
              // Set before the substitute lookup, so even when none is found later calls still try
              // the ICC path only if getSubstituteColorSpace stays null.
              forceAlternate = true;
              ColorSpaceCache substitute = getSubstituteColorSpace();
              if(substitute != null)
                  return substitute.toRGB(source);
            }

      }else if(this.colorSpace.getName() == ASName.k_DeviceCMYK){
          return ColorManager.convertICCToDeviceRGB(source, this.iccColorSpace);

      }else if(this.colorSpace.getName() == ASName.k_Indexed){
          // Index lookups rely on the table padded in the constructor and on the base space's
          // holder for its range and component count.
          return ColorManager.indexedToRGB(source, this.indexedLookupData, this.indexedHighValue,
              this.alternateColorSpace, this.alternateColorSpace.getRange(), this.alternateColorSpace.getNumberOfComponents());

      }else if(this.colorSpace.getName() == ASName.k_Lab){
          return ColorManager.convertLabToRGB(source, ((PDFColorSpaceLab)this.colorSpace).getWhitePoint());

      }else if(this.colorSpace.getName() == ASName.k_CalRGB){
          return ColorManager.calRGBToRGB(source, ((PDFColorSpaceCalRGB)this.colorSpace).getMatrix(), ((PDFColorSpaceCalRGB)this.colorSpace).getGamma());

      }else if(this.colorSpace.getName() == ASName.k_CalGray){
          return ColorManager.calGrayToRGB(source, ((PDFColorSpaceCalGray)this.colorSpace).getWhitePoint(),
              ((PDFColorSpaceCalGray)this.colorSpace).getGamma());

      }else if(this.colorSpace.getName() == ASName.k_DeviceGray){
          // Only the first component is used.
          return ColorManager.convertDeviceGrayToDeviceRGB(source[0]);

      }else if(this.colorSpace.getName() == ASName.k_DeviceRGB){
          // Returns the caller's array itself, not a copy.
          return source;

      }else{
          // A Pattern holder converts through its underlying pattern color space when one was
          // given.
          if(this.colorSpace.getName() == ASName.k_Pattern && this.alternateColorSpace != null) {
              return this.alternateColorSpace.toRGB(source);
              }
      }

      return null;
    }catch (PDFCosParseException e){
        throw new PDFRuntimeException(e);
    }catch (PDFIOException e){
        throw new PDFRuntimeException(e);
    }catch (PDFSecurityException e){
        throw new PDFRuntimeException(e);
    }catch (PDFInvalidDocumentException e){
        throw new PDFRuntimeException(e);
    }
}

public int getHighValue(){
    return this.indexedHighValue;
}

public byte[] getLookupData(){
    return this.indexedLookupData;
}

/**
 * Only Separation and DeviceN holders have a tint transform; other holders leave
 * tintTransformCache null.
 */
public double[] applyTintTransform(double[] source){
    return tintTransformCache.apply(source);
}

public ColorSpaceCache getSubstituteColorSpace(){
    try{        
        // An ICC space without an alternate falls back to the device holder with the same
        // component count, so 3 components use the DeviceRGB entry; a found holder is kept, while
        // a null result means the lookup runs again next call.
        if(this.alternateColorSpace == null && this.colorSpace.getName() == ASName.k_ICCBased) {
            this.alternateColorSpace = findDeviceSubstitute();
        }        
    }catch (PDFInvalidDocumentException e){
        throw new PDFRuntimeException(e);
    }

    return this.alternateColorSpace;
}

/**
 * Loaded once from the color space when no decode array was given, then reused.
 */
public double[] getRange(){
    if(this.range == null){
        this.range = this.colorSpace.getRange();
    }

    return this.range;
}

public int getNumberOfComponents(){
    return this.componentCount;
}

public ColorSpace getUnderlyingColorspace(){
    return this.colorSpace;
}


/**
 * The model is reused while width and height match; a different size builds a new one that
 * replaces it.
 */
public ColorModel createColorModel(int width, int height){

    if(needsNewColorModel(width, height)){
        this.colorModelEntry = new ColorModelEntry(width, height, this.colorSpace.createColorModel(width, height));
    }

    return this.colorModelEntry.colorModel;
}

private boolean needsNewColorModel(int width, int height){
    return this.colorModelEntry == null || this.colorModelEntry.width != width || this.colorModelEntry.height != height;
}

public ColorConvertOp getColorConvertOpToSRgb(int width, int height){
    // The size test runs before createColorModel replaces the entry, so a size change rebuilds
    // both the model and this operation.
    if(this.colorConvertOp == null || needsNewColorModel(width, height)){
        this.colorConvertOp = new ColorConvertOp(createColorModel(width, height).getColorSpace(),
          java.awt.color.ColorSpace.getInstance(1000), null);
    }

    return this.colorConvertOp;
}

/**
 * Records the size a color model was built for, so needsNewColorModel can compare it.
 */
private static class ColorModelEntry{
    private int width;
    private int height;
    private ColorModel colorModel;

    private ColorModelEntry(int width, int height, ColorModel colorModel){
        this.width = width;
        this.height = height;
        this.colorModel = colorModel;
    }

}

public String toString(){
    return new ToStringBuilder(this)
            .append("cs", this.colorSpace)
            .append("tintTransform", this.tintTransformCache)
            .append("altCS", this.alternateColorSpace)
            .append("range", this.range)
            .append("iccColorSpace", this.iccColorSpace)
            .append("numberOfComponents", this.componentCount)
            .append("indexedCSColorTable", this.indexedLookupData)
            .append("indexedCSHighValue", this.indexedHighValue)
            .append("colorModel", this.colorModelEntry)
            .append("forceAlternateColorSpace", this.forceAlternate)
            .append("loadedColorSpaces", this.loadedColorSpaces)
            .append("colorConvertOp", this.colorConvertOp)
            .append("rgbConversionCache", this.rgbCache)
            .append("rgbCacheHits", this.rgbCacheHits)
            .append("rgbCacheMisses", this.rgbCacheMisses)
            .toString();
}

/**
 * Key implementation for representing color values.
 */
private static final class ColorValueKey{

    private double[] values;

    public ColorValueKey(double[] values){
        this.values = values;

    }

    /**
     * Equal arrays have the same length and Arrays.hashCode, so keys equal by equals always share
     * a hash.
     */
    public int hashCode(){
        final int prime = 31;
        return prime * values.length + Arrays.hashCode(values);
    }

    
    /**
     * Arrays.equals compares doubles as Double.equals does, so 0.0 and -0.0 give different keys
     * and NaN matches NaN.
     */
    public boolean equals(Object obj){

        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;

        ColorValueKey other = (ColorValueKey) obj;
        if(!Arrays.equals(values, other.values))
            return false;
        return true;
    }

    
    public String toString(){

        return Arrays.toString(values);
    }

    double[] getValues(){
        return values;
    }
}
}
