package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * ExtGState contains HTP key.
 */
public class PDFA2ExtGStateErrorHTPKeyNotAllowed
   extends PDFA2AbstractExtGStateErrorCode
{
   /**
    * Returns error code explanation: "Halftone phase entry used."
    * @return explanation
    */
   public String toString()
   {
      // Only the object location is kept, not the HTP value found in the ExtGState.
      return "Halftone phase entry used.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ExtGStateErrorHTPKeyNotAllowed(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
