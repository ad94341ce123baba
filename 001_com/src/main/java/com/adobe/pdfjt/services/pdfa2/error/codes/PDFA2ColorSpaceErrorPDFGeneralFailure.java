package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * General problem with the PDF document found while checking a color space.
 */
public class PDFA2ColorSpaceErrorPDFGeneralFailure
   extends PDFA2AbstractColorSpaceErrorCode
{
   /**
    * Returns error code explanation: "There is some problem with PDF document."
    * @return explanation
    */
   public String toString()
   {
      // The content-stream and document-metadata general failures return this same text, so only
      // the class shows which check raised it.
      return "There is some problem with PDF document.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ColorSpaceErrorPDFGeneralFailure(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
