package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * A string (inside content stream) is too long.
 */
public class PDFA2ContentStreamErrorStringLengthIncorrect
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: String too long."
    * @return explanation
    */
   public String toString()
   {
      // Unlike the name-length code, the text gives no length limit; the offending text itself is
      // in the string field.
      return "Implementation limit: String too long.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String string;

   /**
    * Returns {@link #string}
    * @return the string that is too long
    */
   public String getString () { return string;}

   /**
    * Sets {@link #string}
    * @param string the string that is too long
    */
   public void setString(String string) {this.string = string;}


   /**
    * Constructor.
    * @param string the string of incorrect length
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorStringLengthIncorrect(String string, int objectNumber, int genNumber)
   {
      // The whole string is kept, not just its length, so a very long value stays referenced by
      // this error object.
      this.string = string;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
