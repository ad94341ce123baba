package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Real number value is too low.
 */
public class PDFA2ContentStreamErrorRealNumberValueTooLow
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Real value out of range (too low)."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; the offending value is kept separately in number.
      return "Implementation limit: Real value out of range (too low).";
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
   public PDFA2ContentStreamErrorRealNumberValueTooLow(Number number, int objectNumber, int genNumber)
   {
      // No bound is checked here, so the stored Number, possibly null, is whatever the caller
      // passed.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
