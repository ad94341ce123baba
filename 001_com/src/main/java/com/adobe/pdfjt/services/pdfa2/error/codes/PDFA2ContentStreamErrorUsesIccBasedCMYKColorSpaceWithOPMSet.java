package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Overprint mode (OPM) is set while an ICCBased CMYK color space is used.
 */
public class PDFA2ContentStreamErrorUsesIccBasedCMYKColorSpaceWithOPMSet
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Overprint mode (OPM) used for ICCbased CMYK object."
    * @return explanation
    */
   public String toString()
   {
      // Neither the OPM value nor the color space is kept; the error records only the object
      // location.
      return "Overprint mode (OPM) used for ICCbased CMYK object.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorUsesIccBasedCMYKColorSpaceWithOPMSet(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
