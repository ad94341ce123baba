package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Different Spot color representations are inconsistent (alternateSpace or tintTransform entry is inconsistent between related Separation resources for the same spot colorant).
 */
public class PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform
   extends PDFA2AbstractColorSpaceErrorCode
{
   /**
    * Returns error code explanation: "Spot color representations are inconsistent."
    * @return explanation
    */
   public String toString()
   {
      // Shorter than the class description: it does not say whether the alternate space or the
      // tint transform differed.
      return "Spot color representations are inconsistent.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ColorSpaceErrorSeparationArraysHaveDifferentAlternateSpaceOrTintTransform(int objectNumber, int genNumber)
   {
      // Only one object location is kept, not the related Separation resources.
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
