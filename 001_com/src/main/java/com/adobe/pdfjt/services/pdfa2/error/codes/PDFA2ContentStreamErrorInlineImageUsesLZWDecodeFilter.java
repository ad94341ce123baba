package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Error code raised for an inline image using the LZWDecode filter; carries only the object
 * location.
 */
public class PDFA2ContentStreamErrorInlineImageUsesLZWDecodeFilter
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Inline image uses LZWDecode filter."
    * @return explanation
    */
   public String toString()
   {
      return "Inline image uses LZWDecode filter.";
   }

   /**
    * {@inheritDoc}
    */
   public String getAcrobatComplaintMessage()
   {
      // Shared with the Crypt and unknown-filter codes.
      return "Image uses compression type that is not listed in ISO 32000.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorInlineImageUsesLZWDecodeFilter(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
