/*
 * Abstract cursor over the values of a container, handing back each value as an Entry that carries
 * a name key, an integer index and the object, built through createEntry.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

public abstract class CosContainerValuesIterator {
   CosContainerValuesIterator() {
   }

   public CosContainerValuesIterator.Entry createEntry(ASName key, int index, CosObject object) {
      return new CosContainerValuesIterator.Entry(key, index, object);
   }

   public abstract CosContainerValuesIterator.Entry next() throws PDFCosParseException, PDFIOException, PDFSecurityException;

   public abstract boolean hasNext();

   /**
    * toString calls toString on both key and value, so it needs both to be non-null.
    */
   public static class Entry {
      ASName key;
      CosObject value;
      int index;

      public Entry(ASName key, int index, CosObject value) {
         this.key = key;
         this.index = index;
         this.value = value;
      }

      public ASName getKey() {
         return this.key;
      }

      public int getIndex() {
         return this.index;
      }

      public CosObject getValue() {
         return this.value;
      }

      @Override
      public String toString() {
         return this.key.toString() + "=" + this.value.toString();
      }
   }
}
