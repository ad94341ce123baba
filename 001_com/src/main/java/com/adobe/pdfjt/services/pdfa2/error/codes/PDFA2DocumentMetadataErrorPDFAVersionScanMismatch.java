package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * PDF/A version (pdfaid:part) is not set correctly in metadata
 */
public class PDFA2DocumentMetadataErrorPDFAVersionScanMismatch
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "PDF/A version (pdfaid:part) does not match validation params."
    * @return explanation
    */
   public String toString()
   {
      // The version found is not in this text; getVersion returns it.
      return "PDF/A version (pdfaid:part) does not match validation params.";
   }

   /**
    * {@inheritDoc}
    */
   public String getAcrobatComplaintMessage()
   {
      // Always asks for version 2 and does not use the stored version.
      return "Incorrect PDF/A version number (must be 2).";
   }

   /*********************** Member variables and accessor methods ***************/
   private String version;

   /**
    * Returns {@link #version}
    * @return PDF/A version found in metadata
    */
   public String getVersion () { return version;}

   /**
    * Sets {@link #version}
    * @param version PDF/A version found in metadata
    */
   public void setVersion(String version) {this.version = version;}


   /**
    * Constructor.
    * @param version version
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorPDFAVersionScanMismatch(String version, int objectNumber, int genNumber)
   {
      // Kept as the given String, so non-numeric or null values are stored without conversion.
      this.version = version;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
