/*
 * Wraps a PDF rendering intent name, with one shared constant for each of the four standard
 * intents and a separate wrapper for any other name.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.types.ASName;

public final class PDFRenderingIntent
{

   private PDFRenderingIntent(ASName intent)
   {
      value = intent;
   }

   public String toString()
   {
      // Renders the wrapped name by calling asString(true).
      return value.asString(true);
   }

   public ASName getValue()
   {
      return value;
   }

   public static final PDFRenderingIntent ABSOLUTE_COLORIMETRIC = new PDFRenderingIntent(ASName.k_AbsoluteColorimetric);
   public static final PDFRenderingIntent RELATIVE_COLORIMETRIC = new PDFRenderingIntent(ASName.k_RelativeColorimetric);
   public static final PDFRenderingIntent SATURATION = new PDFRenderingIntent(ASName.k_Saturation);
   public static final PDFRenderingIntent PERCEPTUAL = new PDFRenderingIntent(ASName.k_Perceptual);

   /**
    * The name is compared by reference against the four k_ constants, and a match returns the
    * shared constant; any other name gets a new wrapper on every call, so two such results are
    * never == to each other.
    */
   public static PDFRenderingIntent getIntentForValue(ASName intent)
   {
      if (intent == ASName.k_AbsoluteColorimetric)
      {
         return ABSOLUTE_COLORIMETRIC;
      }
      else if (intent == ASName.k_RelativeColorimetric)
      {
         return RELATIVE_COLORIMETRIC;
      }
      else if (intent == ASName.k_Saturation)
      {
         return SATURATION;
      }
      else if (intent == ASName.k_Perceptual)
      {
         return PERCEPTUAL;
      }
      else
      {
         return new PDFRenderingIntent(intent);
      }

   }

   private final ASName value;
}
