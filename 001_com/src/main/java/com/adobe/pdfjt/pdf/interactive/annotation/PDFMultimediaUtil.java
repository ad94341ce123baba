/*
 * Creates or wraps multimedia dictionary objects by class name through reflection, so this package
 * needs no compile-time reference to the multimedia classes. Each factory resolves the named class
 * in com.adobe.pdfjt.pdf.multimedia on first use and looks up its static newInstance(PDFDocument)
 * or getInstance(CosObject). It caches that Method by class name and then invokes it with a null
 * receiver, since the target is static.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PDFMultimediaUtil {
   public static final String MULTIMEDIA_PACKAGENAME = "com.adobe.pdfjt.pdf.multimedia";
   /**
    * Two caches are kept because the same class name maps to a different static method in each
    * factory.
    */
   private static HashMap<String, Method> instanceMethodCache = new HashMap<>();
   private static HashMap<String, Method> newInstanceMethodCache = new HashMap<>();

   public static PDFCosDictionary createPDFMultimediaObject(String className, PDFDocument document) {
      try {
         Method method = newInstanceMethodCache.get(className);
         if (method == null) {
            Class<?> clazz = Class.forName("com.adobe.pdfjt.pdf.multimedia." + className);
            method = clazz.getDeclaredMethod("newInstance", PDFDocument.class);
            newInstanceMethodCache.put(className, method);
         }

         // Any failure becomes a PDFRuntimeException carrying the cause. This covers an unknown
         // class, a missing method, an exception thrown by the factory, or a result that is not a
         // PDFCosDictionary.
         return (PDFCosDictionary)method.invoke(null, document);
      } catch (Exception e) {
         throw new PDFRuntimeException("Could not load class com.adobe.pdfjt.pdf.multimedia." + className + " at runtime.", e);
      }
   }

   public static PDFCosDictionary createPDFMultimediaObject(String className, CosObject object) {
      try {
         Method method = instanceMethodCache.get(className);
         if (method == null) {
            Class<?> clazz = Class.forName("com.adobe.pdfjt.pdf.multimedia." + className);
            method = clazz.getDeclaredMethod("getInstance", CosObject.class);
            instanceMethodCache.put(className, method);
         }

         return (PDFCosDictionary)method.invoke(null, object);
      } catch (Exception e) {
         throw new PDFRuntimeException("Could not load class com.adobe.pdfjt.pdf.multimedia." + className + " at runtime.", e);
      }
   }

   /**
    * Compares fully qualified class names exactly, so an instance of a subclass of the expected
    * type is rejected.
    */
   public static void checkParameterType(String expectedType, Object parameter) throws PDFInvalidParameterException {
      String actualType = parameter.getClass().getName();
      if (!actualType.equals(expectedType)) {
         throw new PDFInvalidParameterException("Expected parameter " + parameter + " to be of type " + expectedType);
      }
   }
}
