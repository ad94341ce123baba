package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * AF entry content stream is not valid (invalid type).
 */
public class PDFA2ContentStreamErrorAFEntryInContentStreamNotValid
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "AF entry in content stream has invalid type."
    * @return explanation
    */
   public String toString()
   {
      // No field carries the offending AF value or its type; only the object location identifies
      // it.
      return "AF entry in content stream has invalid type.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorAFEntryInContentStreamNotValid(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
