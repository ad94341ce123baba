/*
 * Holds two mutable flags, one for detected transparency and one for an annotation in progress;
 * both start false and change only through their setters.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

public class TransparencyState {
   private boolean detected = false;
   private boolean annotationBeingProcessed = false;

   public void setAnnotationBeingProcessed(boolean isAnnotation) {
      this.annotationBeingProcessed = isAnnotation;
   }

   public boolean isAnnotationBeingProcessed() {
      return this.annotationBeingProcessed;
   }

   public void setDetected(boolean state) {
      this.detected = state;
   }

   public boolean isDetected() {
      return this.detected;
   }
}
