/*
 * Turns a result-tree walk into link annotation boxes, acting only on pass 2 of the callbacks.
 * Word-reference nodes are read in walk order. Consecutive words with the same external
 * destination, compared ignoring case, are merged into one running bounding box. When a word with
 * a different destination arrives, the pending box is appended to the caller's list before a new
 * run starts. Leaving a region flushes any pending link and resets the box, so no run continues
 * past a region's end, while leaving a page or panel only advances the page index. The running
 * box, destination, region name and page index are shared between enteringNode and exitingNode and
 * persist across calls.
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
import com.adobe.internal.afml.AFMLResultTree_RegionMinimal;
import com.adobe.internal.afml.AFMLResultTree_RegionMulticolumn;
import com.adobe.internal.afml.AFMLResultTree_SubstratePage;
import com.adobe.internal.afml.AFMLResultTree_SubstratePanel;
import com.adobe.internal.afml.AFMLResultTree_TextWordCacheReference;
import com.adobe.internal.afml.AFMLResultTree__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__ClassId;

import java.util.ArrayList;

public class MeasureXFALinkAnnotations
    implements AFMLRenderCallback
{

    public MeasureXFALinkAnnotations(ArrayList regionInfoArray, boolean plusYIsUp)
    {
        resultAnnotations = regionInfoArray;
        this.plusYIsUp = plusYIsUp;
        // The four bounds start as an empty box: left and top at +infinity, right and bottom at
        // -infinity, so the first word's values replace them in the comparisons below. With
        // plusYIsUp the top is the larger coordinate, so top starts at -infinity and bottom at
        // +infinity instead.
        linkLeft = (1.0D / 0.0D);
        linkTop = (1.0D / 0.0D);
        linkRight = (-1.0D / 0.0D);
        linkBottom = (-1.0D / 0.0D);
        if(plusYIsUp)
        {
            linkTop = (-1.0D / 0.0D);
            linkBottom = (1.0D / 0.0D);
        }
        regionName = "";
        linkDestination = "";
        pageIndex = 0;
    }

    @Override
    public void enteringNode(AFMLTreeNode__Abstract node, double originX, double originY, double nodeDepth, double pageHeight, int pass)
        throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        double originX_n = originX;
        double originY_n = originY;
        double pageHeight_n = pageHeight;
        // Only pass 2 is measured; other passes return at once.
        if(pass != 2)
            return;
        if(!(node instanceof AFMLResultTree__Abstract))
            return;
        if(node instanceof AFMLResultTree_TextWordCacheReference);
        // Same page box as for graphics: the justified allocation area shifted by the origin, with
        // Y turned into distance from the page bottom when plusYIsUp is set.
        double left = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX1() + originX_n;
        double top = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1() + originY_n;
        double right = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX2() + originX_n;
        double bottom = ((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2() + originY_n;
        if(plusYIsUp)
        {
            top = pageHeight_n - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1() + originY_n);
            bottom = pageHeight_n - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2() + originY_n);
        }
        if((node instanceof AFMLResultTree_RegionMinimal) || (node instanceof AFMLResultTree_RegionMulticolumn))
        {
            // The region name is read when a region is entered and attached to every link written
            // until the next region.
            regionName = ((AFMLResultTree__Abstract)node).get_Requested_RegionOrMasterName();
        } else
        {
            // Only word-reference nodes take part in links; other nodes that are not regions
            // neither extend nor break a run.
            if(node.getNodeClassId() != AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference)
                return;
            String urlDestStr = "";
            // A missing or non-String destination attribute, or the value -none- in any case,
            // leaves the empty string, meaning the word is not linked.
            AFMLAttribute__Abstract aStr = ((AFMLResultTree__Abstract)node).getAttribute(AFMLAttribute__TypeId.UI_ExternalDestination);
            if(aStr != null)
                if(aStr.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_String)
                {
                    String aStr2 = "-none-";
                    urlDestStr = ((AFMLAttribute_String)aStr).getString();
                    if(urlDestStr.equalsIgnoreCase(aStr2))
                        urlDestStr = "";
                }
            // A change of destination closes the current run. If that run had a destination, its
            // merged box is appended with unit scale, zero orientation and no graphic name, and
            // the box is reset to empty.
            if(!linkDestination.equalsIgnoreCase(urlDestStr))
            {
                if(!linkDestination.equalsIgnoreCase(""))
                {
                    int annotIndex = getResultAnnotationList().size();
                    RegionAndAnnotInfo info = new RegionAndAnnotInfo(pageIndex, regionName, linkDestination, linkLeft, linkTop, linkRight, linkBottom, linkLeft, linkTop, linkRight, linkBottom, plusYIsUp, 1.0D, 1.0D, 0.0D, "");
                    getResultAnnotationList().add(annotIndex, info);
                    linkLeft = (1.0D / 0.0D);
                    linkTop = (1.0D / 0.0D);
                    linkRight = (-1.0D / 0.0D);
                    linkBottom = (-1.0D / 0.0D);
                    if(plusYIsUp)
                    {
                        linkTop = (-1.0D / 0.0D);
                        linkBottom = (1.0D / 0.0D);
                    }
                    linkDestination = "";
                }
                // The new destination becomes current even when it is empty; an empty one leaves
                // no run open until the next linked word.
                linkDestination = urlDestStr;
            }
            // Grows the running box to include this word; words spanning left 10 to 40 and 45 to
            // 80 with the same destination give one box from 10 to 80. In flipped coordinates top
            // keeps the largest value and bottom the smallest; unflipped it is the reverse.
            if(!linkDestination.equalsIgnoreCase(""))
            {
                if(left < linkLeft)
                    linkLeft = left;
                if(right > linkRight)
                    linkRight = right;
                if(plusYIsUp)
                {
                    if(top > linkTop)
                        linkTop = top;
                    if(bottom < linkBottom)
                        linkBottom = bottom;
                } else
                {
                    if(top < linkTop)
                        linkTop = top;
                    if(bottom > linkBottom)
                        linkBottom = bottom;
                }
            }
        }
    }

    @Override
    public void exitingNode(AFMLTreeNode__Abstract node, double d, double d1, double d2, double d3, int pass)
    {
        if(pass != 2)
            return;
        // Leaving a page or panel only bumps the page index. A pending link is not flushed here,
        // so it takes the page index current when it is finally written.
        if((node instanceof AFMLResultTree_SubstratePage) || (node instanceof AFMLResultTree_SubstratePanel))
        {
            pageIndex++;
            return;
        }
        // Leaving a region writes out any pending link, then resets the box and destination even
        // when nothing was pending, so the next region starts with no open run.
        if((node instanceof AFMLResultTree_RegionMinimal) || (node instanceof AFMLResultTree_RegionMulticolumn))
        {
            if(!linkDestination.equalsIgnoreCase(""))
            {
                int annotIndex = getResultAnnotationList().size();
                RegionAndAnnotInfo info = new RegionAndAnnotInfo(pageIndex, regionName, linkDestination, linkLeft, linkTop, linkRight, linkBottom, linkLeft, linkTop, linkRight, linkBottom, plusYIsUp, 1.0D, 1.0D, 0.0D, "");
                getResultAnnotationList().add(annotIndex, info);
            }
            linkLeft = (1.0D / 0.0D);
            linkTop = (1.0D / 0.0D);
            linkRight = (-1.0D / 0.0D);
            linkBottom = (-1.0D / 0.0D);
            if(plusYIsUp)
            {
                linkTop = (-1.0D / 0.0D);
                linkBottom = (1.0D / 0.0D);
            }
            linkDestination = "";
        }
    }

    public boolean isPlusYIsUp()
    {
        return plusYIsUp;
    }

    public ArrayList getResultAnnotationList()
    {
        return resultAnnotations;
    }

    /**
     * The caller's list, appended to in place; it has package visibility, unlike the other fields.
     */
    ArrayList resultAnnotations;
    private int pageIndex;
    private String regionName;
    private String linkDestination;
    private boolean plusYIsUp;
    private double linkLeft;
    private double linkTop;
    private double linkRight;
    private double linkBottom;
}
