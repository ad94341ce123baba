package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Real number value is too high.
 */
public class PDFA2ContentStreamErrorRealNumberValueTooHigh
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Real value out of range (too high)."
    * @return explanation
    */
   public String toString()
   {
      // The value is not embedded in the message; callers get it through getNumber.
      return "Implementation limit: Real value out of range (too high).";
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
   public PDFA2ContentStreamErrorRealNumberValueTooHigh(Number number, int objectNumber , int genNumber)
   {
      // The given Number is stored as is, possibly null, with no check that it exceeds any bound.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
