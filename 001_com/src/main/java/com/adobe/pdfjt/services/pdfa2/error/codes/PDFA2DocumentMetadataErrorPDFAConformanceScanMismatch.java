package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * PDF/A conformance (pdfaid:conformance) level in metadata does not match the validation parameters
 */
public class PDFA2DocumentMetadataErrorPDFAConformanceScanMismatch
   extends PDFA2AbstractDocumentMetadataErrorCode
{
   /**
    * Returns error code explanation: "PDF/A conformance (pdfaid:conformance) does not match validation params."
    * @return explanation
    */
   public String toString()
   {
      // The level found is not included in this text; read it through getComformanceLevel.
      return "PDF/A conformance (pdfaid:conformance) does not match validation params.";
   }

   /**
    * {@inheritDoc}
    */
   public String getAcrobatComplaintMessage()
   {
      // Fixed at 'B' regardless of conformanceLevel; this text never uses the stored level.
      return "Incorrect PDF/A conformance level (must be 'B').";
   }

   /*********************** Member variables and accessor methods ***************/
   private String conformanceLevel;

   /**
    * Returns {@link #conformanceLevel}
    * @return conformance level found in metadata
    */
   public String getComformanceLevel () { return conformanceLevel;}

   /**
    * Sets {@link #conformanceLevel}
    * @param conformanceLevel conformance level found in metadata
    */
   public void setComformanceLevel(String conformanceLevel) {this.conformanceLevel = conformanceLevel;}


   /**
    * Constructor.
    * @param conformanceLevel conformance level
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2DocumentMetadataErrorPDFAConformanceScanMismatch(String conformanceLevel, int objectNumber, int genNumber)
   {
      // Stored as given with no check; null or an empty level is kept.
      this.conformanceLevel = conformanceLevel;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
