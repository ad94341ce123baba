/*
 * Base for COS objects that hold other objects. It keeps a parent link used for dirty tracking,
 * scans the object's source bytes for keyword positions, and records unordered pairs of object
 * numbers. markNotDirty and getDirtyCount climb the mParentObj chain until an indirect container
 * answers.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public abstract class CosContainer extends CosObject {
   /**
    * Enclosing container, set through setParentObj; a direct container reads and clears its dirty
    * state on this parent.
    */
   protected CosContainer mParentObj;
   private static final ASName endObjKey = ASName.create("endobj");

   CosContainer(CosDocument lDoc, CosObjectInfo aCosObjInfo) {
      super(lDoc, aCosObjInfo);
   }

   abstract void setParentObj(CosContainer parent);

   CosContainer getParentObj() {
      return this.mParentObj;
   }

   @Override
   public boolean markNotDirty() {
      if (this.isIndirect()) {
         return super.markNotDirty();
      } else {
         return this.mParentObj != null ? this.mParentObj.markNotDirty() : false;
      }
   }

   @Override
   public long getDirtyCount() {
      if (this.isIndirect()) {
         return this.getObjectInfo().getDirtyCount();
      } else {
         return this.mParentObj != null ? this.mParentObj.getDirtyCount() : super.getDirtyCount();
      }
   }

   /**
    * posPattern maps each keyword to how many occurrences to record and gains endobj with count 1
    * as a side effect. The scan starts at getObjPos and reads byte by byte, keeping for each
    * keyword the length of its current partial match; a mismatched byte resets that length to
    * zero. Each full match stores the position just past its last byte. The result maps each
    * keyword to an array of that many positions, 0 where nothing was found.
    */
   public Map findObjPos(Map posPattern) throws PDFIOException {
      try {
         Map objPos = new HashMap();
         posPattern.put(endObjKey, 1);
         long currPos = this.getObjPos();
         InputByteStream inStm = this.getDocument().getInputByteStream();
         long docLen = inStm.length();
         inStm.seek(currPos);
         CosParseBuffer pbuf = new CosParseBuffer(inStm, 4096);
         int[] posCount = new int[posPattern.size()];
         byte[][] pattern = new byte[posPattern.size()][];
         ASName[] posNames = new ASName[posPattern.size()];
         int[] currHit = new int[posPattern.size()];
         int i = 0;

         for(Iterator keyIter = posPattern.keySet().iterator(); keyIter.hasNext(); ++i) {
            posNames[i] = (ASName)keyIter.next();
            pattern[i] = posNames[i].getBytes();
            posCount[i] = (Integer)posPattern.get(posNames[i]);
            Long[] posArray = new Long[(Integer)posPattern.get(posNames[i])];

            for(int x = 0; x < posArray.length; ++x) {
               posArray[x] = 0L;
            }

            objPos.put(posNames[i], posArray);
         }

         label113:
         while(true) {
            // The scan stops at the first endobj, at the end of the document, or once no keyword
            // still needs hits.
            while(currPos < docLen) {
               byte ch = (byte)pbuf.read();
               ++currPos;
               boolean sharedMatch = true;

               for(int patNum = 0; patNum < pattern.length; ++patNum) {
                  if (posCount[patNum] > 0) {
                     sharedMatch = false;
                     if (ch == pattern[patNum][currHit[patNum]]) {
                        ++currHit[patNum];
                     } else {
                        currHit[patNum] = 0;
                     }

                     if (currHit[patNum] == pattern[patNum].length) {
                        Long[] posValues = (Long[])objPos.get(posNames[patNum]);
                        // Slot index is the requested count minus the remaining count: with Length
                        // requested twice, the first hit fills slot 0 and the second fills slot 1.
                        posValues[(Integer)posPattern.get(posNames[patNum]) - posCount[patNum]] = currPos;
                        --posCount[patNum];
                        currHit[patNum] = 0;
                        if (posNames[patNum] == endObjKey) {
                           break label113;
                        }
                     }
                  }
               }

               if (sharedMatch) {
                  break;
               }
            }

            return objPos;
         }

         return objPos;
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   /**
    * Orders the pair in place so the smaller number comes first, making (5,3) and (3,5) the same
    * pair. Returns 0 if the pair is recorded, 1 if the smaller number has a set lacking the
    * partner, and 2 if it has no set yet.
    */
   protected int cosObjectPairAlreadyInList(Integer[] objPairNums, HashMap<Integer, HashSet<Integer>> uniqueObjPairs) {
      if (objPairNums[0] > objPairNums[1]) {
         Integer temp = objPairNums[0];
         objPairNums[0] = objPairNums[1];
         objPairNums[1] = temp;
      }

      HashSet<Integer> objNums = uniqueObjPairs.get(objPairNums[0]);
      if (objNums != null) {
         return objNums.contains(objPairNums[1]) ? 0 : 1;
      } else {
         return 2;
      }
   }

   /**
    * Returns false only when the pair of this object's number and childObjNum is already recorded.
    * If either number is not positive, nothing is stored and true is returned. Example: with
    * {3:{5}}, object 5 adding child 3 normalizes to (3,5) and returns false.
    */
   protected boolean addCosObjectPair(int childObjNum, HashMap<Integer, HashSet<Integer>> uniqueObjPairs) {
      Integer[] objPairNums = new Integer[]{this.getObjNum(), childObjNum};
      if (objPairNums[0] > 0 && objPairNums[1] > 0) {
         switch (this.cosObjectPairAlreadyInList(objPairNums, uniqueObjPairs)) {
            case 0:
               return false;
            case 1:
               ((HashSet)uniqueObjPairs.get(objPairNums[0])).add(objPairNums[1]);
               break;
            case 2:
               HashSet<Integer> objNums = new HashSet();
               objNums.add(objPairNums[1]);
               uniqueObjPairs.put(objPairNums[0], objNums);
         }

         return true;
      } else {
         return true;
      }
   }

   abstract boolean collectObjectPairs(CosObject object, HashMap<Integer, HashSet<Integer>> uniqueObjPairs);

   public abstract CosContainerValuesIterator getValuesIterator();
}
