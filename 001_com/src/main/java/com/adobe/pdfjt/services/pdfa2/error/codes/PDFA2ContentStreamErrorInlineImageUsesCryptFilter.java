package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Inline image uses Crypt filter.
 */
public class PDFA2ContentStreamErrorInlineImageUsesCryptFilter
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Inline image uses Crypt filter."
    * @return explanation
    */
   public String toString()
   {
      // Plain explanation; the Acrobat-facing text below is broader and shared with the LZWDecode
      // and unknown-filter cases.
      return "Inline image uses Crypt filter.";
   }

   /**
    * {@inheritDoc}
    */
   public String getAcrobatComplaintMessage()
   {
      // Names compression in general, not the Crypt filter.
      return "Image uses compression type that is not listed in ISO 32000.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorInlineImageUsesCryptFilter(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
