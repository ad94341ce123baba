/*
 * Builds link-annotation rectangles during an AFML result-tree walk. Consecutive word-reference
 * nodes that carry the same external destination are merged into one bounding box, and each
 * finished box is appended to the caller's list as a RegionAndAnnotInfo. The current destination
 * and the running box are shared between enteringNode and exitingNode. A box is emitted when a
 * word with a different destination arrives, or when a region node is exited; the box is then
 * reset to infinities so the next min/max starts fresh. Page and panel exits advance the index
 * stored in later entries, and only calls with walk constant 2 have any effect.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.afml.AFMLAttribute_String;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLRenderCallback;
import com.adobe.internal.afml.AFMLResultTree_RegionMinimal;
import com.adobe.internal.afml.AFMLResultTree_RegionMulticolumn;
import com.adobe.internal.afml.AFMLResultTree_SubstratePage;
import com.adobe.internal.afml.AFMLResultTree_SubstratePanel;
import com.adobe.internal.afml.AFMLResultTree_TextWordCacheReference;
import com.adobe.internal.afml.AFMLResultTree__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__ClassId;

import java.util.ArrayList;

public class MeasureXFALinkAnnotations implements AFMLRenderCallback
  {

    /**
     * Owned by the caller, who reads it after the walk. Entries are only appended.
     */
    ArrayList resultAnnotationList;
    private int pageOrPanelIndex;
    private String regionName;
    /**
     * Destination of the run currently being collected. "" means no run is open, so nothing is
     * accumulated or emitted.
     */
    private String linkDestination;
    private boolean plusYIsUp;
    /**
     * Together with the next three fields, this is the running bounding box of the open run. It
     * starts at infinities so that the first word sets all four edges.
     */
    private double left;
    private double top;
    private double right;
    private double bottom;

    public MeasureXFALinkAnnotations( ArrayList resultAnnotationList,
        final boolean plusYIsUp)
    {
      this.resultAnnotationList = resultAnnotationList;
      this.plusYIsUp = plusYIsUp;
      this.left = Double.POSITIVE_INFINITY;
      this.top = Double.POSITIVE_INFINITY;
      this.right = Double.NEGATIVE_INFINITY;
      this.bottom = Double.NEGATIVE_INFINITY;
      // With +Y up, top is the largest y and bottom the smallest, so their starting infinities
      // swap sign.
      if (this.plusYIsUp)
      {
        this.top = Double.NEGATIVE_INFINITY;
        this.bottom = Double.POSITIVE_INFINITY;
      }
      this.regionName = "";
      this.linkDestination = "";
      this.pageOrPanelIndex = 0;
    }

      @Override
      public void enteringNode(
          AFMLTreeNode__Abstract node,
          double freeOffsetX, 
          double freeOffsetY,
          double freeAreaWidth, 
          double freeAreaHeight,
          int walkResultTreeEnumConstant
        )throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
      if (walkResultTreeEnumConstant == 2 &&
          (node instanceof AFMLResultTree__Abstract))
      {

        if (!(node instanceof AFMLResultTree_TextWordCacheReference)){
        }
        // Absolute coordinates of the node's allocation area: apply the
        // freeOffset to get to Page.

        double resultLeft = freeOffsetX + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX1();
        // Adds the free-area offset to the allocation area to get page coordinates; the same is
        // done for all four edges.
        double resultTop = freeOffsetY + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1();
        double resultRight = freeOffsetX + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX2();
        double resultBottom = freeOffsetY + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2();

        if (plusYIsUp)
        {
          // Mirrors y against freeAreaHeight. Height 792 with offset Y 100 and Y1 20 gives top
          // 672.
          resultTop = freeAreaHeight - (freeOffsetY + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1());
          resultBottom = freeAreaHeight - (freeOffsetY + ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2());
        }

        // Region nodes only update the name used for later entries. They do not touch the box or
        // the run.
        if ((node instanceof AFMLResultTree_RegionMinimal) ||
            (node instanceof AFMLResultTree_RegionMulticolumn))
        {
          this.regionName = ((AFMLResultTree__Abstract)node).get_Requested_RegionOrMasterName();
        }
        else
        {
          // Only word-reference nodes are considered. Other nodes neither extend a run nor end
          // one.
          if (node.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference)
          {
            String attrStr = "";
            AFMLAttribute__Abstract attr = ((AFMLResultTree__Abstract)node)
                .getAttribute(AFMLAttribute__TypeId.UI_ExternalDestination);
            
            // A missing attribute, a non-string attribute or "-none-" all count as no link ("").
            // Such a word closes any open run.
            if(attr != null && 
               attr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_String){
              attrStr = ((AFMLAttribute_String)attr).getString();
              
              if (attrStr.equalsIgnoreCase("-none-")){
                attrStr = "";
              }
            }
            // The comparison ignores case, so "Page2" and "page2" extend the same box instead of
            // starting a new one.
            if (!this.linkDestination.equalsIgnoreCase(attrStr))
            {
              // Before switching destinations, the finished run is appended with the page index
              // and region name current at this moment.
              if (!this.linkDestination.equalsIgnoreCase(""))
              {
                int position1 = getResultAnnotationList().size();
                RegionAndAnnotInfo linkInfoX = new RegionAndAnnotInfo(this.pageOrPanelIndex,
                    this.regionName, this.linkDestination, 
                    this.left, this.top, this.right, this.bottom, 
                    this.left, this.top, this.right, this.bottom, 
                    this.plusYIsUp, 1.0, 1.0, 0.0, "");
                getResultAnnotationList().add(position1, linkInfoX);
                // Resets the box to empty so the next run does not inherit the previous run's
                // edges.
                this.left = Double.POSITIVE_INFINITY;
                this.top = Double.POSITIVE_INFINITY;
                this.right = Double.NEGATIVE_INFINITY;
                this.bottom = Double.NEGATIVE_INFINITY;
                if (this.plusYIsUp)
                {
                  this.top = Double.NEGATIVE_INFINITY;
                  this.bottom = Double.POSITIVE_INFINITY;
                }
                this.linkDestination = "";
              }
              // May set "", in which case the check below skips accumulation until a linked word
              // appears.
              this.linkDestination = attrStr;
            }

            // Grows the box to cover this word. Words spanning x 10–40 and 50–80 with the same
            // destination give left 10 and right 80. With +Y up, tops of 700 and 690 give a top of
            // 700.
            if (!this.linkDestination.equalsIgnoreCase(""))
            {
              if (resultLeft < this.left)
              {
                this.left = resultLeft;
              }
              if (resultRight > this.right)
              {
                this.right = resultRight;
              }
              if (plusYIsUp)
              {
                if (resultTop > this.top)
                {
                  this.top = resultTop;
                }
                if (resultBottom < this.bottom)
                {
                  this.bottom = resultBottom;
                }
              }
              else
              {
                if (resultTop < this.top)
                {
                  this.top = resultTop;
                }
                if (resultBottom > this.bottom)
                {
                  this.bottom = resultBottom;
                }
              }
            }
          }
        }
      }
    }

    @Override
    public void exitingNode(
      AFMLTreeNode__Abstract node,
      double freeOffsetX, double freeOffsetY,
      double freeAreaWidth, double freeAreaHeight,
      int walkResultTreeEnumConstant
      )
    {

      // Calls with any other walk constant leave all state unchanged.
      if (walkResultTreeEnumConstant == 2)
      {
        if ((node instanceof AFMLResultTree_SubstratePage) ||
            (node instanceof AFMLResultTree_SubstratePanel))
        {

          // A page or panel exit only advances the index; it does not emit an open run.
          this.pageOrPanelIndex += 1;

        }
        else if ((node instanceof AFMLResultTree_RegionMinimal) ||
                 (node instanceof AFMLResultTree_RegionMulticolumn))
        {

          // Emitting at the end of each region keeps a link box from spanning two regions. The box
          // and destination are reset even when nothing was emitted.
          if (!this.linkDestination.equalsIgnoreCase(""))
          {
            int position2 = getResultAnnotationList().size();
            RegionAndAnnotInfo linkInfoX = new RegionAndAnnotInfo(this.pageOrPanelIndex,
                this.regionName, this.linkDestination, 
                this.left, this.top, this.right, this.bottom, 
                this.left, this.top, this.right, this.bottom, 
                this.plusYIsUp, 1.0, 1.0, 0.0, "");
            getResultAnnotationList().add(position2, linkInfoX);
          }
          this.left = Double.POSITIVE_INFINITY;
          this.top = Double.POSITIVE_INFINITY;
          this.right = Double.NEGATIVE_INFINITY;
          this.bottom = Double.NEGATIVE_INFINITY;
          if (this.plusYIsUp)
          {
            this.top = Double.NEGATIVE_INFINITY;
            this.bottom = Double.POSITIVE_INFINITY;
          }
          this.linkDestination = "";
        }
      }
    }
            
    public boolean isPlusYIsUp()
{
      return plusYIsUp;
    }


    public ArrayList getResultAnnotationList()
{
      // Returns the same list object that was passed to the constructor.
      return resultAnnotationList;
    }
  }
