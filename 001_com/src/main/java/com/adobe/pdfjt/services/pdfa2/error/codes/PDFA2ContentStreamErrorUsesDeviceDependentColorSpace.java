package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Document uses device dependent color space that does not have output intent
 */
public class PDFA2ContentStreamErrorUsesDeviceDependentColorSpace
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Device process color used but no PDF/A OutputIntent."
    * @return explanation
    */
   public String toString()
   {
      // Same text as PDFA2ColorSpaceErrorNotDeviceIndependent, but this code falls in the
      // content-stream category through its base class.
      return "Device process color used but no PDF/A OutputIntent.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String baseColorSpaceName;

   /**
    * Returns {@link #baseColorSpaceName}
    * @return name of the base color space
    */
   public String getBaseColorSpaceName () { return baseColorSpaceName;}

   /**
    * Sets {@link #baseColorSpaceName}
    * @param baseColorSpaceName name of the base color space
    */
   public void setBaseColorSpaceName(String baseColorSpaceName) {this.baseColorSpaceName = baseColorSpaceName;}


   /**
    * Constructor.
    * @param baseColorSpaceName base color space
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorUsesDeviceDependentColorSpace(String baseColorSpaceName, int objectNumber, int genNumber)
   {
      // The color space name is stored without checking that it is device dependent; null is kept
      // as given, and the setter can replace it later.
      this.baseColorSpaceName = baseColorSpaceName;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
