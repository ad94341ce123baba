package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentType;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.PrimitiveContentItem;
import com.adobe.pdfjt.graphicsDOM.XObject;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * General use class for perfoming analysis of text and graphics and then
 * computing what regions could be redacted.
 */
class RegionMerger
{
   /*
    * Public access to result values
    */
   boolean getTextPresent() { return this.textPresent; }
   boolean getFullyCovered() { return this.fullyCovered; }
   /**
    * Null until computeRegions ends without full coverage. A fully covered page, or a region that
    * encloses the crop box, leaves it null.
    */
   Map<HashSet<Integer>, Rectangle2D> getResultRegions() { return this.resultRegions; }

   /**
    * Document context whose callbacks do nothing; used for bounding box computation.
    */
   private static class NoopDocumentContext extends DocumentContext {

       @Override
       public void destroy() {
       }

       @Override
       public void graphicsStateChanged() {
       }

   }
   /**
    * A Content Item Id-to-Region Id look-up array indexed by Content Item Id.
    */
   private int regionIds[];

   /**
    * The master list of region bounds, indexed by Region Id.
    */
   private List<RegionGroup> regionList;
   
   // has text been found
   private boolean textPresent;

   /**
    * Written by intersects() as a side effect. Callers read it only right after intersects() has
    * returned true.
    */
   private ASRectangle intersection;  // intersection rectangle

   // page root
   private DisplayArea rootArea;

   // flag indicating if every content item is in a single text region
   private boolean fullyCovered;

   // context used for bounding box computation
   private NoopDocumentContext context;

   // generated result
   private Map<HashSet<Integer>, Rectangle2D> resultRegions;

   /**
    * Instantiate a new RegionMerge object. 
    */
   RegionMerger()
   {
      this.textPresent = false;
      this.intersection = null;
      this.rootArea = null;
      this.fullyCovered = false;
      this.context = new NoopDocumentContext();
      this.resultRegions = null;
   }

   /**
    * A Value Pair that associates a set of one or more content item indices with the 
    * drawable bounds of that set.
    */
   private class RegionGroup
   {
      private HashSet<Integer> itemIds;    // content item ids for this region
      private Rectangle2D bounds;          // bounding box of the region
      
      /**
       * Starts a region that owns only id. The caller then adds the partner item and widens the
       * bounds.
       */
      private RegionGroup(int id, Rectangle2D r)
      {
         this.bounds = r;
         
         if (itemIds == null)
            itemIds = new HashSet<Integer>();

         itemIds.add(id);
      }
   }

   /*
    * Return the set of cluster regions found on the page, as a map from the
    * content item IDs of each region to the bounds of that region. Returns
    * null when a single region covers the whole crop box.
    */
   Map<HashSet<Integer>, Rectangle2D> computeRegions(PDFPage page, DisplayArea docRoot, int highestId)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, 
             PDFConfigurationException, PDFInvalidParameterException
   {
      // Each regionIds entry holds one of four states. 0 means the item has no region yet. A
      // positive value is the regionList slot the item owns. -1 means the item was merged into
      // another item's region, and -2 means a path is ignored. Item ids must lie in 0..highestId.
      this.rootArea = docRoot;

      /*
       * Allocate the region Id remapping, containing the id assigned to the clusters
       */
      this.regionIds = new int[highestId + 1];  
      // Slot 0 holds null, so every real region id is at least 1 and 0 stays free to mean "no
      // region".
      this.regionList = new ArrayList<RegionGroup>();
      
      // zero entry is not used
      this.regionList.add(null);

      /*
       * Allocate the flags per content item. The first entry marks items
       * belonging to a region, the second marks text items overlapping
       * a neighbouring item.
       */
      visibleFlags = new boolean[highestId + 1][2];

      /*
       * Identify the initial clusters
       */
      processItems(docRoot);
      
      /*
       * Expand regions by resolving all intesections
       */
      boolean mergesExist = true;
      // Each pass can grow a region far enough to reach items it missed before. Passes repeat
      // until one merges nothing. The loop ends because every merge sets one more entry to -1.
      while (mergesExist)
      {
         mergesExist = expandRegions(docRoot);
      }   

      // The finally clears per-call state whether this returns a map, returns null or throws.
      // resultRegions and visibleFlags are kept.
      try
      {
         // no reason to do any more work when fully covered by a region

         if (this.fullyCovered)
            return null;

         PDFRectangle cropBox = page.getCropBox();

         // needs to return as a map of arrays of content item ids and the rectangle
         Map<HashSet<Integer>, Rectangle2D> localizedRegions = new HashMap<HashSet<Integer>, Rectangle2D>();

         // convert to a format that the caller will understand

         for (int i = 0; i < this.regionIds.length; i++)
         {
            // Only the item that owns a region has a positive entry, so each region is added to
            // the map once.
            if (this.regionIds[i] <= 0)
               continue;
            
            HashSet<Integer> values = this.regionList.get(this.regionIds[i]).itemIds;
            
            for (Iterator<Integer> it = values.iterator(); it.hasNext(); )
            {
               int index = it.next();
               this.visibleFlags[index][0] = true;
            }
            
            localizedRegions.put(values, this.regionList.get(this.regionIds[i]).bounds);

            // detect when the crop box is fully included. This will short cut 
            // any more work.

            if (this.regionList.get(this.regionIds[i]).bounds.contains(cropBox.left(), cropBox.bottom(),
                 cropBox.width(), cropBox.height()))
            {
               // A region that encloses the whole crop box is treated like full coverage, so the
               // caller gets null.
               this.fullyCovered = true;
               this.resultRegions = null;
               return null;
            }
         }

         this.resultRegions = localizedRegions;

         return localizedRegions;
      }
      finally
      {
         this.intersection = null;
         this.regionList = null;
         this.regionIds = null;
         this.context.destroy();
         this.rootArea = null;
      }

   }
   
   /*
    * Per content item flags: [0] item is part of a region, [1] text item
    * overlaps a neighbouring item.
    */
   boolean[][] visibleFlags;

   /*
    * Initial pass over the items looking for single text items
    * or images to generate initial clusters
    */
   private boolean initialPass = true;
   /**
    * Uses each text, path and image item as a reference and scans it against the whole root area.
    * Nested items are therefore compared with the entire page, not only with their own XObject.
    */
   private void processItems(DisplayArea container)
   {
      ContentPathItem pathItem = null; 

      for (Iterator it = container.getContentItems().iterator(); it.hasNext(); )
      {
         ContentItem innerItem = (ContentItem) it.next();
                
         // Merged (-1) and ignored (-2) items never act as a reference.
         if (this.regionIds[innerItem.getID()] < 0)
            continue;

         switch (innerItem.getType())
         {
            case Text:
               this.textPresent = true;
               mergeWithSiblings(this.rootArea, innerItem);
               break;
            case Path:
               // During the initial pass, a white filled path is marked ignored instead of
               // starting a region.
               if (initialPass && isWhiteFill((ContentPathItem)innerItem))
                  this.regionIds[innerItem.getID()] = -2;
               else
                  mergeWithSiblings(this.rootArea, innerItem);
               break;
            case Image:
               mergeWithSiblings(this.rootArea, innerItem);
               break;
            case XObject:
               processItems((XObject) innerItem);
               break;
            default:
               break;
         }
      }
   }

   /*
    * Merges the given content item with every intersecting item of the
    * container, descending into nested XObjects.
    */
   private boolean mergeWithSiblings(DisplayArea container, ContentItem refItem)
   {
      Iterator it = container.getContentItems().iterator();
      boolean haveDelta = false;
      ContentPathItem pathItem = null;
      RegionGroup refRegion = null;
      Rectangle2D refRect = null;
      ContentItem prevItem = null;
      int refItemId = refItem.getID();

      // Uses the region's bounds when the reference owns one, otherwise the item's own bounding
      // box.
      refRegion = this.regionIds[refItemId] > 0 ? this.regionList.get(this.regionIds[refItemId]) : null;
      refRect = refRegion != null ? refRegion.bounds : ((PrimitiveContentItem)refItem).getBoundingBox(this.context);
      
      while (it.hasNext())
      {
         ContentItem innerItem = (ContentItem) it.next();
         int itemId = innerItem.getID();
         RegionGroup itemRegion = null;
         Rectangle2D tempRect = null;

         // need to evaluate once for the mark item
         if (innerItem.getType() == ContentType.XObject)
         {
            // process the XObject and then reload the region of the reference item
            boolean changes = mergeWithSiblings((XObject)innerItem, refItem);
            haveDelta = changes || haveDelta;
            
            // The nested scan may have given the reference a region, so its bounds are reloaded.
            // If it still has none, the previous rectangle is kept.
            refRegion = this.regionIds[refItemId] > 0 ? this.regionList.get(this.regionIds[refItemId]) : null;
            refRect = refRegion != null ? refRegion.bounds : refRect;

            prevItem = innerItem;
            continue;
         }
         
         // during the initial pass ignore thin or duplicate paths
         if (initialPass && this.regionIds[itemId] == 0 && innerItem.getType() == ContentType.Path 
            && isMergeablePath((ContentPathItem)innerItem, prevItem))
            this.regionIds[itemId] = -2;
         
         // make a white filled reference path ignorable
         if (itemId == refItemId + 1 && this.regionIds[refItemId] == 0 
            && refItem.getType() == ContentType.Path && isWhiteFill((ContentPathItem)refItem))
            this.regionIds[refItem.getID()] = -2;

         itemRegion = null;

         if (this.regionIds[itemId] > 0)
            itemRegion = this.regionList.get(this.regionIds[itemId]);

         // can't merge anything already ignorable or itself
         if (this.regionIds[refItemId] < 0 || this.regionIds[itemId] < 0 || (refItemId == itemId))
         {
            // Ignored items, merged items and the self-pair are never merged, but a text reference
            // may still flag them as overlapping.
            prevItem = innerItem;
            markOverlap(refItemId, itemId, refRegion, itemRegion, refRect, refItem, innerItem);
            continue;
         }

         switch (innerItem.getType())
         {
            // Text falls through to Path and Image on purpose. With neither side in a region, a
            // pair that involves text never starts one. New regions start only from two path or
            // image items, and text joins a region that already exists.
            case Text:

               this.textPresent = true;

               // ignore a pair when neither item has a region yet

               if (refRegion == null && itemRegion == null)
                  break;

            // drop down

            case Path:
            case Image:

               // Ignore a single Text pair if neither item has a region. This requires 
               // simply marking the text as overlapping. Otherwise the code below
               // handles the pairing.

               if ((refItem.getType() == ContentType.Text) && refRegion == null && itemRegion == null)
               {
                  markOverlap(refItemId, itemId, refRegion, itemRegion, refRect, refItem, innerItem);
               }
               else
               {
                  // no region, then just use the item bounds
                  tempRect = itemRegion != null ? itemRegion.bounds : 
                                 ((PrimitiveContentItem)innerItem).getBoundingBox(this.context);
                  
                  // A merge needs an overlap more than 2 units wide and high. For example, x
                  // ranges 0..10 and 7..20 overlap by 3 and pass, while 0..10 and 8..20 overlap by
                  // only 2 and fail.
                  if (refRect != null && tempRect != null && intersects(refRect, tempRect) && (this.intersection.width() > 2 && this.intersection.height() > 2))
                  {
                     // Later siblings are compared against the grown bounds of the region that now
                     // holds the reference.
                     refRegion = mergeRegions(refRegion, itemRegion, refItemId, itemId, refRect, tempRect);
                     refRect = refRegion.bounds;
                     haveDelta = true;
                  }
               }
               break;
               
            default:
               break;
         }

         prevItem = innerItem;
      }
      
      // initialPass ends once a scan of the root area finishes. Nested XObject scans leave it set.
      if (container == this.rootArea)
         initialPass = false;
      
      return haveDelta;
   }
   
   /**
    * Acts only for a text reference with no region, paired with a different item that also has no
    * region. It flags the neighbour (itemId), not the reference, for any overlap of positive area,
    * with no 2-unit minimum.
    */
   private void markOverlap(int refItemId, int itemId, RegionGroup refRegion, RegionGroup itemRegion, Rectangle2D refRect, ContentItem refItem, ContentItem innerItem)
   {
      // non-region region text item intersects with neighbor, so flag
      if (refItemId != itemId && (refItem.getType() == ContentType.Text) && refRegion == null && itemRegion == null)
      {
         Rectangle2D tempRect = ((PrimitiveContentItem)innerItem).getBoundingBox(this.context);

         if ((refRect != null) && (tempRect != null) && intersects(refRect, tempRect) 
            && intersection.width() > 0 && intersection.height() > 0)
            visibleFlags[itemId][1] = true;
      }
   }
   
   /*
    * expand all region bounds to contain any intersecting region areas.
    * Returns whether any region changed.
    */
   private boolean expandRegions(DisplayArea container)
   {
      ContentPathItem pathItem = null;
      RegionGroup refRegion = null;
      Rectangle2D refRect = null;
      boolean changed = false;
      
      for (int i = 0; i < this.regionIds.length; i++)
      {
         if (this.regionIds[i] <= 0)
            continue;
         
         refRegion = this.regionList.get(this.regionIds[i]);
         
         // The call comes before "|| changed" so it still runs after an earlier region has
         // changed.
         changed = expandRegion(this.rootArea, refRegion, i) || changed;
      }
      
      return changed;
   }
   
   /*
    * expand the target region by all intersecting content item regions. This will reach
    * into embedded forms, etc. The target may expand bewond the bounds of a form.
    */
   private boolean expandRegion(DisplayArea container, RegionGroup refRegion, int refItemId)
   {
      boolean changed = false;
      int nestedItem = 0;
      ContentPathItem pathItem = null;
      Rectangle2D refRect = null;
      RegionGroup itemRegion = null;
      // Both flags are reset on every call, so after expandRegions they describe the last region
      // expanded. Coverage fails when some region-less item with area stays outside that region.
      this.fullyCovered = true;
      this.textPresent = false;
      int itemId;
      
      refRect = refRegion.bounds;
                  
      for (Iterator it = container.getContentItems().iterator(); it.hasNext(); )
      {
         ContentItem innerItem = (ContentItem) it.next();
         itemId = innerItem.getID();
         itemRegion = null;
         
         if (innerItem.getType() == ContentType.XObject)
         {
            // Saved so the nested result can be combined: coverage must hold in both, and text in
            // either sets the flag.
            boolean coveredFlag = this.fullyCovered;
            boolean textFlag = this.textPresent;
            
            changed = expandRegion((DisplayArea) innerItem, refRegion, refItemId) || changed;
            
            this.fullyCovered = coveredFlag && this.fullyCovered;
            this.textPresent = textFlag || this.textPresent;
            
            // Each merge replaces the bounds with a new rectangle, so refRect is reread after the
            // nested call.
            refRegion = this.regionList.get(this.regionIds[refItemId]);
            refRect = refRegion.bounds;
            
            continue;
         }
         
         // Ignored (-2) items are not skipped here, so an ignored path that touches a region is
         // absorbed into it.
         if (this.regionIds[itemId] == -1)  // items already merged into a region are skipped
            continue;

         nestedItem = 0;
         Rectangle2D tempRect = null;
         
         if (this.regionIds[itemId] > 0)
         {
            itemRegion = this.regionList.get(this.regionIds[itemId]);
            tempRect = itemRegion.bounds;
         }
         else
         {
            tempRect = ((PrimitiveContentItem)innerItem).getBoundingBox(this.context);
            nestedItem = 1;
         }
         
         // may have already been merged to the refRegion so don't process it
         if (refRegion == itemRegion)
            continue;

         // Unlike mergeWithSiblings, any overlap of positive area merges here.
         if (tempRect != null && intersects(refRect, tempRect))
         {
            // refRegion is never null at this point, so the -10 reference id is never written into
            // regionIds.
            refRegion = mergeRegions(refRegion, itemRegion, -10, itemId, refRect, tempRect);
            refRect = refRegion.bounds;
            changed = true;
            // now the tracking item will be the refRegion following a merge
            // of two paired regions, so treat it like a region entry.
            nestedItem = 0;
         }
         
         if (nestedItem != 0)
         {
            // A region-less item with null bounds or positive area means the page is not fully
            // covered. Zero-width or zero-height items are not counted.
            if (tempRect == null || (tempRect.getWidth() > 0 && tempRect.getHeight() > 0))
            {
               this.fullyCovered = false;
               
               if (innerItem.getType() == ContentType.Text)
                  this.textPresent = true;
            }
         }
      }

      return changed;
   }
   
   /*
    * This function with either merge the two region as a union if both refRegion and one of the marks
    * are previously assigned to a region, or will add a mark to the destination region, or it will 
    * add two marks to a newly allocated region group.
    */
   private RegionGroup mergeRegions(RegionGroup refRegion, RegionGroup itemRegion, int refItemId, int itemId, Rectangle2D refRect, Rectangle2D tempRect)
   {
      // When both items have regions, refRegion survives. The absorbed group's slot becomes null
      // rather than being removed, so every other region id stays valid. itemId must be the owner
      // of itemRegion.
      if (refRegion != null && itemRegion != null)
      {
         // merging of two previous regions, delete one and merge to reduce overlap problem
         // Union all bounds into the remaining region.

         this.regionList.set(this.regionIds[itemId], null);
         this.regionIds[itemId] = -1;
         refRegion.itemIds.addAll(itemRegion.itemIds);
         refRegion.bounds = refRect.createUnion(tempRect);
      }
      else if (refRegion != null)
      {
         // adding non-region to a region, mark as used and union the bounds to the destination region
         this.regionIds[itemId] = -1;
         refRegion.itemIds.add(itemId);
         refRegion.bounds = refRect.createUnion(tempRect);
      }
      else if (itemRegion != null)
      {
         // adding to a previously created region, so merge the reference mark 
         this.regionIds[refItemId] = this.regionIds[itemId];
         // Ownership moves to the reference and the item gives it up, which keeps exactly one
         // positive entry per region.
         this.regionIds[itemId] = -1;
         itemRegion.itemIds.add(refItemId);
         itemRegion.bounds = refRect.createUnion(tempRect);
      }
      else
      {
         // this is a new pair, so allocate a new region and union the paired bounds
         refRegion = new RegionGroup(refItemId, refRect);
         this.regionList.add(refRegion);
         // The new region id is its slot index, which is always at least 1.
         this.regionIds[refItemId] = this.regionList.size() - 1;
         this.regionIds[itemId] = -1;
         refRegion.itemIds.add(itemId);
         refRegion.bounds = refRect.createUnion(tempRect);
      }
      
      // Never null: every branch leaves refRegion or itemRegion set.
      return refRegion != null ? refRegion : itemRegion;
   }
   
   /*
    * A path is mergeable when it is thin, a thin stroke or a duplicate of the
    * previous path.
    */
   private boolean isMergeablePath(ContentPathItem pathItem, ContentItem prevItem)
   {
      return isThinPath(pathItem) || isThinStroke(pathItem) || isDuplicatePath(pathItem, prevItem);
   }
   
   /*
    * Checks whether the path bounds are at most 2 units wide or high.
    */
   private boolean isThinPath(ContentPathItem pathItem)
   {
      Rectangle2D pathRect = pathItem.getBoundingBox(this.context);
      // For example, a rule 300 units wide and 1.5 high counts as thin.
      return pathRect.getWidth() <= 2 || pathRect.getHeight() <= 2;
   }

   /*
    * Detects stroke-only paths with a line width of at most 2.
    */
   private boolean isThinStroke(ContentPathItem pathItem)
   {
      PathPainting pathPaint = pathItem.getPathPaintingType();
      
      // Only stroke-only paths qualify; a filled path is never a thin stroke, whatever its line
      // width.
      if (!pathPaint.isFill() && pathPaint.isStroke())
      {
         return pathItem.getGState().getLineWidth() <= 2;
      }
      
      return false;
   }
   
   /*
    * This identifies two later content items both being draws to the same
    * area at the same stroke and line width, etc. These are plan or duplicate
    * content items.
    */
   private boolean isDuplicatePath(ContentPathItem pathItem, ContentItem prevItem)
   {
      // Only the immediately preceding sibling is compared.
      if (prevItem == null || prevItem.getType() != ContentType.Path)
         return false;
      
      ContentPathItem prevPathItem = (ContentPathItem) prevItem;
      
      if (pathItem.getPathPaintingType() != prevPathItem.getPathPaintingType())
         return false;
      
      // this block checks for line segments across the same points. 

      Rectangle2D rect = pathItem.getBoundingBox(this.context);
      
      if (!rect.equals(prevPathItem.getBoundingBox(this.context)))
         return false;

      if (!pathItem.getGState().equals(prevPathItem.getGState()))
         return false;

      // Matching bounds and graphics state are not enough; the path geometry must match as well.
      if (!GraphicsUtils.equalPaths(pathItem.getPath(), prevPathItem.getPath()))
         return false;
      
      // all conditions are the same, so this draw is not needed
      
      return true;
   }

   /*
    * A check to see if the current path will paint white on the page.
    */
   private boolean isWhiteFill(ContentPathItem pathItem)
   {
      PathPainting pathPaint = pathItem.getPathPaintingType();
      boolean canSkip = false;
      
      if (pathPaint.isFill())
      {
         double vals[] = pathItem.getGState().getFillColorValues();

         // The fill counts as white when its single gray value, or all three of its colour values, are 1.
         if (vals != null && ((vals.length == 1 && vals[0] == 1)
            || (vals.length == 3 && vals[0] == 1 && vals[1] == 1 && vals[2] == 1)))
            canSkip = true;
         
         // A stroke wider than 2 units keeps the path, even over a white fill.
         if (canSkip && pathPaint.isStroke() && pathItem.getGState().getLineWidth() > 2)
            canSkip = false;
      }
      
      return canSkip;
   }

   /*
    * Computes the intersection of two rectangles and checks that it is not empty.
    */
   private boolean intersects(Rectangle2D rect1, Rectangle2D rect2)
   {
      // Rectangles that only touch do not intersect. For example, x ranges 0..10 and 10..20 give
      // left = right = 10, so the result is false.
      this.intersection = new ASRectangle(Math.max(rect1.getMinX(), rect2.getMinX()), Math.max(rect1.getMinY(), rect2.getMinY()),
                                      Math.min(rect1.getMaxX(), rect2.getMaxX()), Math.min(rect1.getMaxY(), rect2.getMaxY()));
      
      return !(intersection.left() >= intersection.right() || (intersection.bottom() >= intersection.top()));
   }
}
