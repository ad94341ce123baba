package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Integer number value too high
 */
public class PDFA2ContentStreamErrorIntegerNumberValueTooHigh
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Integer value out of range (too high)."
    * @return explanation
    */
   public String toString()
   {
      // The message does not contain the value; the offending number is held in the number field.
      return "Implementation limit: Integer value out of range (too high).";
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
   public PDFA2ContentStreamErrorIntegerNumberValueTooHigh(Number number, int objectNumber, int genNumber)
   {
      // Kept as the given Number reference, of any subclass, with no range check here; null is
      // accepted.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
