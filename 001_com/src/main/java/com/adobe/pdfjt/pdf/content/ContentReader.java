/*
 * Pulls content-stream instructions one at a time from a ContentParser built over a Content's
 * stream and the ColorSpace dictionary of its resources. hasNext() parses ahead and holds the
 * result in a one-instruction buffer, so next() only hands over what was buffered, and callers
 * must call hasNext() before each next(). The operator-matching forms of next() skip instructions
 * until one matches, consuming everything they skip. slice() makes a reader over a sub-parser of
 * the current parser, and close() closes the parser.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFResources;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ContentReader {
   private ContentParser parser;
   private Instruction pending;

   private ContentReader(Content content) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosDictionary colors = null;
      PDFResources resources = content.getResources();
      // Without resources, or without a ColorSpace entry, the parser receives null for named
      // colour spaces.
      if (resources != null) colors = resources.getDictionaryDictionaryValue(ASName.k_ColorSpace);
      parser = new ContentParser(content.getContents(), colors);
   }

   private ContentReader(Content content, HashSet<ASName> markedContent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      CosDictionary colors = null;
      PDFResources resources = content.getResources();
      if (resources != null) colors = resources.getDictionaryDictionaryValue(ASName.k_ColorSpace);
      parser = new ContentParser(content.getContents(), colors, markedContent);
   }

   private ContentReader(ContentParser parser) {
      this.parser = parser;
   }

   public static ContentReader newInstance(Content content) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return new ContentReader(content);
   }

   public static ContentReader newInstance(Content content, HashSet<ASName> markedContent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	  // ID is added to the caller's set, which is changed in place, before the set reaches the
	  // parser.
	  markedContent.add(ASName.k_ID);
      return new ContentReader(content, markedContent);
   }

   public boolean hasNext() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      // A buffered instruction means hasNext() already ran and next() has not taken it yet, so
      // repeated hasNext() calls do not skip ahead.
      if (pending != null) {
    	 return true;
      }
      try {
         pending = parser.nextInstruction();
         return pending != null;
      } catch (PDFParseException ex) {
         // Parse errors surface as invalid-content errors.
         throw new PDFInvalidContentException(ex);
      }
   }

   public Instruction next() {
      // Without a prior hasNext() that returned true, the buffer is null and so is the result.
      Instruction instruction = pending;
      pending = null;
      return instruction;
   }

   public Instruction next(ASName operator) throws PDFInvalidContentException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      while (hasNext()) {
         Instruction instruction = next();
         // Names are compared with ==, so a match needs the very same ASName instance.
         if (instruction.getOperator() == operator) {
            return instruction;
         }
      }
      // Null once the stream is exhausted; every instruction read along the way has been consumed
      // and cannot be read again.
      return null;
   }

   // For multiple set
   public Instruction next(Set operatorSet) throws PDFInvalidContentException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      while (hasNext()) {
         Instruction instruction = next();
         if (operatorSet.contains(instruction.getOperator())) {
            return instruction;
         }
      }
      return null;
   }

   public ContentReader slice() throws PDFIOException {
      return new ContentReader(parser.createSubParser());
   }

   public void close() throws IOException {
      parser.close();
   }
}
