/*
 * Models an interior node of a PDF page tree and the operations it shares with leaf pages. It
 * reads and maintains the Count, Parent and Kids entries, and looks up the inheritable Resources,
 * MediaBox, CropBox and Rotate entries by walking up Parent links. Counts stay consistent because
 * every insert or removal climbs the Parent chain, so a kid's Parent must be set before counts are
 * updated. PageIterator walks the leaves depth-first with cycle checks; PDFPageTreePagesIterator
 * builds on it to continue into later siblings of ancestors, and AnnotationsIterator chains the
 * annotation iterators of each page. balancePages rebuilds a large tree into one with at most five
 * kids per node, using insertPage and shareCommonResources.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The interior element of the Page Tree.
 */
public class PDFPageTreeNode extends PDFCosDictionary
{
  /**
   * Constructs a page tree node from a Cos object.
   */
  protected PDFPageTreeNode(CosObject obj)
  throws PDFInvalidDocumentException
  {
    super(obj);
  }

  public static PDFPageTreeNode getInstance(CosObject obj)
  throws PDFInvalidDocumentException
  {
    if ( PDFCosObject.checkNullCosObject(obj) == null )
    {
      return null;
    }
    PDFPageTreeNode node = PDFCosObject.getCachedInstance(obj, PDFPageTreeNode.class);

    if ( node == null )
    {
      node = new PDFPageTreeNode(obj);
    }
    return node;
  }

  /**
   * Creates a Pages dictionary with Count 0 and a fresh empty Kids array. Parent is set only when
   * a parent is given, and the node is not added to that parent's Kids; balancePages and
   * insertPage do that themselves.
   */
  static PDFPageTreeNode newInstance(PDFDocument doc,
                                     PDFPageTreeNode parentNode)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    CosObject obj = PDFCosObject.newCosDictionary(doc);
    PDFPageTreeNode node = PDFPageTreeNode.getInstance(obj);
    node.setDictionaryNameValue(ASName.k_Type, ASName.k_Pages);
    node.setCount(0);
    PDFPageTreeList kids = PDFPageTreeList.newInstance(doc);
    node.setKids(kids);
    if ( parentNode != null )
    {
      node.setParent(parentNode);
    }
    return node;
  }

  /**
   * Iterates the leaf pages below this node in document order.
   */
  public Iterator<PDFPage> iterator()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return new PageIterator(this);
  }

  /**
   * Starts with no end node, so iteration runs through this node's pages and then into the later
   * siblings of its ancestors.
   */
  public PDFPageTreePagesIterator oldIterator()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return new PDFPageTreePagesIterator(this, null);
  }

  public Iterator<PDFPage> iterator(int startPageIndex)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    Iterator<PDFPage> it = new PageIterator(this);
    // Skips startPageIndex pages. For example, with 5 pages and index 2, pages 0 and 1 are
    // consumed and the next call returns page 2. An index past the end leaves an exhausted
    // iterator, and a negative index skips nothing.
    while ( it.hasNext() && (startPageIndex-- > 0) )
    {
      it.next();
    }
    return it;
  }

  public Iterator<PDFPage> iterator(PDFPageTreeNode endNode)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    Iterator<PDFPage> it = new PageIterator(this);
    // Advances until the page whose Cos object matches endNode has been returned, so iteration
    // resumes after it; if endNode never appears, the iterator comes back exhausted.
    if ( endNode != null )
    {
      while ( it.hasNext() )
      {
        PDFPage page = it.next();
        if ( PDFUtil.isPDFCosObjectRefEqual(endNode, page) )
        {
          break;
        }
      }
    }
    return it;
  }

  public PDFPageTreePagesIterator pagesIterator(PDFPageTreeNode endNode)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFPageTreeNode parent;
    // Starting at endNode's parent lets the constructor skip up to endNode and then continue with
    // endNode's later siblings and later branches; without endNode, iteration starts at this node.
    if ( endNode == null )
    {
      parent = this;
    }
    else
    {
      parent = endNode.getParent();
    }
    return new PDFPageTreePagesIterator(parent, endNode);
  }

  public PDFAnnotationIterator getAnnotationsIterator()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return new AnnotationsIterator(this);
  }

  /**
   * Get the number of leaf items below the Kids of this Node.
   */
  public int getCount()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Reads the stored Count rather than counting Kids, so its accuracy depends on the insert and
    // remove paths below keeping it up to date.
    return getDictionaryIntValue(ASName.k_Count);
  }

  /**
   * Set the number of leaf items below the Kids of this Node.
   */
  void setCount(int count)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Count, count);
  }

  /**
   * Increment count for this node and all ancestors.
   */
  void incrementCount()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Recurses through Parent, so every ancestor's Count also rises by one; a page added two
    // levels below the root updates three Count entries.
    int count = getCount();
    setCount(count + 1);

    PDFPageTreeNode parent = getParent();
    if ( parent != null )
    {
      parent.incrementCount();
    }
  }

  void decrementCount()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Mirrors incrementCount, lowering this node's Count and each ancestor's Count by one.
    int count = getCount();
    setCount(count - 1);

    PDFPageTreeNode parent = getParent();
    if ( parent != null )
    {
      parent.decrementCount();
    }
  }

  /**
   * Find the index of this page in the doc or it's parent.
   */
  public int getPageIndex()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Counts the leaves that come before this node among its siblings, where a page counts as 1
    // and an interior node as its Count, then adds the parent's own index recursively. Example:
    // the parent is at index 10 and this node follows a page and a node with Count 4, so the
    // result is 15. The root returns 0.
    int index = 0;
    PDFPageTreeNode parent = getParent();
    if ( (parent != null) && (parent.getKids() != null) )
    {
      for ( PDFPageTreeNode kid : parent.getKids() )
      {
        if ( PDFUtil.isPDFCosObjectRefEqual(this, kid) )
        {
          break;
        }
        else
        {
          if ( kid instanceof PDFPage )
          {
            index++;
          }
          else
          {
            index += kid.getCount();
          }
        }
      }
      index += parent.getPageIndex();
    }
    return index;
  }

  PDFPageTreeNode getParent()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // A missing Parent yields null through getInstance, and the upward walks in this class treat
    // that as reaching the root.
    CosObject parentObject = getDictionaryCosObjectValue(ASName.k_Parent);
    PDFPageTreeNode parentNode = PDFPageTreeNode.getInstance(parentObject);
    return parentNode;
  }

  void setParent(PDFPageTreeNode parent)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    setDictionaryValue(ASName.k_Parent, parent);
  }

  public boolean appendKid(PDFPage kid)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFPageTreeList ptl = getKids();
    // Requires an existing Kids array. The page is appended, its Parent is set, and Count rises
    // here and in every ancestor.
    ptl.add(kid);

    // set parent reference.
    kid.setDictionaryValue(ASName.k_Parent, this);

    incrementCount();

    return true;
  }

  PDFPageTreeList getKids()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Returns null when this node has no Kids entry, as after removeKids.
    CosObject kidsObject = getDictionaryCosObjectValue(ASName.k_Kids);
    PDFPageTreeList pages = PDFPageTreeList.getInstance(kidsObject);
    return pages;
  }

  void setKids(PDFPageTreeList kids)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Stores the list's underlying Cos array as Kids without touching Count, so the caller must
    // keep Count in step.
    CosArray array = kids.getCosArray();
    setDictionaryArrayValue(ASName.k_Kids, array);
  }

  public void removeKids()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Drops Kids but leaves Count and the former kids' Parent entries as they were.
    removeValue(ASName.k_Kids);
  }

  public void removeKid(PDFPageTreeNode kid)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFPageTreeList ptl = getKids();
    // Matches by Cos object reference rather than by wrapper, and stops at the first match, so a
    // kid listed twice loses only one entry.
    Iterator<PDFPageTreeNode> it = ptl.iterator();
    while ( it.hasNext() )
    {
      PDFPageTreeNode node = it.next();
      if ( PDFUtil.isPDFCosObjectRefEqual(node, kid) )
      {
        it.remove();
        // A page lowers every Count on the path by one, while a subtree lowers each by its own
        // Count. Example: removing a node holding 7 pages from a root with Count 20 leaves the
        // root at 13.
        if ( kid instanceof PDFPage )
        {
          decrementCount();
        }
        else
        {
          int removed = kid.getCount();
          // Walks from this node up to the root, subtracting the same amount at each level.
          for ( PDFPageTreeNode p = this; p != null; p = p.getParent() )
          {
            p.setCount(p.getCount() - removed);
          }
        }
        break;
      }
    }
  }

  /**
   * treeRemoveKid:
   * remove specified kid from tree. If Kids count becomes 0 this will recurse
   * further up the tree until a kid count > 0 is detected or the root node is gotten.
   */
  public void treeRemoveKid(PDFPageTreeNode pnode)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Once this node's Count reaches 0 it removes itself from its parent, so empty interior nodes
    // are pruned upward; the root has no parent and is never removed.
    removeKid(pnode);
    if ( getCount() == 0 )
    {
      PDFPageTreeNode parent = getParent();
      if ( parent != null )
      {
        parent.treeRemoveKid(this);
      }
    }
  }

  public void balancePages()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Nodes are filled to 5 kids, and trees with fewer than 10 pages are left unchanged.
    final int MAXCHILDREN = 5;
    final int MAXPAGES = 10;

    int nPages = getCount();

    if ( nPages < MAXPAGES )
    {
      return;
    }

    // Build the structure depending on the number of pages
    PDFPageTreeNode node = newInstance(getPDFDocument(), null);
    PDFPageTreeNode parentNode = node;
    while ( nPages > 0 )
    {
      PDFPageTreeNode newNode = newInstance(getPDFDocument(), parentNode);
      PDFPageTreeList ptl = parentNode.getKids();
      ptl.add(newNode);
      parentNode = newNode;
      nPages = nPages / MAXCHILDREN;
      if ( nPages < MAXPAGES )
      {
        break;
      }
    }

    // reattach
    for ( Iterator<PDFPage> it = this.iterator(); it.hasNext(); )
    {
      PDFPage pdfPage = it.next();
      PDFResources pdfResources = pdfPage.getResources();
      if ( pdfResources == null )
      {
        pdfResources = PDFResources.newInstance(getPDFDocument());
      }
      pdfPage.setResources(pdfResources);
      parentNode = insertPage(pdfPage, parentNode, true);
    }

    // share resources common to the kids of the last filled node
    shareCommonResources(parentNode);

    // need to reset parents and kids
    for ( PDFPageTreeNode n : node.getKids() )
    {
      n.setParent(this);
    }
    setKids(node.getKids());
    shareCommonResources(this);
  }

  /**
   * Insert a page in its correct position according to the current structure of
   * the page tree:
   * - check if the given intermediate node is already at the maximum number of children.
   * - if not: insert the page object as a child of this intermediate node
   * - otherwise: insert a new node in the appropriate level
   * Returns the node the page was inserted into.
   */
  private PDFPageTreeNode insertPage(PDFPageTreeNode newPage,
                                     PDFPageTreeNode parent,
                                     boolean updateCount)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    final int MAXCHILDREN = 5;

    // A full node that has a parent is closed off: its common resources are hoisted, a sibling
    // node is inserted into the grandparent by the same rule (possibly splitting further up), and
    // the page goes into that new node. A node without a parent accepts any number of kids. The
    // new node's insertion passes false, so only the page itself adds to the counts.
    PDFPageTreeNode parentNode = parent.getParent();
    PDFPageTreeList kids = parent.getKids();
    int leaves = kids.size();

    if ( (leaves >= MAXCHILDREN) && (parentNode != null) )
    {
      shareCommonResources(parent);
      PDFPageTreeNode newNode = newInstance(getPDFDocument(), parentNode);
      insertPage(newNode, parentNode, false);
      insertPage(newPage, newNode, updateCount);
      return newNode;
    }
    else
    {
      kids.add(newPage);
      // set parent reference.
      newPage.setParent(parent);
      if ( updateCount )
      {
        // Counting starts at the node that received the page and climbs through Parent, so newly
        // split nodes and all their ancestors include the page.
        parent.incrementCount();
      }
      return parent;
    }
  }

  private void shareCommonResources(PDFPageTreeNode node)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Groups kids by their effective Resources, using PDFResources equality and hashing. If the
    // most common value is used by more than 2 kids, it moves to the node and those kids drop
    // their own entry. Example: R, R, R, S moves R up; R, R, S, S changes nothing.
    PDFPageTreeList ptl = node.getKids();
    int count;
    int maxCount = -1;
    PDFResources maxResource = null;
    if ( ptl == null )
    {
      return;
    }

    HashMap<PDFResources, int[]> map = new HashMap<PDFResources, int[]>(5, (float) 1.0);

    for ( PDFPageTreeNode kid : ptl )
    {

      // getResources includes inherited values, so a kid without its own entry counts under the
      // node's or an ancestor's resources.
      PDFResources resources = kid.getResources();

      if ( resources == null )
      {
        continue;
      }

      int[] integer = map.get(resources);
      if ( integer != null )
      {
        integer[0]++;
      }
      else
      {
        integer = new int[] { 1 };
        map.put(resources, integer);
      }
    }

    for ( Map.Entry<PDFResources, int[]> entry : map.entrySet() )
    {
      count = entry.getValue()[0];
      if ( count > maxCount )
      {
        maxCount = count;
        maxResource = entry.getKey();
      }
    }
    if ( maxCount > 2 )
    {
      node.setResources(maxResource);
      for ( PDFPageTreeNode kid : ptl )
      {
        if ( (maxResource != null) && maxResource.equals(kid.getResources()) )
        {
          kid.setResources(null);
        }
      }
    }
  }

  //  InheritableAttributes:
  //    Resources
  //    MediaBox
  //    CropBox
  //    Rotation

  public PDFResources getResources()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Climbs Parent links until a node has its own Resources entry; null means no node up to the
    // root has one.
    PDFResources r = getOwnResources();
    if ( r == null )
    {
      PDFPageTreeNode p = getParent();
      if ( p != null )
      {
        r = p.getResources();
      }
    }
    return r;
  }

  public PDFResources getOwnResources()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    if ( containsKey(ASName.k_Resources) )
    {
      CosObject object = getDictionaryCosObjectValue(ASName.k_Resources);
      PDFResources resources = PDFResources.getInstance(object);
      return resources;
    }
    else
    {
      return null;
    }
  }

  public void setResources(PDFResources res)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    setDictionaryValue(ASName.k_Resources, res);
  }

  public PDFRectangle getMediaBox()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFRectangle box;
    // Presence of the MediaBox key decides whether the value is local or inherited; a root without
    // it yields null. getCropBox follows the same rule.
    if ( containsKey(ASName.k_MediaBox) )
    {
      CosObject object = getDictionaryCosObjectValue(ASName.k_MediaBox);
      box = PDFRectangle.getInstance(object);
    }
    else
    {
      PDFPageTreeNode parent = getParent();
      if ( parent != null )
      {
        box = parent.getMediaBox();
      }
      else
      {
        box = null;
      }
    }
    return box;
  }

  public PDFRectangle getCropBox()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFRectangle box;
    if ( containsKey(ASName.k_CropBox) )
    {
      CosObject object = getDictionaryCosObjectValue(ASName.k_CropBox);
      box = PDFRectangle.getInstance(object);
    }
    else
    {
      PDFPageTreeNode parent = getParent();
      if ( parent != null )
      {
        box = parent.getCropBox();
      }
      else
      {
        box = null;
      }
    }
    return box;
  }

  public PDFAdditionalActionsPage getAdditionalActions()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    CosObject obj = getDictionaryCosObjectValue(ASName.k_AA);
    return PDFAdditionalActionsPage.getInstance(obj);

  }

  public PDFAdditionalActions procureAdditionalActions()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException

  {

    // The lookup is given the Parent key along with this node, so an existing AA is returned as
    // is. Only when it yields nothing is a new set created and stored on this node.
    PDFAdditionalActions actions = PDFAdditionalActionsPage
                                                           .getInstance(PDFCosUtils.getInheritableValue(ASName.k_AA, ASName.k_Parent, this));
    if ( actions != null )
    {
      return PDFAdditionalActionsPage.getInstance(PDFCosUtils
                                                             .getInheritableValue(ASName.k_AA, ASName.k_Parent, this));
    }
    PDFAdditionalActionsPage pdfActions = PDFAdditionalActionsPage.newInstance(getPDFDocument());
    setAdditionalActions(pdfActions);
    return pdfActions;
  }

  public void setAdditionalActions(PDFAdditionalActionsPage actions)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    setDictionaryValue(ASName.k_AA, actions);
  }

  public PDFRotation getRotation()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    PDFRotation rotation;

    // A Rotate value that PDFRotation rejects is reported as an invalid document; an absent entry
    // is inherited, and a root without one yields null.
    if ( containsKey(ASName.k_Rotate) )
    {
      try
      {
        int degrees;
        degrees = getDictionaryIntValue(ASName.k_Rotate);
        rotation = PDFRotation.getInstance(degrees);
      }
      catch (PDFInvalidParameterException e)
      {
        throw new PDFInvalidDocumentException("Invalid page rotation", e);
      }
    }
    else
    {
      PDFPageTreeNode parent = getParent();
      if ( parent != null )
      {
        rotation = parent.getRotation();
      }
      else
      {
        rotation = null;
      }
    }
    return rotation;
  }

  public void setRotation(PDFRotation rotation)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Rotate, rotation.getValue());
  }

  private boolean hasInheritedEntry(ASName name, boolean doInheritance)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Checks only that the key is present, not what its value is; with inheritance, true means
    // some node from here up to the root has the key.
    if ( containsKey(name) )
    {
      return true;
    }
    if ( doInheritance )
    {
      PDFPageTreeNode parent = getParent();
      if ( parent != null )
      {
        return parent.hasInheritedEntry(name, doInheritance);
      }
      return false;
    }
    return false;
  }

  protected boolean containsResources()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return hasInheritedEntry(ASName.k_Resources, true);
  }

  protected boolean containsMediaBox()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return hasInheritedEntry(ASName.k_MediaBox, true);
  }

  protected boolean containsCropBox()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return hasInheritedEntry(ASName.k_CropBox, true);
  }

  protected boolean containsRotation()
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    return hasInheritedEntry(ASName.k_Rotate, true);
  }

  int indexOfKid(PDFPageTreeNode kid)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // Scans the raw array comparing Cos objects by identity, so the result is the position among
    // all kids, pages and nodes alike; an absent kid raises an invalid-document exception.
    PDFPageTreeList kids = getKids();
    CosObject kidObj = kid.getCosObject();
    int index = 0;
    CosContainerValuesIterator it = kids.getCosArray().getValuesIterator();
    while ( it.hasNext() )
    {
      CosObject obj = it.next().getValue();
      if ( kidObj == obj )
      {
        return index;
      }
      index++;
    }
    throw new PDFInvalidDocumentException("page not found in parent.");
  }

  /**
   * Iterates the leaves (PDFPages) of the page tree.
   */
  protected static class PageIterator implements Iterator<PDFPage>
  {
    /**
     * Nodes still to visit; kids are pushed right to left so the leftmost pops first.
     */
    private final ArrayListStack stack = new ArrayListStack();
    private PDFPage currentPage;
    private PDFPage nextPage;
    /**
     * Object numbers of pages already returned, which hasNext uses to stop when a page is reached
     * twice.
     */
    private Set<Integer> seenObjNums;
    /**
     * Object numbers of interior nodes already expanded; expanding one twice means Kids lead back
     * into the tree.
     */
    private final Set<Integer> visitedNodeObjNums = new HashSet<Integer>();

    protected PageIterator(PDFPageTreeNode rootNode)
    {
      stack.push(rootNode);
      seenObjNums = new HashSet<Integer>();
    }

    @Override
    public boolean hasNext()
    {
      boolean b = false;
      PDFPage p;
      // The next page is found once and cached, so repeated hasNext calls do not advance; a
      // PDFException during the search counts as the end.
      if ( nextPage == null )
      {
        try
        {
          nextPage = findNextPage();
        }
        catch (PDFException e)
        {
          b = false;
        }
      }
      if ( nextPage != null )
      {
        p = nextPage;
        int objNum = p.getCosObject().getObjNum();
        // hasNext cannot throw checked exceptions, so a page reached again is reported unchecked.
        if ( seenObjNums.contains(objNum) )
        {
          throw new RuntimeException("Cycle has been detected in page tree");
        }
        b = true;
      }
      return b;
    }

    @Override
    public PDFPage next()
    {
      // Without a prior hasNext the search runs here, and an exhausted tree or failed search gives
      // null instead of an exception.
      if ( nextPage == null )
      {
        try
        {
          currentPage = findNextPage();
        }
        catch (PDFException e)
        {
          return null;
        }
      }
      else
      {
        currentPage = nextPage;
        Integer objNum = currentPage.getCosObject().getObjNum();
        // Pages with object number 0 are not recorded, so they never trip the cycle check.
        if ( objNum != 0 )
        {
          seenObjNums.add(objNum);
        }
        nextPage = null;
      }
      return currentPage;
    }

    @Override
    public void remove()
    {
      if ( currentPage == null )
      {
        throw new IllegalStateException("Can't remove page.");
      }

      try
      {
        // Removes the last returned page from its parent, lowering Counts up the tree, and clears
        // its Parent; a second remove without next fails because currentPage is cleared.
        PDFPageTreeNode parent = currentPage.getParent();
        int objNum = currentPage.getCosObject().getObjNum();
        seenObjNums.remove(objNum);
        parent.removeKid(currentPage);
        currentPage.setParent(null);
        currentPage = null;
      }
      catch (PDFException e)
      {
        IllegalStateException isex = new IllegalStateException("Can't remove page.");
        isex.initCause(e);
        throw isex;
      }
    }

    private PDFPage findNextPage()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      Object child = null;
      PDFPage pdfPage = null;

      // Pops until a leaf appears, expanding interior nodes along the way. Example: root kids [A,
      // P3] with A kids [P1, P2] yields P1, then P2, then P3.
      while ( !stack.empty() )
      {
        PDFPageTreeNode obj = (PDFPageTreeNode) stack.pop();

        if ( obj instanceof PDFPage )
        {
          pdfPage = (PDFPage) obj;
          child = null;
          break;
        }
        else
        {
          int nodeObjNum = obj.getCosObject().getObjNum();
          // Nodes with object number 0 are exempt from the cycle check.
          if ( (nodeObjNum != 0) && !visitedNodeObjNums.add(nodeObjNum) )
          {
            throw new PDFInvalidDocumentException("Cycle has been detected in page tree");
          }
          PDFPageTreeList ptl = obj.getKids();
          for ( int n = ptl.size() - 1; n >= 0; n-- )
          {
            stack.push(ptl.get(n));
          }
        }
      }
      return pdfPage;
    }
  }

  /**
   * Iterator for pages of page tree.
   * Used by the pagesIterator() and oldIterator() methods; after the pages below
   * the start node it continues with the following siblings of its ancestors.
   */
  public class PDFPageTreePagesIterator
  {
    /**
     * ancestor is the node whose later kids, held in siblings, are visited once pageIterator runs
     * out; lookahead is the page next will return.
     */
    PDFPageTreeNode ancestor;
    PDFPage lookahead;
    Iterator<PDFPageTreeNode> siblings;
    Iterator<PDFPage> pageIterator;
    /**
     * Records returned pages so hasNext can detect one reached twice, and lets remove forget the
     * last one.
     */
    private Set<Integer> seenObjNums;
    private Integer lastObjNum;

    private PDFPageTreePagesIterator(PDFPageTreeNode ancestorNode, PDFPageTreeNode endNode)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      // The starting node supplies the first pages; its parent's kids after it form the first
      // group of siblings. A given endNode is pre-marked as seen, and one page is read ahead.
      this.ancestor = ancestorNode == null ? null : ancestorNode.getParent();
      this.siblings = null;
      this.lookahead = null;
      this.seenObjNums = new HashSet<Integer>();

      final PDFPageTreeList parentNodeKids = ancestor == null ? null : ancestor.getKids();
      if ( parentNodeKids != null )
      {
        this.siblings = parentNodeKids.iterator(parentNodeKids.indexOf(ancestorNode) + 1);
      }

      if ( ancestorNode != null )
      {
        if ( endNode != null )
        {
          this.pageIterator = ancestorNode.iterator(endNode);
          this.lastObjNum = endNode.getCosObject().getObjNum();
          seenObjNums.add(this.lastObjNum);
        }
        else
        {
          this.pageIterator = ancestorNode.iterator();
        }
        this.lookahead = this.pageIterator.hasNext() ? this.pageIterator.next() : null;
      }
    }

    public boolean hasNext()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      PDFPageTreeNode node;

      // Check if currentPage iterator has more elements.
      if ( this.pageIterator != null )
      {
        // A page already read ahead from the current subtree is next, unless it was returned
        // before.
        if ( this.lookahead != null )
        {
          int objNum = lookahead.getCosObject().getObjNum();

          // Did we already go to that object?
          if ( seenObjNums.contains(objNum) )
          {
            throw new RuntimeException("Cycle has been detected in page tree");
          }
          return true;
        }
      }

      // Check if there are any more pages in current level and get next one.
      if ( this.siblings != null && siblings.hasNext() )
      {
        node = siblings.next();

      }
      else
      {
        // We are at the lowest level, no more pages. Go up in tree to find another intermediate node, if any
        PDFPageTreeNode previousAncestorNode = this.ancestor;
        if ( previousAncestorNode == null )
        {
          return false;
        }
        this.ancestor = previousAncestorNode.getParent();

        // We are at the root node and did not find any more pages.
        if ( this.ancestor == null )
        {
          return false;
        }
        // go into that node
        final PDFPageTreeList parentNodeKids = this.ancestor.getKids();
        if ( parentNodeKids == null )
        {
          this.siblings = null;

        }
        else
        {
          this.siblings = parentNodeKids.iterator(parentNodeKids.indexOf(previousAncestorNode) + 1);
        }
        node = null;
        if ( (this.siblings != null) && this.siblings.hasNext() )
        {
          node = this.siblings.next();
        }
      }
      // A fresh PageIterator is built for the chosen subtree and one page is read ahead. The
      // recursive call accepts that page or moves further right and up; an empty subtree gives a
      // null lookahead and is passed over.
      this.pageIterator = node != null ? node.iterator() : null;
      this.lookahead = (this.pageIterator != null && this.pageIterator.hasNext()) ? this.pageIterator.next() : null;

      return hasNext();
    }

    public PDFPage next()
    {
      PDFPage pdfPage;

      if ( this.pageIterator == null )
      {
        pdfPage = null;
      }
      else
      {
        // Returns the page read ahead and reads the following one; at the end the underlying next
        // gives null, so callers should check hasNext first.
        pdfPage = lookahead;
        final CosObject cosObj = pdfPage != null ? pdfPage.getCosObject() : null;
        // update last obj num
        if ( cosObj != null )
        {
          this.lastObjNum = cosObj.getObjNum();
        }
        seenObjNums.add(this.lastObjNum);
        lookahead = pageIterator.next();
      }

      return pdfPage;
    }

    public void remove()
    {
      if ( this.pageIterator != null )
      {
        // Delegates to the current subtree's iterator and forgets lastObjNum, so that page could
        // be met again without tripping the cycle check.
        this.pageIterator.remove();
        seenObjNums.remove(this.lastObjNum);
      }
    }
  }

  /**
   * The AnnotationsIterator is used to iterate all annotations on all pages.
   * It uses composition to build on the iterator of annotations for a single page.
   */
  static class AnnotationsIterator implements PDFAnnotationIterator
  {
    Iterator<PDFPage> pageIterator = null;
    PDFAnnotationIterator annotationIterator = null;

    /**
     * Starts with no annotation iterator; the first hasNext call moves to the first page that has
     * annotations.
     */
    AnnotationsIterator(PDFPageTreeNode pageTreeNode)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      this.pageIterator = pageTreeNode.iterator();
      if ( (this.pageIterator == null) && (pageTreeNode instanceof PDFPage) )
      {
        PDFAnnotationList annotations = ((PDFPage) pageTreeNode).getAnnotationList();
        if ( annotations == null )
        {
          this.annotationIterator = null;
        }
        else
        {
          this.annotationIterator = annotations.iterator();
        }
      }
    }

    @Override
    public void remove()
    throws PDFUnsupportedFeatureException
    {
      // Removes from the current page's annotation list, so it is valid only after next has
      // returned an annotation.
      annotationIterator.remove();
    }

    @Override
    public boolean hasNext()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      if ( annotationIterator != null )
      {
        if ( annotationIterator.hasNext() )
        {
          return true;
        }
      }
      if ( pageIterator == null )
      {
        return false;
      }

      // Advances page by page until one has an annotation left. Pages with no list or an empty
      // list are skipped, and the loop ends when pages run out.
      while ( true )
      {
        if ( annotationIterator != null )
        {
          if ( annotationIterator.hasNext() )
          {
            return true; // current page still has one
          }
        }

        annotationIterator = nextAnnotationIterator(); // go to next page
        if ( annotationIterator == null )
        {
          return false;
        }
      }
    }

    @Override
    public PDFAnnotation next()
    {
      // Depends on hasNext having positioned annotationIterator on a page that still has
      // annotations.
      return annotationIterator.next();
    }

    private PDFAnnotationIterator nextAnnotationIterator()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
      PDFAnnotationIterator ai = null;

      // Returns the iterator of the next page that has an annotation list, or null when no pages
      // remain.
      while ( (ai == null) && (pageIterator.hasNext()) )
      {
        PDFPage page = pageIterator.next();
        PDFAnnotationList al = page.getAnnotationList();
        if ( al == null )
        {
          continue;
        }
        ai = al.iterator();
      }
      return ai;
    }
  }
}
