package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Error code for an inline image whose filter is not recognized; the filter name is kept in
 * filterName for reporting.
 */
public class PDFA2ContentStreamErrorInlineImageUsesNonStandardFilter
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Inline image uses unknown filter."
    * @return explanation
    */
   public String toString()
   {
      return "Inline image uses unknown filter.";
   }

   /**
    * {@inheritDoc}
    */
   public String getAcrobatComplaintMessage()
   {
      // Does not include filterName; read it through getFilterName for the specific filter.
      return "Image uses compression type that is not listed in ISO 32000.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String filterName;

   /**
    * Returns {@link #filterName}
    * @return name of the unknown filter
    */
   public String getFilterName () { return filterName;}

   /**
    * Sets {@link #filterName}
    * @param filterName name of the unknown filter
    */
   public void setFilterName(String filterName) {this.filterName = filterName;}


   /**
    * Constructor.
    * @param filterName name of unknown filter
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorInlineImageUsesNonStandardFilter(String filterName, int objectNumber, int genNumber)
   {
      // Stored unchecked; null is kept as is.
      this.filterName = filterName;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
