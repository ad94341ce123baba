package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Catalog doesn't contain metadata
 */
public class PDFA2DocumentMetadataErrorCatalogMissingMetadata
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "Catalog is missing metadata."
    * @return explanation
    */
   public String toString()
   {
      // Carries no detail beyond the object and generation numbers passed to the constructor.
      return "Catalog is missing metadata.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorCatalogMissingMetadata(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
