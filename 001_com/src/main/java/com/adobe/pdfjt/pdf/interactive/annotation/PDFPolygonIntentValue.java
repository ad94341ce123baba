/*
 * Holds the two polygon intent values, PolygonCloud and polygondimension, as shared constants and
 * maps a name string back to one of them.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

public final class PDFPolygonIntentValue extends PDFIntentValue {
   private PDFPolygonIntentValue(ASName name) {
      super(name);
   }

   /**
    * Tests PolygonCloud first and then PolygonDimension, each as an exact case-sensitive match;
    * any other string yields null.
    */
   static PDFPolygonIntentValue getInstance(String name) {
      if (name.equals(PolygonCloud.getName().asString(true))) {
         return PolygonCloud;
      } else {
         return name.equals(polygondimension.getName().asString(true)) ? polygondimension : null;
      }
   }

   public static final PDFPolygonIntentValue PolygonCloud = new PDFPolygonIntentValue(ASName.create("PolygonCloud"));
   public static final PDFPolygonIntentValue polygondimension = new PDFPolygonIntentValue(ASName.create("PolygonDimension"));
}
