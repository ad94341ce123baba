package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * "Max. number of nested graphic states (q/Q) exceeded."
 */
public class PDFA2ContentStreamErrorMoreThan28NestingLevelsUsed
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Max. number of nested graphic states (q/Q operators) exceeded."
    * @return explanation
    */
   public String toString()
   {
      // No count appears in the text; the nestedLevels value passed in is available through
      // getNestedLevels.
      return "Implementation limit: Max. number of nested graphic states (q/Q operators) exceeded.";
   }

   /*********************** Member variables and accessor methods ***************/
   private int nestedLevels;

   /**
    * Returns {@link #nestedLevels}
    * @return number of nesting levels
    */
   public int getNestedLevels () { return nestedLevels;}

   /**
    * Sets {@link #nestedLevels}
    * @param nestedLevels number of nesting levels
    */
   public void setNestedLevels(int nestedLevels) {this.nestedLevels = nestedLevels;}


   /**
    * Constructor.
    * @param nestedLevels number of levels
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorMoreThan28NestingLevelsUsed(int nestedLevels, int objectNumber, int genNumber)
   {
      // The 28 in the class name is not enforced here: any int, including zero or a negative
      // value, is stored as given.
      this.nestedLevels = nestedLevels;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
