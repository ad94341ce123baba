/*
 * Holds the single polyline intent value, PolyLineDimension, as a shared constant and maps its
 * name string back to it.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

public class PDFPolyLineIntentValue extends PDFIntentValue {
   private PDFPolyLineIntentValue(ASName name) {
      super(name);
   }

   /**
    * Returns null for any string other than PolyLineDimension; the match is exact and
    * case-sensitive.
    */
   static PDFPolyLineIntentValue getInstance(String name) {
      return name.equals(PolyLineDimension.getName().asString(true)) ? PolyLineDimension : null;
   }

   public static final PDFPolyLineIntentValue PolyLineDimension = new PDFPolyLineIntentValue(ASName.create("PolyLineDimension"));
}
