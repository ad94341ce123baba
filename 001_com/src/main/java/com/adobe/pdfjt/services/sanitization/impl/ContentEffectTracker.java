package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.graphicsDOM.ContentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * During the initial pass, a set of current effective ancestors are tracked for
 * application to the text or image mask content item.
 */
class ContentEffectTracker
{
   List<Integer> pendingIds;

   int currentId;
   int pathId;
   int pathIndex;

   ContentEffectTracker()
   {
      // -1 means no path is being tracked.
      this.pathId = -1;
      this.pathIndex = -1;
      pendingIds = new ArrayList<Integer>();
   }

   /**
    * When id repeats the tracked path, entries recorded after the path's own entry are dropped and
    * nothing is added. For example, [a, p, b, c] with pathIndex 1 becomes [a, p]. A Complete
    * effect clears all tracking before its own entry is added.
    */
   void recordContent(int id, int effect, HiddenContentManager.ContentEffect eff, ContentType imgMaskType)
   {
      this.currentId = id;

      if (this.currentId == this.pathId)
      {
         // the same path is seen again, so drop the effects
         // recorded after it.

         int count = -1;
         for (Iterator<Integer> it = pendingIds.iterator(); it.hasNext(); )
         {
            count++;
            Integer value = it.next();
            if (count > this.pathIndex)
               it.remove();
         }
      }
      else
      {
         if (eff == HiddenContentManager.ContentEffect.Complete)
         {
            this.pendingIds.clear();
            this.pathId = -1;
            this.pathIndex = -1;
         }

         this.pendingIds.add(effect);

         if (imgMaskType == ContentType.Path)
         {
            this.pathId = this.currentId;
            this.pathIndex = this.pendingIds.size()-1;
         }
      }
   }
}
