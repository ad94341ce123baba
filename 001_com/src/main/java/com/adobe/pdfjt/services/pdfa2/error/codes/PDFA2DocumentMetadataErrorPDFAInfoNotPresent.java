package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * PDFA2 metadata is not present.
 */
public class PDFA2DocumentMetadataErrorPDFAInfoNotPresent
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "PDF/A entry missing."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; nothing about which PDF/A entry is absent is stored beyond the object
      // location.
      return "PDF/A entry missing.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorPDFAInfoNotPresent(int objectNumber, int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
