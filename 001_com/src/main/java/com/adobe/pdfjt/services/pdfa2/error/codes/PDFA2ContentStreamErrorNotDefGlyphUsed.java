package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Character references .notdef glyph
 */
public class PDFA2ContentStreamErrorNotDefGlyphUsed
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Character references .notdef glyph."
    * @return explanation
    */
   public String toString()
   {
      // Neither the character code nor the font is kept; only the object location is recorded.
      return "Character references .notdef glyph.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorNotDefGlyphUsed(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
