/*
 * Counts selected PDF features found while a Traverser walks a COS object graph, adding tallies to
 * a warning-to-Integer map supplied by the caller. The constructor registers dispatch items in two
 * maps: one keyed by the entry's key (Alternates, OPI) and one keyed by a name value (JavaScript,
 * Launch, URI, GoToR, Rendition). isCandidate tells the traverser which entries to offer.
 * dispatchObject then picks the item, lets verifyIdentity check the context held by the top stack
 * item, and calls visit, whose boolean decides whether traversal goes on. Every counter update
 * reads and rewrites the shared map, so totals accumulate across all visited objects.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.DispatchItem;
import com.adobe.pdfjt.core.traverser.Dispatcher;
import com.adobe.pdfjt.core.traverser.Traverser;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class WarningDispatcher implements Dispatcher
{

  /**
   * The map is stored by reference, so the caller reads the counts from the same object after
   * traversal; its values must be Integer because incrementCounter and the alternates item cast
   * them.
   */
  public WarningDispatcher(Map warnings)
  {
    this.warnings = warnings;
    dispatchKeyMap = new HashMap();
    // Key-based items fire on the entry's key whatever its value; value-based items below fire
    // when the entry's value is one of these names.
    dispatchKeyMap.put(ASName.k_Alternates, new AlternateImagesItem());
    dispatchKeyMap.put(ASName.k_OPI, new OpiItem());
    dispatchValueMap = new HashMap();
    dispatchValueMap.put(ASName.k_JavaScript, new JavaScriptActionItem());
    dispatchValueMap.put(ASName.k_Launch, new LaunchActionItem());
    dispatchValueMap.put(ASName.k_URI, new UriActionItem());
    dispatchValueMap.put(ASName.k_GoToR, new GoToRActionItem());
    dispatchValueMap.put(ASName.k_Rendition, new RenditionActionItem());
  }

  @Override
  public boolean isCandidate(ASName key, CosObject value)
  {
    // The key map is tried first, and a value is looked up only when it is a name, so a string or
    // dictionary value never matches the value map.
    return dispatchKeyMap.containsKey(key) || (value.getType() == CosObject.t_Name && dispatchValueMap.containsKey(value.nameValue()));
  }

  @Override
  public boolean dispatchObject(CosObject node, ArrayList stack) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFInvalidParameterException, PDFFontException
  {
    Object obj = null;
    // The top stack item holds the container being walked and the key under which node sits; every
    // item also reads its context from this same top entry.
    ASName key = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainerKey();
    // Key matches are checked first, so an OPI or Alternates entry is dispatched by key even if
    // its value is a registered name.
    if(dispatchKeyMap.containsKey(key))
    {
      obj = dispatchKeyMap.get(key);
    } else
    if(node.getType() == CosObject.t_Name && dispatchValueMap.containsKey(node.nameValue()))
    {
      obj = dispatchValueMap.get(node.nameValue());
    } else
    {
      // Neither map matched, so false is returned without any item being consulted.
      return notHandled();
    }
    if(obj instanceof DispatchItem)
    {
      DispatchItem item = (DispatchItem)obj;
      // A failed identity check, such as a JavaScript name under a key other than S, counts
      // nothing but still returns true.
      if(item.verifyIdentity(key, node, stack))
      {
        return item.visit(node, stack);
      } else
      {
        return true;
      }
    }
    // A list value holds several items for one key or name; they run in order, each only if its
    // identity check passes, and the loop stops at the first visit returning false.
    if(obj instanceof ArrayList)
    {
      Iterator it = ((ArrayList)obj).iterator();
      boolean continueTraversal = true;
      while(it.hasNext() && continueTraversal)
      {
        DispatchItem item = (DispatchItem)it.next();
        if(item.verifyIdentity(key, node, stack))
          continueTraversal = item.visit(node, stack);
      }

      return continueTraversal;
    } else
    {
      // Any other value type is ignored and traversal continues.
      return true;
    }
  }

  public void incrementCounter(LegalBaseWarning warning)
  {
    int count = 0;
    // An absent warning starts from zero, so the first call stores 1, and a later call on a stored
    // 3 stores 4.
    if(warnings.containsKey(warning))
      count = ((Integer)warnings.get(warning)).intValue();
    count++;
    warnings.put(warning, Integer.valueOf(count));
  }

  /**
   * Returns the entry's name only when the looked-up value is a CosName, and null for a missing
   * entry or any other type; the three methods below follow the same rule for arrays, dictionaries
   * and streams.
   */
  protected ASName safeGetName(CosDictionary dict, ASName key) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    CosObject value = dict.get(key);
    if(value instanceof CosName)
      return ((CosName)value).nameValue();
    else
      return null;
  }

  protected CosArray safeGetArray(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException,
      PDFSecurityException
  {
    CosObject value = dict.get(key);
    if(value instanceof CosArray)
      return (CosArray)value;
    else
      return null;
  }

  protected CosDictionary safeGetDict(CosDictionary dict, ASName key) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    CosObject value = dict.get(key);
    if(value instanceof CosDictionary)
      return (CosDictionary)value;
    else
      return null;
  }

  /**
   * The result is typed as CosDictionary but is only ever a CosStream or null.
   */
  protected CosDictionary safeGetStream(CosDictionary dict, ASName key) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    CosObject value = dict.get(key);
    if(value instanceof CosStream)
      return (CosStream)value;
    else
      return null;
  }

  private boolean notHandled()
  {
    return false;
  }

  protected Map warnings;
  protected Map dispatchKeyMap;
  protected Map dispatchValueMap;
  protected static final ASName k_identityKey = ASName.create("Identity");
  protected static final ASName k_defaultKey = ASName.create("Default");
  protected static final ASName k_NoneKey = ASName.create("None");

  /**
   * Counts alternate images by adding the length of the Alternates array, not one per occurrence.
   */
  class AlternateImagesItem
      implements DispatchItem
  {

    @Override
    public boolean verifyIdentity(ASName key, CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Assumes the container on top of the stack is a dictionary; the cast fails otherwise.
      CosDictionary dict = (CosDictionary)((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      ASName imageType = safeGetName(dict, ASName.k_Subtype);
      // Only an image's Alternates entry is counted; a missing or non-name Subtype yields null and
      // is rejected.
      if(imageType == ASName.k_Image)
        return true;
      else
        return false;
    }

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      CosArray arr = (CosArray)value;
      int count = arr.size();
      int lastValue = 0;
      if(warnings.containsKey(LegalBaseWarning.k_AlternateImages))
        lastValue = ((Integer)warnings.get(LegalBaseWarning.k_AlternateImages)).intValue();
      // For example, a stored total of 2 and an Alternates array of 3 entries give 5.
      lastValue += count;
      warnings.put(LegalBaseWarning.k_AlternateImages, Integer.valueOf(lastValue));
      return true;
    }

    AlternateImagesItem()
    {
    }
  }

  class OpiItem
      implements DispatchItem
  {

    @Override
    public boolean verifyIdentity(ASName key, CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      CosDictionary dict = null;
      Object type = null;
      // With an empty stack there is no container, so type stays null and the check fails.
      if(!stack.isEmpty())
      {
        dict = (CosDictionary)((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
        type = safeGetName(dict, ASName.k_Subtype);
      }
      // OPI entries are counted only when the container's Subtype is Form or Image, one per
      // dictionary.
      if(type == ASName.k_Form || type == ASName.k_Image)
        return true;
      return false;
    }

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      incrementCounter(LegalBaseWarning.k_ExternalOPIdicts);
      return true;
    }

    OpiItem()
    {
    }
  }

  /**
   * Visits each entry of a dictionary value through visitValue, stopping once a call returns
   * false.
   */
  abstract class NestedValueItem
      implements DispatchItem
  {

    @Override
    public boolean verifyIdentity(ASName key, CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Accepts every context, so visit always runs for this item.
      return true;
    }

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      Iterator keys = ((CosDictionary)value).getKeys().iterator();
      CosObject visitValue = null;
      ASName subKey = null;
      boolean traverseChildren = true;
      while(keys.hasNext() && traverseChildren)
      {
        subKey = (ASName)keys.next();
        visitValue = ((CosDictionary)value).get(subKey);
        // Keys whose lookup yields null are skipped and do not stop the loop.
        if(visitValue != null)
          traverseChildren = visitValue(visitValue, stack);
      }

      // the dictionary itself is only visited when a child stopped the traversal
      if(!traverseChildren)
        traverseChildren = visitValue(value, stack);
      // The result is that of the last visitValue call, so a dictionary visit returning true can
      // resume traversal after a child stopped it.
      return traverseChildren;
    }

    abstract boolean visitValue(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    NestedValueItem()
    {
    }
  }

  /**
   * Walks the annotations built from a page dictionary's value and hands each one to
   * visitAnnotation.
   */
  abstract class PageAnnotationItem
      implements DispatchItem
  {

    @Override
    public boolean verifyIdentity(ASName key, CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      CosDictionary dict = null;
      Object type = null;
      if(!stack.isEmpty())
      {
        dict = (CosDictionary)((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
        // The context must be a dictionary whose Type is Page; any other or missing type fails the
        // check.
        type = safeGetName(dict, ASName.k_Type);
      }
      if(type == ASName.k_Page)
        return true;
      return false;
    }

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // The value is wrapped as an annotation list; null entries from the iterator are skipped,
      // and the first false from visitAnnotation ends the walk.
      PDFAnnotationIterator iter = PDFAnnotationList.getInstance(value).iterator();
      PDFAnnotation annotation = null;
      boolean continueTraversal = true;
      while(iter.hasNext() && continueTraversal)
      {
        annotation = iter.next();
        if(annotation != null)
          continueTraversal = visitAnnotation(annotation, stack);
      }

      return continueTraversal;
    }

    abstract boolean visitAnnotation(PDFAnnotation annotation, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    PageAnnotationItem()
    {
    }
  }

  /**
   * Shared identity check for action items: the registered name must appear as the value of an S
   * entry, the action-type key of an action dictionary.
   */
  abstract class ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean verifyIdentity(ASName key, CosObject value, ArrayList stack)
    {
      return key == ASName.k_S;
    }

    ActionTypeItem()
    {
    }
  }

  class JavaScriptActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Counts one JavaScript action per matching S entry, provided the top stack item has a
      // container.
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_JavaScriptActions);
      return true;
    }

    JavaScriptActionItem()
    {
    }
  }

  class LaunchActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Same pattern as the JavaScript item, counted under the launch-action warning.
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_LaunchActions);
      return true;
    }

    LaunchActionItem()
    {
    }
  }

  class UriActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Same pattern, counted under the URI-action warning.
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_URIActions);
      return true;
    }

    UriActionItem()
    {
    }
  }

  class GoToRActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Same pattern, counted under the GoToR-action warning.
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_GoToRActions);
      return true;
    }

    GoToRActionItem()
    {
    }
  }

  private class RenditionActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Same pattern, but the counter key comes from LegalWarning rather than LegalBaseWarning;
      // both kinds share the one warnings map.
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalWarning.k_RenditionAction);
      return true;
    }

    private RenditionActionItem()
    {
    }
  }

  /**
   * Same counting pattern for movie actions; visit always returns true, so it never stops
   * traversal.
   */
  class MovieActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_MovieActions);
      return true;
    }

    MovieActionItem()
    {
    }
  }

  /**
   * Same counting pattern for sound actions, also always returning true.
   */
  class SoundActionItem extends ActionTypeItem
      implements DispatchItem
  {

    @Override
    public boolean visit(CosObject value, ArrayList stack)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      CosContainer container = ((Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
      if(container != null)
        incrementCounter(LegalBaseWarning.k_SoundActions);
      return true;
    }

    SoundActionItem()
    {
    }
  }

}
