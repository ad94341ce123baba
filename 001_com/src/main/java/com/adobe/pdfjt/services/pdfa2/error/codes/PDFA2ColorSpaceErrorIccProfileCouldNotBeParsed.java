package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * ICC profile could not be parsed from the data given in the file.
 */
public class PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed
   extends PDFA2AbstractColorSpaceErrorCode
{
   /**
    * Returns error code explanation: "ICC profile is not valid.."
    * @return explanation
    */
   public String toString()
   {
      // Returned verbatim, including both trailing periods.
      return "ICC profile is not valid..";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ColorSpaceErrorIccProfileCouldNotBeParsed(int objectNumber,int genNumber)
   {
      // Only the location is recorded; no detail about why parsing failed is kept.
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
