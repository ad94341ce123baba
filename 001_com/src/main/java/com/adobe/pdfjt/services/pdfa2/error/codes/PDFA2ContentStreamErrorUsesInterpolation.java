package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Illegal interpolation key for image.
 */
public class PDFA2ContentStreamErrorUsesInterpolation
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Interpolate key for image not false."
    * @return explanation
    */
   public String toString()
   {
      // The actual Interpolate value is not kept; only the object location is recorded.
      return "Interpolate key for image not false.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorUsesInterpolation(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
