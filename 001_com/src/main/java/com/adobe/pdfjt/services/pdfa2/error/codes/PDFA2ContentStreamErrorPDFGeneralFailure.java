package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * General problem with the PDF document found while checking a content stream.
 */
public class PDFA2ContentStreamErrorPDFGeneralFailure
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "There is some problem with PDF document."
    * @return explanation
    */
   public String toString()
   {
      // Same text as the color-space and metadata general failures; only the class distinguishes
      // the checking area.
      return "There is some problem with PDF document.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorPDFGeneralFailure(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
