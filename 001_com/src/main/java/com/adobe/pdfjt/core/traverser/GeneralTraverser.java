/*
 * Walks a COS object graph depth-first without recursion, keeping an explicit stack of saved
 * iterators and calling a GeneralDispatcher on the entries. Entries with a non-null value whose
 * key is not excluded are offered to the dispatcher. Containers not yet seen are entered; leaves,
 * and containers once their children are done, are then finished, which calls finishDispatch for
 * candidates. Indirect containers are recorded by object number, so a second reference is finished
 * as a leaf and never walked again. A false dispatcher result, or an invalid-document error the
 * dispatcher will not continue past, makes the walk return false.
 */
package com.adobe.pdfjt.core.traverser;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Set;

public class GeneralTraverser
{
  private GeneralDispatcher dispatcher;
  /**
   * Candidate flag of the entry about to be finished; entries inside a child overwrite it, so it
   * is saved on the stack and restored on the way back out.
   */
  private boolean candidate;
  
  /**
   * Saved frame: the entry being entered, the parent iterator already past it, and whether it was
   * a candidate, so the parent can resume and the entry be finished later.
   */
  public static class TraverserStackItem
  {
    private CosContainerValuesIterator.Entry entry;
    private CosContainerValuesIterator iterator;
    private boolean needsProcessing;
    
    TraverserStackItem(CosContainerValuesIterator.Entry entryIn, CosContainerValuesIterator iteratorIn, boolean needsProcessingIn)
    {
      this.entry = entryIn;
      this.iterator = iteratorIn;
      this.needsProcessing = needsProcessingIn;
    }
    
    public CosContainerValuesIterator.Entry get_Entry()
    {
      return this.entry;
    }
    
    public CosContainerValuesIterator getIterator()
    {
      return this.iterator;
    }
    
    public boolean needsProcessing()
    {
      return this.needsProcessing;
    }
  }
  
  public GeneralTraverser(GeneralDispatcher dispatcher)
  {
    this.dispatcher = dispatcher;
  }
  
  public boolean traverseCosGraph(CosContainer graphIn, Set excludedKeys)
    throws PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
  {
    // With no dispatcher there is nothing to call, so the walk is skipped and counts as a success.
    if (this.dispatcher == null) {
      return true;
    }
    
    CosList validatedObjects = new CosList();
    
    CosContainerValuesIterator iterator = graphIn.getValuesIterator();
    ArrayListStack stack = new ArrayListStack();
    // a null bottom marker ends the traversal when popped
    stack.push(null);
    
    // Records the root by object number so that an indirect reference back to it is flagged and
    // not walked again.
    validatedObjects.add(graphIn.getObjNum(), graphIn);
    
    CosContainerValuesIterator.Entry pushingCandidate = null;
    
    // Example for root {A: [1 2]}: A is offered and its array frame pushed, 1 and 2 are finished
    // as leaves, the array runs out, A is popped and finished, and popping the null marker returns
    // true.
    for (;;)
    {
      while (iterator.hasNext())
      {
        try
        {
          CosContainerValuesIterator.Entry entry = iterator.next();
          if (entry == null) {
            continue;
          }
          CosObject value = entry.getValue();
          if (value == null) {
            continue;
          }
          ASName key = entry.getKey();
          if (excludedKeys != null)
          {
            if (excludedKeys.contains(key)) {
              continue;
            }
          }
          
          // True only for an indirect value whose number is already recorded; such a value is
          // reported as already seen and finished as a leaf.
          boolean bIndirect = (value.isIndirect()) && (validatedObjects.containsIndex(entry
            .getValue().getObjNum()));
          boolean possibleCandidate = this.dispatcher.isCandidate(entry, stack, bIndirect);
          this.candidate = possibleCandidate;
          if (possibleCandidate)
          {
            // A false start skips this entry's children: it is finished at once and the loop moves
            // to the next sibling.
            boolean continueExecution = this.dispatcher.startDispatch(entry, stack, bIndirect);
            if (!continueExecution)
            {
              if (!finishEntry(entry, stack)) {
                return failTraversal();
              }
              continue;
            }
          }
          
          if (((value instanceof CosContainer)) && (!bIndirect))
          {
            if (value.isIndirect()) {
              validatedObjects.add(value.getObjNum(), value);
            }
            // The current iterator is saved before switching to the child's, together with the
            // candidate flag that nested entries will overwrite.
            stack.push(new TraverserStackItem(entry, iterator, this.candidate));
            iterator = ((CosContainer)entry.getValue())
              .getValuesIterator();
          }
          else
          {
            if (!finishEntry(entry, stack)) {
              return failTraversal();
            }
          }
        }
        catch (PDFInvalidDocumentException pdId)
        {
          // The dispatcher decides whether an invalid-document error on one entry is skipped or
          // ends the walk.
          if (!this.dispatcher.continueTraversing(pdId)) {
            return failTraversal();
          }
        }
      }
      // The current container is exhausted, so control returns to its parent's iterator and the
      // entry that led into it is finished.
      TraverserStackItem item = (TraverserStackItem)stack.pop();
      if (item == null) {
        return true;
      }
      iterator = item.getIterator();
      CosContainerValuesIterator.Entry entry = item.get_Entry();
      this.candidate = item.needsProcessing();
      try
      {
        if (!finishEntry(entry, stack)) {
          return failTraversal();
        }
      }
      catch (PDFInvalidDocumentException pdId)
      {
        if (!this.dispatcher.continueTraversing(pdId)) {
          return failTraversal();
        }
      }
    }
  }
  
  private boolean finishEntry(CosContainerValuesIterator.Entry entry, ArrayListStack stack)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
  {
    // Only candidates get finishDispatch; every other entry finishes successfully at once.
    if (this.candidate) {
      return this.dispatcher.finishDispatch(entry, stack);
    }
    return true;
  }
  
  private boolean failTraversal()
  {
    return false;
  }
}
