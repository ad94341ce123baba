/*
 * Base type for structure-tree nodes that are stored as dictionaries whose K entry holds their
 * content. getContent wraps K through PDFStructureContentFactory. The add methods store a first
 * item directly and move a lone existing item into an array once more content arrives. The other
 * methods navigate the tree: recursive searches over element kids by role type, an upward walk
 * through ancestors, and an iterative depth-first walk over raw dictionaries that matches nodes
 * against a target array, optionally limited to one page. Subclasses supply getStructureType,
 * which several of these methods branch on.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class PDFStructureNode
  extends PDFCosDictionary
{
  protected PDFStructureNode(CosObject object)
    throws PDFInvalidDocumentException
  {
    super(object);
  }
  
  /**
   * Starts the node as a new dictionary created in the given document.
   */
  protected PDFStructureNode(PDFDocument document)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(PDFCosObject.newCosDictionary(document));
  }
  
  public abstract PDFStructureType getStructureType();
  
  /**
   * Removes the whole K entry, so all content goes at once rather than item by item.
   */
  public void removeKids()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    removeValue(ASName.k_K);
  }
  
  /**
   * K is read again on each call, and the add methods may replace K with a new array, so re-read
   * after adding instead of keeping an older result.
   */
  public PDFStructureContentInterface getContent()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFStructureContentFactory.getInstance(getDictionaryValue(ASName.k_K));
  }
  
  public void addContent(PDFStructureContentInterface newContent)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFStructureContentInterface content = getContent();
    // Nothing is written unless the node's object is a dictionary.
    if ((getCosObject() instanceof CosDictionary)) {
      if (content == null)
      {
        // First content: newContent's own object becomes K as it is.
        setDictionaryValue(ASName.k_K, newContent.getCosObject());
      }
      else
      {
        // A lone existing item is first moved into a new array, and that array replaces K so the
        // new items can be appended to it.
        if (!content.getStructureType().equals(PDFStructureType.Array))
        {
          content = PDFStructureContentArray.newInstance(getPDFDocument(), content);
          setDictionaryValue(ASName.k_K, content.getCosObject());
        }
        // Each item yielded by newContent's content iterator is appended in turn, so an array
        // argument is merged into K rather than nested.
        PDFStructureContentIterator iterator = newContent.contentIterator();
        while (iterator.hasNext()) {
          ((PDFStructureContentArray)content).add(iterator.next());
        }
      }
    }
  }
  
  /**
   * Works like addContent above, except that each item is added at index. The same index is passed
   * for every item of newContent, and index is unused when K is empty.
   */
  public void addContent(int index, PDFStructureContentInterface newContent)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFStructureContentInterface content = getContent();
    if ((getCosObject() instanceof CosDictionary)) {
      if (content == null)
      {
        setDictionaryValue(ASName.k_K, newContent.getCosObject());
      }
      else
      {
        if (!content.getStructureType().equals(PDFStructureType.Array))
        {
          content = PDFStructureContentArray.newInstance(getPDFDocument(), content);
          setDictionaryValue(ASName.k_K, content.getCosObject());
        }
        PDFStructureContentIterator iterator = newContent.contentIterator();
        while (iterator.hasNext()) {
          ((PDFStructureContentArray)content).add(index, iterator.next());
        }
      }
    }
  }
  
  /**
   * Finds target among this node's content and extends the answer over the run of non-element
   * items next to it. With last false it returns the first match, moved back to the non-element
   * item just before it. With last true it returns the final match, moved forward to the last
   * non-element item after it. A null target, an empty K or no match gives -1.
   */
  public int getContentIndex(PDFStructureContentInterface target, boolean last)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    int result = -1;
    boolean matched = false;
    int position = -1;
    int leadingIndex = -1;
    int trailingIndex = -1;
    PDFStructureContentInterface item;
    if (target == null) {
      return result;
    }
    PDFStructureContentInterface content = getContent();
    if ((getCosObject() instanceof CosDictionary))
    {
      if (content == null) {
        return result;
      }
      // A lone item counts as position 0 whether or not it is target.
      if (!content.getStructureType().equals(PDFStructureType.Array)) {
        return 0;
      }
      PDFStructureContentIterator iterator = content.contentIterator();
      while (iterator.hasNext())
      {
        item = iterator.next();
        position++;
        // leadingIndex tracks the latest non-element item; once a match is seen, trailingIndex
        // tracks the latest non-element item after it.
        if (item.getStructureType() != PDFStructureType.Element)
        {
          leadingIndex = position;
          if (matched) {
            trailingIndex = position;
          }
        }
        if (PDFUtil.isPDFCosObjectRefEqual(item.getPDFCosObject(), target.getPDFCosObject()))
        {
          result = position;
          matched = true;
          if (!last) {
            break;
          }
          // A repeated match restarts the trailing run from this point.
          trailingIndex = -1;
        }
        else if (item.getStructureType() == PDFStructureType.Element)
        {
          // An element that is not target ends the leading run, and after a match it ends the
          // scan, because the trailing run stops at the next element.
          leadingIndex = -1;
          if (matched) {
            break;
          }
        }
      }
    }
    // Example with last false: [MCR, MCR, target element] gives result 2 and leadingIndex 1, so 1
    // is returned.
    if ((leadingIndex != -1) && (!last) && (leadingIndex < result)) {
      result = leadingIndex;
    }
    // Example with last true: [target, MCR, MCR, other element] gives result 0 and trailingIndex
    // 2, so 2 is returned.
    if ((trailingIndex != -1) && (last) && (trailingIndex > result)) {
      result = trailingIndex;
    }
    return result;
  }
  
  /**
   * Preorder search. This element is returned if its role type is in roleType; otherwise each
   * element kid is searched in order and the first hit wins. A node that is not an element, or an
   * element without a role, returns null without looking at its kids.
   */
  public PDFStructureElement getFirstElement(PDFStructureRoleType roleType)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    Object role = null;
    Object element = null;
    if (getStructureType() == PDFStructureType.Element)
    {
      element = (PDFStructureElement)this;
      role = PDFStructureUtils.getRole((PDFStructureElement)element);
    }
    if (role == null) {
      return null;
    }
    if (roleType.contains(((PDFStructureRole)role).getType())) {
      return (PDFStructureElement)element;
    }
    PDFStructureContentInterface content = getContent();
    if (content == null) {
      return null;
    }
    PDFStructureContentIterator iterator = content.contentIterator();
    while (iterator.hasNext())
    {
      PDFStructureContentInterface item = iterator.next();
      if (item.getStructureType() != PDFStructureType.Element) {
        continue;
      }
      PDFStructureElement firstElement = ((PDFStructureElement)item).getFirstElement(roleType);
      if (firstElement != null) {
        return firstElement;
      }
    }
    return null;
  }
  
  /**
   * With no page, findElements stops at the first target it visits in post-order. That element is
   * returned and is also the only one added to list.
   */
  public PDFStructureElement getFirstElement(PDFStructureContentArray array, List list)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return findElements(null, array, list);
  }
  
  /**
   * Scans kids in order. An element kid is searched recursively and any non-null result is
   * returned. The first non-element kid ends the scan and returns this node if it is an element,
   * otherwise null. Example: for [E1, MCR], the result is whatever E1 yields, or this node if E1
   * yields null.
   */
  public PDFStructureElement getLastElement(PDFStructureRoleType roleType)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFStructureContentInterface content = getContent();
    if (content == null) {
      return null;
    }
    PDFStructureContentIterator iterator = content.contentIterator();
    while (iterator.hasNext())
    {
      PDFStructureContentInterface item = iterator.next();
      if (item.getStructureType() != PDFStructureType.Element)
      {
        if (getStructureType() == PDFStructureType.Element) {
          return (PDFStructureElement)this;
        }
        return null;
      }
      PDFStructureElement lastElement = ((PDFStructureElement)item).getLastElement(roleType);
      if (lastElement != null) {
        return lastElement;
      }
    }
    return null;
  }
  
  /**
   * Collects target elements within one page: after the first match, a node whose Pg is another
   * page cuts off its remaining siblings. The walk ends when all targets are found or the tree is
   * exhausted, and the last element collected is returned.
   */
  public PDFStructureElement getLastElement(PDFPage page, PDFStructureContentArray array, List list)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return findElements(page, array, list);
  }
  
  /**
   * Climbs ancestors until it reaches one whose role is not role (compared by reference) or
   * reaches the root. The root returns itself, and a node that is neither root nor element returns
   * null.
   */
  public PDFStructureNode getNodeBefore(PDFStructureRole role)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (getStructureType() == PDFStructureType.Root) {
      return this;
    }
    if (getStructureType() != PDFStructureType.Element) {
      return null;
    }
    PDFStructureNode parent = ((PDFStructureElement)this).getParent();
    if (parent.getStructureType() == PDFStructureType.Element)
    {
      PDFStructureElement parentElement = (PDFStructureElement)parent;
      if (PDFStructureUtils.getRole(parentElement) != role) {
        return parent;
      }
    }
    return parent.getNodeBefore(role);
  }
  
  /**
   * Walks the structure tree below this node depth-first, collecting the elements
   * whose dictionaries appear in the given array.
   */
  private PDFStructureElement findElements(PDFPage page, PDFStructureContentArray array, List found)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject pageObject = null;
    if (page != null) {
      pageObject = page.getCosObject();
    }
    // The walk starts at this node and works on raw dictionaries, building a wrapper only for a
    // match.
    CosDictionary current = (CosDictionary)getCosObject();
    Iterator iterator = ((CosArray)array.getCosObject()).iterator();
    // Only dictionary entries of array can match, so targets.size() counts only those entries.
    HashSet targets = new HashSet();
    while (iterator.hasNext())
    {
      CosObject item = (CosObject)iterator.next();
      if ((item instanceof CosDictionary)) {
        targets.add(item);
      }
    }
    // Per level, leaving a sibling array pushes its resume index, then the array, then the parent
    // dictionary; descending through a lone dictionary K pushes only the parent. kidsArray and
    // kidIndex hold current's sibling array and the index just past current.
    List stack = new ArrayList();
    CosArray kidsArray = null;
    int kidIndex = 0;
    outer:
    for (;;)
    {
      CosObject kids = current.get(ASName.k_K);
      // A dictionary K is a single kid: any sibling state is saved and the walk descends into it.
      if ((kids instanceof CosDictionary))
      {
        if (kidsArray != null)
        {
          stack.add(Integer.valueOf(kidIndex));
          stack.add(kidsArray);
          kidsArray = null;
        }
        stack.add(current);
        current = (CosDictionary)kids;
        continue;
      }
      if ((kids instanceof CosArray))
      {
        // Descends into the first dictionary kid; non-dictionary kids are skipped.
        CosArray kidArray = (CosArray)kids;
        int index = 0;
        while (index < kidArray.size())
        {
          CosObject kid = kidArray.get(index++);
          if ((kid instanceof CosDictionary))
          {
            if (kidsArray != null)
            {
              stack.add(Integer.valueOf(kidIndex));
              stack.add(kidsArray);
            }
            stack.add(current);
            kidsArray = kidArray;
            kidIndex = index;
            current = (CosDictionary)kid;
            continue outer;
          }
        }
      }
      // current has no dictionary kid left to enter, so it is visited now; each node is therefore
      // checked after all its descendants (post-order).
      for (;;)
      {
        if (targets.contains(current))
        {
          PDFStructureElement element = PDFStructureElement.getInstance(current);
          found.add(element);
          // Without a page the first match ends the walk; with a page the walk continues until
          // every target has been found.
          if ((pageObject == null) || (found.size() == targets.size())) {
            return element;
          }
        }
        else if ((pageObject != null) && (!found.isEmpty()))
        {
          // After a first match, a node tagged with a different page object (compared by
          // reference) prunes its remaining siblings: the live sibling array is dropped, or the
          // saved array and its index on top of the stack are popped.
          CosObject pageRef = current.get(ASName.k_Pg);
          if (((pageRef instanceof CosDictionary)) && (pageRef != pageObject)) {
            if (kidsArray != null)
            {
              kidsArray = null;
            }
            else if ((stack.size() >= 2) && ((stack.get(stack.size() - 1) instanceof CosArray)))
            {
              stack.remove(stack.size() - 1);
              stack.remove(stack.size() - 1);
            }
          }
        }
        // Moves to the next dictionary sibling; when none is left, control returns to the parent,
        // which is visited next.
        if (kidsArray != null)
        {
          while (kidIndex < kidsArray.size())
          {
            CosObject sibling = kidsArray.get(kidIndex++);
            if ((sibling instanceof CosDictionary))
            {
              current = (CosDictionary)sibling;
              continue outer;
            }
          }
          kidsArray = null;
          current = (CosDictionary)stack.remove(stack.size() - 1);
          continue;
        }
        // An empty stack means the starting node has just been visited, so the walk is over; the
        // result is the last element collected, or null.
        if (stack.isEmpty()) {
          return found.isEmpty() ? null : (PDFStructureElement)found.get(found.size() - 1);
        }
        // Resumes from saved state: an array on top restores its resume index and continues with
        // the next sibling, while a dictionary is the parent to visit next.
        CosObject top = (CosObject)stack.remove(stack.size() - 1);
        if ((top instanceof CosArray))
        {
          kidsArray = (CosArray)top;
          kidIndex = ((Integer)stack.remove(stack.size() - 1)).intValue();
          while (kidIndex < kidsArray.size())
          {
            CosObject sibling = kidsArray.get(kidIndex++);
            if ((sibling instanceof CosDictionary))
            {
              current = (CosDictionary)sibling;
              continue outer;
            }
          }
          kidsArray = null;
          current = (CosDictionary)stack.remove(stack.size() - 1);
          continue;
        }
        current = (CosDictionary)top;
      }
    }
  }
  
  /**
   * Reads the S name entry.
   */
  public ASName getStructureNameType()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_S);
  }
}
