package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Negative real number value is too close to zero.
 */
public class PDFA2ContentStreamErrorNegativeValueTooCloseToZero
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Real value out of range (negative value too close to zero)."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; the negative value that was too close to zero is held in number.
      return "Implementation limit: Real value out of range (negative value too close to zero).";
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
   public PDFA2ContentStreamErrorNegativeValueTooCloseToZero(Number number, int objectNumber , int genNumber)
   {
      // Stored as passed with no sign or magnitude check, so a positive, zero or null value would
      // be kept too.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
