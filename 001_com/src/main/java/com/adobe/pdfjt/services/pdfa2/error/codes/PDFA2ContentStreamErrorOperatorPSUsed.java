package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * PDF Content stream uses the PostScript operator (PS).
 */
public class PDFA2ContentStreamErrorOperatorPSUsed
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "PostScript operator used."
    * @return explanation
    */
   public String toString()
   {
      // The operator's operands are not kept; the error records only the object where the PS
      // operator occurred.
      return "PostScript operator used.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorOperatorPSUsed(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
