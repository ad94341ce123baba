/*
 * Records where each inline graphic lands on the page, as a callback for an AFML result-tree walk.
 * enteringNode turns a node's allocation area into absolute coordinates, optionally flipped so
 * that +Y points up, and remembers the name of the most recent region node. For an inline graphic
 * with a real content key it appends a RegionAndAnnotInfo holding the box, scale, orientation and
 * key to the caller's list. exitingNode counts closed page and panel substrates, and that count
 * becomes the index stored in later entries. Both callbacks act only when the walk constant is 2,
 * and the region name and index carry over from one call to the next.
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
import com.adobe.internal.afml.AFMLResultTree_InlineGraphic;
import com.adobe.internal.afml.AFMLResultTree_RegionMinimal;
import com.adobe.internal.afml.AFMLResultTree_RegionMulticolumn;
import com.adobe.internal.afml.AFMLResultTree_SubstratePage;
import com.adobe.internal.afml.AFMLResultTree_SubstratePanel;
import com.adobe.internal.afml.AFMLResultTree__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__TypeId;

import java.util.ArrayList;

public class MeasureXFAGraphics implements AFMLRenderCallback{

    /**
     * Owned by the caller, who reads it after the walk. Entries are only appended, never removed.
     */
    private ArrayList resultGraphicList;
    /**
     * Zero-based count of page or panel nodes already exited, so graphics on the first page get 0.
     */
    private int pageOrPanelIndex;
    /**
     * Holds the name of the most recent region node entered and stays set after that region ends.
     * It is "" until the first region is seen.
     */
    private String regionName;

    private boolean plusYIsUp;

    public MeasureXFAGraphics( ArrayList resultGraphicList,
            final boolean plusYIsUp) {
        this.resultGraphicList = resultGraphicList;
        this.plusYIsUp = plusYIsUp;
        this.regionName = "";
        this.pageOrPanelIndex = 0;
    }

 /**
   * Callback when entering the specified (result) tree node.
   *
   * @param freeOffsetX current free area offset, x part;
   *                this is the *absolute* offset to the start of the free
   *                area.
   * @param freeOffsetY current free area offset, y part
   * @throws UnsupportedFontException, InvalidFontException, FontLoadingException
   */
  @Override
public void enteringNode( AFMLTreeNode__Abstract node,
        double freeOffsetX, double freeOffsetY,
        double freeAreaWidth, double freeAreaHeight,
        int walkResultTreeEnumConstant )
        throws UnsupportedFontException, InvalidFontException, FontLoadingException {

    // Calls with any other walk constant, and nodes that are not AFMLResultTree__Abstract, are
    // ignored.
    if ( walkResultTreeEnumConstant == 2 &&
        ( node instanceof AFMLResultTree__Abstract ) ) {

        // Absolute coordinates of the node's allocation area
        double left = freeOffsetX +
            ((AFMLResultTree__Abstract)node).
                get_JustifiedResult_AllocationArea().getX1();
        double top = freeOffsetY +
            ((AFMLResultTree__Abstract)node).
                get_JustifiedResult_AllocationArea().getY1();
        double right = freeOffsetX +
            ((AFMLResultTree__Abstract)node).
                get_JustifiedResult_AllocationArea().getX2();
        double bottom = freeOffsetY +
            ((AFMLResultTree__Abstract)node).
                get_JustifiedResult_AllocationArea().getY2();

        // With +Y up, y values are mirrored against freeAreaHeight. With height 792, offset Y 100,
        // Y1 20 and Y2 50, top becomes 672 and bottom 642, so top ends up numerically larger than
        // bottom.
        if ( this.plusYIsUp ) {
            top = freeAreaHeight -
                (freeOffsetY +
                 ((AFMLResultTree__Abstract)node).
                    get_JustifiedResult_AllocationArea().getY1());
            bottom = freeAreaHeight -
                (freeOffsetY +
                 ((AFMLResultTree__Abstract)node).
                    get_JustifiedResult_AllocationArea().getY2());
        }

        // Region nodes only update the current name. They are never recorded as entries
        // themselves.
        if ( ( node instanceof AFMLResultTree_RegionMinimal ) ||
             ( node instanceof AFMLResultTree_RegionMulticolumn ) ) {
            this.regionName =
                ((AFMLResultTree__Abstract)node)
                    .get_Requested_RegionOrMasterName();
        }
        else {
        	if ( node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_InlineGraphic ) {
        		AFMLResultTree_InlineGraphic rtGraphic = (AFMLResultTree_InlineGraphic)node;
        		// Starts as "-none-", so a missing attribute or a non-string attribute causes the
        		// graphic to be skipped.
        		String srcName = "-none-";
        		AFMLAttribute__Abstract attr = ((AFMLResultTree__Abstract)node).getAttribute( AFMLAttribute__TypeId.Graphic_InternalGraphicContentDataKey);
        		if( attr != null &&
                   attr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_String ) {
        			srcName = ((AFMLAttribute_String)attr).getString();
        			
        			// The comparison ignores case. "-none-", an empty key and "-required-" all
        			// count as no content, and such graphics produce no entry.
        			if ( srcName.equalsIgnoreCase("-none-") ||
                            srcName.equalsIgnoreCase("") ||
                            srcName.equalsIgnoreCase("-required-") ){
                    srcName = "-none-";
                }
            }
            if ( !srcName.equalsIgnoreCase("-none-") ) {
                // Inserting at the current size is an append, which keeps entries in walk order.
                int graphicResultPosition = getResultGraphicList().size();

                double graphicDerivedScaleW = rtGraphic.getDerivedScaleW();
                double graphicDerivedScaleH = rtGraphic.getDerivedScaleH();
                double graphicDerivedXOffset = rtGraphic.getDerivedXOffset();
                double graphicDerivedYOffset = rtGraphic.getDerivedYOffset();
                double graphicAbsoluteOrientation =
                    rtGraphic.get_Requested_AbsoluteOrientation();
                
                // The derived offsets shift the whole box. The derived scales do not change the
                // box here; they are only passed through to the entry.
                double graphicLeft = left + graphicDerivedXOffset;
                double graphicRight = right + graphicDerivedXOffset;
                double graphicTop;
                double graphicBottom;
                // The y offset is negated when +Y is up, because the axis was mirrored above. A
                // top of 672 with a Y offset of 5 becomes 667, whereas an unflipped top of 120
                // becomes 125.
                if ( this.plusYIsUp ) {
                    graphicTop = top + (-graphicDerivedYOffset);
                    graphicBottom = bottom + (-graphicDerivedYOffset);
                }
                else {
                    graphicTop = top + graphicDerivedYOffset;
                    graphicBottom = bottom + graphicDerivedYOffset;
                }
                
                // Both coordinate sets receive the same box. The link destination is empty, the
                // rotation is the requested absolute orientation, and the last argument is the
                // content key.
                RegionAndAnnotInfo regionInfo =
                    new RegionAndAnnotInfo( this.pageOrPanelIndex,
                    this.regionName, "", 
                     graphicLeft, graphicTop, graphicRight, graphicBottom, 
                     graphicLeft, graphicTop, graphicRight, graphicBottom, 
                     this.plusYIsUp,
                     graphicDerivedScaleW, graphicDerivedScaleH, 
                     graphicAbsoluteOrientation, srcName );

                getResultGraphicList().add( graphicResultPosition, regionInfo );
                                                                         
              }
        }
      }
        }
  }
/**
   * Callback when exiting the specified (result) tree node.
   *
   * @param freeOffsetX current free area offset, x part;
   *                this is the *absolute* offset to the start of the free
   *                area.
   * @param freeOffsetY current free area offset, y part
   */
  @Override
  public void exitingNode( AFMLTreeNode__Abstract node,
        double freeOffsetX, double freeOffsetY,
        double freeAreaWidth, double freeAreaHeight,
        int walkResultTreeEnumConstant ) {
    // Incremented on exit, so nodes inside a page still see the previous count.
    if ( walkResultTreeEnumConstant == 2 &&
         ( ( node instanceof AFMLResultTree_SubstratePage ) ||
           ( node instanceof AFMLResultTree_SubstratePanel ) ) ) {

      this.pageOrPanelIndex++;

     }
        }
/**
   * Returns the "+Y is up" variable.
   *
   * @return the "+Y is up" variable
   */
  public boolean isPlusYIsUp() {
    return plusYIsUp;
 }
/**
   * Returns the reference to global resultGraphicList.
   *
   * @return a reference to the global resultGraphicList
   */
  public ArrayList getResultGraphicList() {
    // Returns the same list object that was passed to the constructor.
    return resultGraphicList;
  }

}
