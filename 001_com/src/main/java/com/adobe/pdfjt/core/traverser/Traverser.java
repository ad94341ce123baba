/*
 * Walks a COS object graph depth-first without recursion, starting from a dictionary root, and
 * hands candidate values to a Dispatcher. Dictionary keys Parent and P are skipped, so those
 * entries are never dispatched or entered. Each value with a non-zero object number is handled
 * only the first time it is reached. For a candidate, the path of saved frames leading to it is
 * passed to dispatchObject, and a false result stops the walk with false. Containers are then
 * entered, with each parent's position saved on the same stack and restored once the child is
 * exhausted.
 */
package com.adobe.pdfjt.core.traverser;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectID;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.Iterator;

public class Traverser
{
  private Dispatcher dispatcher;
  
  public Traverser(Dispatcher dispatcher)
  {
    this.dispatcher = dispatcher;
  }
  
  public boolean traverseCosGraph(CosContainer graphIn)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
  {
    if (this.dispatcher == null) {
      return true;
    }
    
    CosList validatedObjects = new CosList();
    ArrayList segmentStack = new ArrayList();
    CosContainer containerNode = graphIn;
    
    CosObject CosValue = null;
    ASName KeyValue = null;
    // The root must be a dictionary, since it is cast to CosDictionary before iteration starts.
    Iterator nodeiterator = ((CosDictionary)containerNode).getKeys().iterator();
    
    boolean activeSegment = true;
    // Marks the root as seen so later references back to it are skipped.
    validatedObjects.add(containerNode.getObjNum(), new CosObjectID(containerNode
      .getObjNum(), containerNode.getObjGen()));
    do
    {
      boolean pushEntry = false;
      if (nodeiterator.hasNext())
      {
        if ((containerNode instanceof CosArray))
        {
          // Array elements are reached with KeyValue cleared to null, so the key passed to
          // isCandidate for them is always null.
          CosValue = (CosObject)nodeiterator.next();
        }
        else
        {
          KeyValue = (ASName)nodeiterator.next();
          if ((KeyValue == ASName.k_Parent) || (KeyValue == ASName.k_P)) {
            continue;
          }
          CosValue = ((CosDictionary)containerNode)
            .get(KeyValue);
        }
        if (CosValue == null) {
          continue;
        }
        int objNumber = CosValue.getObjNum();
        // Values with number 0 are not tracked and are handled each time they are reached. A value
        // numbered 12 is recorded on first sight, so a second reference to 12 is skipped entirely.
        if (objNumber != 0)
        {
          if (validatedObjects.containsIndex(objNumber)) {
            continue;
          }
          validatedObjects.add(objNumber, new CosObjectID(objNumber, 
            CosValue.getObjGen()));
        }
        
        if (this.dispatcher.isCandidate(KeyValue, CosValue))
        {
          // The current container is pushed for the duration of the call so the dispatcher sees
          // the full path, and it is removed again once dispatch returns true.
          segmentStack.add(new TraverserStackItem(containerNode, nodeiterator, KeyValue));
          if (!this.dispatcher.dispatchObject(CosValue, segmentStack))
          {
            return failTraversal();
          }
          segmentStack.remove(segmentStack.size() - 1);
        }
        
        // Leaves stop here; only containers go on to be entered.
        if (!(CosValue instanceof CosContainer)) {
          continue;
        }
        pushEntry = true;
      }
      
      if (pushEntry)
      {
        segmentStack.add(new TraverserStackItem(containerNode, nodeiterator, KeyValue));
        containerNode = (CosContainer)CosValue;
        if ((containerNode instanceof CosArray))
        {
          KeyValue = null;
          CosValue = null;
          // Arrays iterate their values and dictionaries their keys, which is why the branch above
          // reads the iterator differently for each.
          nodeiterator = ((CosArray)containerNode).iterator();
        }
        else
        {
          nodeiterator = ((CosDictionary)containerNode).getKeys().iterator();
        }
      }
      else
      {
        // Nothing is left to resume, so the root is exhausted and the walk succeeds.
        if (segmentStack.isEmpty()) {
          break;
        }
        // Resumes the parent by restoring its container, its iterator and the key under which the
        // finished child was found.
        TraverserStackItem item = (TraverserStackItem)segmentStack.get(segmentStack.size() - 1);
        segmentStack.remove(segmentStack.size() - 1);
        KeyValue = item.getContainerKey();
        containerNode = item.getContainer();
        nodeiterator = item.getIterator();
      }
    } while (activeSegment);
    return true;
  }
  
  private boolean failTraversal()
  {
    return false;
  }
  
  /**
   * Saved position in a container: the container, its iterator already past the current child, and
   * the key for that child (null inside arrays); dispatchers receive these frames as the path.
   */
  public static final class TraverserStackItem
  {
    private CosContainer container = null;
    private Iterator iterator = null;
    private ASName containerKey = null;
    
    private TraverserStackItem(CosContainer container, Iterator iterator, ASName containerKey)
    {
      this.container = container;
      this.iterator = iterator;
      this.containerKey = containerKey;
    }
    
    public CosContainer getContainer()
    {
      return this.container;
    }
    
    private Iterator getIterator()
    {
      return this.iterator;
    }
    
    public ASName getContainerKey()
    {
      return this.containerKey;
    }
  }
}
