package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Integer number value too low
 */
public class PDFA2ContentStreamErrorIntegerNumberValueTooLow
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Integer value out of range (too low)."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; the value that fell below the range is available only through getNumber.
      return "Implementation limit: Integer value out of range (too low).";
   }

   /*********************** Member variables and accessor methods ***************/
   private Number number;

   /**
    * Returns {@link #number}
    * @return the out-of-range value
    */
   public Number getNumber () { return number;}

   /**
    * Sets {@link #number}
    * @param number the out-of-range value
    */
   public void setNumber(Number number) {this.number = number;}


   /**
    * Constructor.
    * @param number the value
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorIntegerNumberValueTooLow(Number number, int objectNumber, int genNumber)
   {
      // The Number reference is stored as passed, unchecked and possibly null; this class applies
      // no limit itself.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
