package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Positive real number value is too close to zero.
 */
public class PDFA2ContentStreamErrorPositiveValueTooCloseToZero
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Real value out of range (positive value too close to zero)."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; read the positive value that was too close to zero through getNumber.
      return "Implementation limit: Real value out of range (positive value too close to zero).";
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
   public PDFA2ContentStreamErrorPositiveValueTooCloseToZero(Number number, int objectNumber , int genNumber)
   {
      // No sign or magnitude test here: a negative, zero or null value passed in is stored
      // unchanged.
      this.number = number;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
