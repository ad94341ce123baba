package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Unknown operator.
 */
public class PDFA2ContentStreamErrorUnknownOperator
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Syntax problem: Unknown operator in page description."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text, reported as a syntax problem rather than an implementation limit; the unknown
      // operator itself is read through getOperator.
      return "Syntax problem: Unknown operator in page description.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String operator;

   /**
    * Returns {@link #operator}
    * @return name of the unknown operator
    */
   public String getOperator () { return operator;}

   /**
    * Sets {@link #operator}
    * @param operator name of the unknown operator
    */
   public void setOperator(String operator) {this.operator = operator;}


   /**
    * Constructor.
    * @param operator name of unknown operator
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorUnknownOperator(String operator, int objectNumber, int genNumber)
   {
      // Stored unchecked; null or an empty operator name is kept as given.
      this.operator = operator;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
