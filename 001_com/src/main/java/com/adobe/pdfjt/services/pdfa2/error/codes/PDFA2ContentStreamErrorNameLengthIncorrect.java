package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * A name in the content stream is too long (> 127 bytes).
 */
public class PDFA2ContentStreamErrorNameLengthIncorrect
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Implementation limit: Name object with a length greater than 127 byte."
    * @return explanation
    */
   public String toString()
   {
      // The 127-byte limit appears only in this text; the class never measures the stored name.
      return "Implementation limit: Name object with a length greater than 127 byte.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String name;

   /**
    * Returns {@link #name}
    * @return the name that is too long
    */
   public String getName () { return name;}

   /**
    * Sets {@link #name}
    * @param name the name that is too long
    */
   public void setName(String name) {this.name = name;}


   /**
    * Constructor.
    * @param name name of object that has invalid length
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorNameLengthIncorrect(String name, int objectNumber, int genNumber)
   {
      // Stored as a Java String, so its character length need not equal the byte length the limit
      // refers to.
      this.name = name;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
