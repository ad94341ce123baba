/*
 * Collects the placed boxes of inline graphics from a result-tree walk, acting only on pass 2 of
 * the callbacks. enteringNode remembers the name of the most recent region entered. For each
 * inline graphic whose content key is a real name, it appends a RegionAndAnnotInfo with page
 * index, region name, box, scale, offsets and orientation to the caller's list. exitingNode
 * advances the page counter whenever a page or panel node is left, so the index attached to a
 * graphic is the number of pages and panels already finished. The list given to the constructor is
 * appended to in place and is what getResultGraphicList returns.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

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

public class MeasureXFAGraphics implements AFMLRenderCallback
{

    /**
     * regionInfoArray is kept by reference and appended to, not cleared. Region name starts empty
     * and page index at 0, so a graphic met before any region or page boundary gets those values.
     */
    public MeasureXFAGraphics(ArrayList regionInfoArray, boolean plusYIsUp)
    {
        resultGraphics = regionInfoArray;
        this.plusYIsUp = plusYIsUp;
        regionName = "";
        pageIndex = 0;
    }

    @Override
    public void enteringNode(AFMLTreeNode__Abstract node, double originX, double originY, double nodeDepth, double pageHeight, int pass)
        throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        double originX_n = originX;
        double originY_n = originY;
        double pageHeight_n = pageHeight;
        // Calls for every other pass value return at once, so a node is recorded at most once per
        // walk even if it is visited on several passes.
        if(pass != 2)
            return;
        if(!(node instanceof AFMLResultTree__Abstract))
            return;
        // The box is the node's justified allocation area shifted by the origin passed in by the
        // walker. It is computed for every result node before the type checks below.
        double left = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX1() + originX_n;
        double top = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1() + originY_n;
        double right = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX2() + originX_n;
        double bottom = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2() + originY_n;
        // With plusYIsUp, Y becomes distance from the page bottom. For pageHeight 792, Y1 100 and
        // originY 50, top becomes 792 - 150 = 642, so when Y1 is below Y2 the top ends up
        // numerically larger than the bottom.
        if(plusYIsUp)
        {
            top = pageHeight_n - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1() + originY_n);
            bottom = pageHeight_n - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2() + originY_n);
        }
        // Region nodes only update regionName, which applies to all later graphics until another
        // region is entered; the region itself is not recorded.
        if((node instanceof AFMLResultTree_RegionMinimal) || (node instanceof AFMLResultTree_RegionMulticolumn))
        {
            regionName = ((AFMLResultTree__Abstract)node).get_Requested_RegionOrMasterName();
        } else
        {
            if(node.getNodeTypeId() != AFMLTreeNode__TypeId.ResultTree_InlineGraphic)
                return;
            AFMLResultTree_InlineGraphic nodeT = (AFMLResultTree_InlineGraphic)node;
            String objectName = "-none-";
            // The graphic's name comes from its content-data key attribute; if that is missing or
            // not a String attribute, objectName stays -none- and the node is skipped.
            AFMLAttribute__Abstract aBool = ((AFMLResultTree__Abstract)node).getAttribute(AFMLAttribute__TypeId.Graphic_InternalGraphicContentDataKey);
            if(aBool != null)
            {
                if(aBool.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_String)
                {
                    objectName = ((AFMLAttribute_String)aBool).getString();
                    // -none-, the empty string and -required-, in any case, all count as no
                    // graphic, so such nodes add nothing to the list.
                    if(objectName.equalsIgnoreCase("-none-") || objectName.equalsIgnoreCase("") || objectName.equalsIgnoreCase("-required-"))
                        objectName = "-none-";
                }
            }
            if(objectName.equalsIgnoreCase("-none-"))
                return;
            // Inserting at index size() is a plain append, so entries keep tree-walk order.
            int annotIndex = getResultGraphicList().size();
            double expansionWidth = nodeT.getDerivedScaleW();
            double expansionHeight = nodeT.getDerivedScaleH();
            double offsetLeft = nodeT.getDerivedXOffset();
            double offsetTop = nodeT.getDerivedYOffset();
            double absOrientation = nodeT.get_Requested_AbsoluteOrientation();
            // The derived offsets move the box without changing its size. In flipped coordinates a
            // positive Y offset lowers the box, so it is subtracted: top 642 with offsetTop 10
            // becomes 632, while an unflipped top of 150 would become 160.
            left += offsetLeft;
            right += offsetLeft;
            if(plusYIsUp)
            {
                top += -offsetTop;
                bottom += -offsetTop;
            } else
            {
                top += offsetTop;
                bottom += offsetTop;
            }
            // The same box fills both coordinate sets; the derived scale factors, requested
            // absolute orientation and objectName travel with it, and the link destination is
            // empty for graphics.
            RegionAndAnnotInfo info = new RegionAndAnnotInfo(pageIndex, regionName, "", left, top, right, bottom, left, top, right, bottom, plusYIsUp, expansionWidth, expansionHeight, absOrientation, objectName);
            getResultGraphicList().add(annotIndex, info);
        }
    }

    @Override
    public void exitingNode(AFMLTreeNode__Abstract node, double d, double d1, double d2, double d3, int pass)
    {
        if(pass != 2)
        {
            return;
        } else
        {
            // Counts page and panel nodes left on pass 2, so a graphic inside the first page gets
            // index 0.
            if((node instanceof AFMLResultTree_SubstratePage) || (node instanceof AFMLResultTree_SubstratePanel))
                pageIndex++;
            return;
        }
    }

    public boolean isPlusYIsUp()
    {
        return plusYIsUp;
    }

    public ArrayList getResultGraphicList()
    {
        return resultGraphics;
    }

    private ArrayList resultGraphics;
    private int pageIndex;
    private String regionName;
    private boolean plusYIsUp;
}
