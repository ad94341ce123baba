package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Document uses device dependent color space that does not have output intent.
 */
public class PDFA2ColorSpaceErrorNotDeviceIndependent
   extends PDFA2AbstractColorSpaceErrorCode
{
   /**
    * Returns error code explanation: "Device process color used but no PDF/A OutputIntent."
    * @return explanation
    */
   public String toString()
   {
      // Same text as PDFA2ContentStreamErrorUsesDeviceDependentColorSpace, so the two are told
      // apart by class, not by message.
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
   public PDFA2ColorSpaceErrorNotDeviceIndependent(String baseColorSpaceName, int objectNumber, int genNumber)
   {
      // The base color space name is stored unchecked and may be null; the setter can still change
      // it after construction.
      this.baseColorSpaceName = baseColorSpaceName;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
