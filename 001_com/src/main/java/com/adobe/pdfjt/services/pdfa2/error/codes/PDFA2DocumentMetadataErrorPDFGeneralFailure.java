package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * General problem with the PDF document found while checking document metadata.
 */
public class PDFA2DocumentMetadataErrorPDFGeneralFailure
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "There is some problem with PDF document."
    * @return explanation
    */
   public String toString()
   {
      // Same text as the color-space and content-stream general failures; only the metadata base
      // class tells them apart.
      return "There is some problem with PDF document.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorPDFGeneralFailure(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
