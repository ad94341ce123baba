package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Rendering intent is invalid.
 */
public class PDFA2ContentStreamErrorInvalidRenderingIntent
   extends PDFA2AbstractContentStreamErrorCode
{
   /**
    * Returns error code explanation: "Invalid rendering intent."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text; the rejected intent name is reported separately through getRenderingIntent.
      return "Invalid rendering intent.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String renderingIntent;

   /**
    * Returns {@link #renderingIntent}
    * @return the invalid rendering intent
    */
   public String getRenderingIntent () { return renderingIntent;}

   /**
    * Sets {@link #renderingIntent}
    * @param renderingIntent the invalid rendering intent
    */
   public void setRenderingIntent(String renderingIntent) {this.renderingIntent = renderingIntent;}


   /**
    * Constructor.
    * @param renderingIntent invalid rendering intent
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ContentStreamErrorInvalidRenderingIntent(String renderingIntent, int objectNumber, int genNumber)
   {
      // Stored unchecked, null included; this class does not itself decide which intents are
      // invalid.
      this.renderingIntent = renderingIntent;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
