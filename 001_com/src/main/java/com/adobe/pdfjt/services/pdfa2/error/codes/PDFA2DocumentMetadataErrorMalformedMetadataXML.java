package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Document level Metadata is malformed XML.
 */
public class PDFA2DocumentMetadataErrorMalformedMetadataXML
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "Document level metadata-XML is malformed."
    * @return explanation
    */
   public String toString()
   {
      // The parser's error details are not kept; only the object location is recorded.
      return "Document level metadata-XML is malformed.";
   }

   /**
    * Constructor.
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorMalformedMetadataXML(int objectNumber,int genNumber)
   {
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
