/*
 * Copies COS objects into a target document in two modes. clone makes a deep copy: scalars are
 * recreated, and arrays, dictionaries and streams are rebuilt recursively. Each indirect source
 * container is recorded in clonedObjects before its children are visited, so a shared object is
 * copied once and a cycle ends at the clone being built. shallowClone also follows references and
 * rebuilds arrays and dictionaries, but reuses the source stream object unless the stream sits
 * under a key in excludedKeys. Both paths fill new streams through copyStreamData.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CosCloneMgr {
   /**
    * Target document in which every new object is created; the shallow path also resolves
    * references through it, while the deep path resolves them through the source dictionary's own
    * document.
    */
   private CosDocument document;
   /**
    * Maps each indirect source array, dictionary or stream already visited by clone to its copy;
    * entries are added by cloneArray and cloneDictionaryInto and removed only through
    * removeMapping.
    */
   private HashMap<CosObjectRefAdapter, CosObjectRefAdapter> clonedObjects;
   /**
    * Keys whose stream values shallowClone copies instead of sharing; the deep clone path does not
    * consult this set.
    */
   private HashSet<ASName> excludedKeys;

   public CosCloneMgr(CosDocument document) {
      this.document = document;
      this.clonedObjects = new HashMap();
      this.excludedKeys = new HashSet();
   }

   /**
    * A null set leaves the exclusions empty; otherwise the names are copied in, so later changes
    * to the caller's set have no effect here.
    */
   public CosCloneMgr(CosDocument document, HashSet<ASName> excluded) {
      this(document);
      if (excluded != null) {
         this.excludedKeys.addAll(excluded);
      }

   }

   private CosObject cloneArray(CosArray array) throws PDFCosParseException, PDFIOException, PDFSecurityException {
      CosArray cloneArray = this.document.createCosArray();
      // Registering before the elements are cloned means an element that points back to this array
      // gets cloneArray itself instead of recursing without end.
      if (array.isIndirect()) {
         this.clonedObjects.put(CosObjectRefAdapter.newInstance(array), CosObjectRefAdapter.newInstance(cloneArray));
      }

      int size = array.size();

      for(int x = 0; x < size; ++x) {
         CosObject obj = array.get(x);
         cloneArray.add(this.clone(obj));
      }

      return cloneArray;
   }

   private CosObject cloneDictionaryInto(CosDictionary from, CosDictionary to) throws PDFCosParseException, PDFIOException, PDFSecurityException {
      // Registered before any entry is cloned, for the same reason as in cloneArray, so a
      // dictionary or stream that refers back to itself resolves to to.
      if (from.isIndirect()) {
         this.clonedObjects.put(CosObjectRefAdapter.newInstance(from), CosObjectRefAdapter.newInstance(to));
      }

      Iterator<Map.Entry<ASName, CosObject>> iter = from.getEntries().iterator();
      CosDocument doc = from.getDocument();

      try {
         while(iter.hasNext()) {
            Map.Entry<ASName, CosObject> entry = iter.next();
            CosObject m = entry.getValue();
            // References are resolved in the source document first, because clone has no branch of
            // its own for CosObjectRef.
            if (m instanceof CosObjectRef) {
               m = doc.resolveObjectRef((CosObjectRef)m);
            }

            to.put((ASName)entry.getKey(), this.clone(m));
         }

         return to;
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   private CosObject cloneDictionary(CosDictionary from) throws PDFCosParseException, PDFIOException, PDFSecurityException {
      LinkedHashMap<ASName, CosObject> map = new LinkedHashMap(from.size());
      CosDictionary to = this.document.createCosDictionary(map);
      return this.cloneDictionaryInto(from, to);
   }

   private CosObject cloneStream(CosStream from) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
      CosStream to = (CosStream)this.cloneDictionaryInto(from, this.document.createCosStream());
      CosArray filterList = from.getOutputFiltersList();
      if (filterList != null) {
         to.setOutputFiltersList((CosArray)this.cloneArray(filterList));
      }

      this.copyStreamData(from, to);
      return to;
   }

   /**
    * Scalars are always recreated, indirect or not, while a container seen before returns its
    * recorded copy. CosStream is tested before CosDictionary because a stream is also a dictionary
    * (cloneStream passes one as such) and would otherwise be copied without its data. Any other
    * type yields null.
    */
   public CosObject clone(CosObject from) throws PDFCosParseException, PDFIOException, PDFSecurityException {
      if (from instanceof CosBoolean) {
         return this.document.createCosBoolean(from.booleanValue());
      } else if (from instanceof CosName) {
         return this.document.createCosName(from.nameValue());
      } else if (from instanceof CosNull) {
         return this.document.createCosNull();
      } else if (from instanceof CosNumeric) {
         return this.document.createCosNumeric((CosNumeric)from);
      } else if (from instanceof CosString) {
         CosString s = this.document.createCosString(((CosString)from).byteArrayValue());
         s.setWriteHex(((CosString)from).getWriteHex());
         return s;
      } else if (this.clonedObjects.containsKey(CosObjectRefAdapter.newInstance(from))) {
         return this.clonedObjects.get(CosObjectRefAdapter.newInstance(from)).getObject();
      } else if (from instanceof CosArray) {
         return this.cloneArray((CosArray)from);
      } else if (from instanceof CosStream) {
         try {
            return this.cloneStream((CosStream)from);
         } catch (IOException e) {
            throw new PDFIOException(e);
         }
      } else {
         return from instanceof CosDictionary ? this.cloneDictionary((CosDictionary)from) : null;
      }
   }

   public CosObject shallowClone(CosObject from) throws PDFCosParseException, PDFIOException, PDFSecurityException {
      try {
         return this.cloneValue(from, false);
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   /**
    * clonestream matters only when from is a stream: false returns the source stream itself, true
    * builds a new one. A reference is resolved in the target document and the flag is passed on,
    * so a referenced stream under an excluded key is still copied.
    */
   private CosObject cloneValue(CosObject from, boolean clonestream) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
      if (from instanceof CosBoolean) {
         return this.document.createCosBoolean(from.booleanValue());
      } else if (from instanceof CosName) {
         return this.document.createCosName(from.nameValue());
      } else if (from instanceof CosNull) {
         return this.document.createCosNull();
      } else if (from instanceof CosNumeric) {
         return this.document.createCosNumeric((CosNumeric)from);
      } else if (from instanceof CosString) {
         CosString s = this.document.createCosString(((CosString)from).byteArrayValue());
         s.setWriteHex(((CosString)from).getWriteHex());
         return s;
      } else if (from instanceof CosObjectRef) {
         CosObject obj = this.document.resolveObjectRef((CosObjectRef)from);
         return this.cloneValue(obj, clonestream);
      } else if (from instanceof CosArray) {
         // Elements go through shallowClone, which resets the flag to false: a stream inside an
         // array is shared even when the array sits under an excluded key.
         return this.shallowCloneArray((CosArray)from);
      } else if (from instanceof CosStream) {
         if (!clonestream) {
            return from;
         } else {
            try {
               return this.shallowCloneStream((CosStream)from);
            } catch (IOException e) {
               throw new PDFIOException(e);
            }
         }
      } else {
         return from instanceof CosDictionary ? this.shallowCloneDictionary((CosDictionary)from) : null;
      }
   }

   private CosObject shallowCloneArray(CosArray array) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
      CosArray cloneArray = this.document.createCosArray();
      int size = array.size();

      for(int x = 0; x < size; ++x) {
         CosObject obj = array.get(x);
         cloneArray.add(this.shallowClone(obj));
      }

      return cloneArray;
   }

   private CosObject shallowCloneDictionary(CosDictionary from) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
      LinkedHashMap<ASName, CosObject> map = new LinkedHashMap(from.size());
      CosDictionary to = this.document.createCosDictionary(map);
      return this.shallowCopyEntries(from, to);
   }

   /**
    * Each entry decides afresh from its own key. With excludedKeys {Contents}, a dictionary
    * {Contents: S, Resources: {Font: F}} gets a new copy of S, a new Resources dictionary, and the
    * very same F object.
    */
   private CosObject shallowCopyEntries(CosDictionary from, CosDictionary to) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
      Iterator iter = from.getEntries().iterator();

      while(iter.hasNext()) {
         Map.Entry<ASName, CosObject> entry = (Map.Entry)iter.next();
         to.put((ASName)entry.getKey(), this.cloneValue(entry.getValue(), this.excludedKeys != null && this.excludedKeys.contains(entry.getKey())));
      }

      return to;
   }

   private CosObject shallowCloneStream(CosStream from) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
      CosStream to = (CosStream)this.shallowCopyEntries(from, this.document.createCosStream());
      this.copyStreamData(from, to);
      return to;
   }

   /**
    * Copies whichever form the source holds and stores it through the matching setter, so encoded
    * bytes stay encoded and decoded bytes stay decoded. The output buffer is sized from the input
    * length. A null source stream leaves to without data.
    */
   private void copyStreamData(CosStream from, CosStream to) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
      boolean isEncoded = from.isEncoded();
      InputByteStream stm = null;
      if (isEncoded) {
         stm = from.getStreamEncoded();
      } else {
         stm = from.getStreamDecoded();
      }

      if (stm != null) {
         OutputByteStream ostm = to.getStreamManager().getOutputByteStreamEncryptedDocument(ByteWriterFactory.Fixed.FIXED, stm.length());
         IO.copy(stm, ostm);
         if (isEncoded) {
            to.newDataEncoded(ostm.closeAndConvert());
         } else {
            to.newDataDecoded(ostm.closeAndConvert());
         }

         stm.close();
      }

   }

   /**
    * Drops the copy recorded for an indirect source object and returns it, or null if none was
    * recorded; a later clone of that source then builds a fresh copy.
    */
   public CosObject removeMapping(CosObject object) {
      CosObjectRefAdapter o = this.clonedObjects.remove(CosObjectRefAdapter.newInstance(object));
      return o == null ? null : o.getObject();
   }
}
