/*
 * Describes a parsed CMap: its identity strings, its code-space ranges and byte-length limits, and
 * the lookup from character codes to values, which callers can use one code at a time or by
 * enumeration.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapCodesSpace;

import java.util.HashMap;

public interface CMapObject
{
   String getRegistry();
   String getOrdering();
   int getSupplement();
   String getWritingMode();
   String getName();
   String getBaseName();

   /**
    * Looks up the values mapped to a single character code; the result is an array, so one code
    * can map to several ints.
    */
   int[] getValue(long charCode);
   CMapCodesSpace[] getCodesSpaces();

   int getMinBytesNeeded();
   int getMaxBytesAllowed();
   HashMap<Long, Integer> getSpaceCharCodeMap();

   boolean hasPrebuiltCMaps();

   /**
    * Hands every mapping to the consumer through one of its two value methods, and lets a
    * FontEngineException from the consumer propagate.
    */
   void enumerateValues(CMapValueConsumer consumer) throws FontEngineException ;

   CosStream getCMapStream(CosDocument cosDoc, boolean forEmboddedFont) throws PDFIOException,
                                                   PDFSecurityException,
                                                   PDFInvalidDocumentException;

   /**
    * Receives the mappings, through one overload for a single destination int and another for an
    * array of ints.
    */
   public interface CMapValueConsumer
   {
      void value(long src, int dest) throws FontEngineException;
      void value(long src, int[] dest) throws FontEngineException;
   }
}
