/*
 * Measures, during render phase 2, the box around each region's words, inline leaders, graphics
 * and images, and appends one RegionAndAnnotInfo per region to the caller's list. enteringNode
 * picks up the scale-to-fit factor at the result-tree root, block indents, and each region's name
 * and scaled padding, then widens the running left, top, right and bottom edges with every leaf
 * area it meets. exitingNode writes a record when a region closes and resets the edges, and counts
 * each page or panel that closes. The fields therefore carry state from root to block to region to
 * leaf, so the traversal must enter parents before their children.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.afml.AFMLAttribute_Length;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLRenderCallback;
import com.adobe.internal.afml.AFMLResultTree_Block;
import com.adobe.internal.afml.AFMLResultTree_BlockSingleLine;
import com.adobe.internal.afml.AFMLResultTree_RegionMinimal;
import com.adobe.internal.afml.AFMLResultTree_RegionMulticolumn;
import com.adobe.internal.afml.AFMLResultTree_SubstratePage;
import com.adobe.internal.afml.AFMLResultTree_SubstratePanel;
import com.adobe.internal.afml.AFMLResultTree_TextWordCacheReference;
import com.adobe.internal.afml.AFMLResultTree__Abstract;
import com.adobe.internal.afml.AFMLTreeNode_Element_ResultTreeRoot;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__ClassId;
import com.adobe.internal.afml.AFMLTreeNode__TypeId;

import java.util.ArrayList;

public class MeasureXFARegions implements AFMLRenderCallback {
	
	/**
	 * Records are appended here in the order regions close. The constructor keeps the caller's
	 * reference, so the caller sees every entry added.
	 */
	ArrayList resultRegionDimensions;
	
	/**
	 * Counts pages and panels closed so far in phase 2, starting at 0. Each record is stamped with
	 * the value current when its region closes.
	 */
	private int pageOrPanelIndex;
	/**
	 * Name of the region entered last. It stays "" until a region is entered.
	 */
	private String regionName;
	private String linkDestination;
	/**
	 * When true, y grows upward: top is the largest y and bottom the smallest. Area tops and
	 * bottoms are then measured down from the page height.
	 */
	private boolean plusYIsUp;
	/**
	 * Running extents use empty sentinels, +infinity for left and -infinity for right, so the
	 * first area compared always replaces them.
	 */
	private double left;
	private double top;
	private double right;
	private double bottom;
	/**
	 * Scaled padding of the current region, captured on entering it and applied when it closes.
	 */
	private double paddingLeft;
	private double paddingTop;
	private double paddingRight;
	private double paddingBottom;
	/**
	 * Starts at 1.0 and is replaced at the result-tree root. It multiplies padding and indents.
	 */
	private double scaleToFitFactor;
	/**
	 * Set by the last block entered and kept until another block replaces it. indentStart is
	 * subtracted from, and indentEnd added to, the left and right edges of every node that
	 * follows.
	 */
	private double indentStart;
	private double indentEnd;
	
	
	public MeasureXFARegions (ArrayList resultRegionDimensions, boolean plusYIsUp)
	{	this.resultRegionDimensions = resultRegionDimensions;
		this.plusYIsUp = plusYIsUp;
		left = Double.POSITIVE_INFINITY;  // left is the most positive
		top = Double.POSITIVE_INFINITY;  // top is the most positive if plusYIsUp ==false
		right = Double.NEGATIVE_INFINITY;
		bottom = Double.NEGATIVE_INFINITY;
		// With y up, the top edge grows by taking maxima and the bottom edge by taking minima, so
		// their sentinels swap.
		if (this.plusYIsUp == true)
		{	top = Double.NEGATIVE_INFINITY;
			bottom = Double.POSITIVE_INFINITY;
		}
		paddingLeft = 0.0;
		paddingTop = 0.0;
		paddingRight = 0.0;
		paddingBottom = 0.0;
		regionName = "";
		linkDestination = "";
		pageOrPanelIndex = 0;
		scaleToFitFactor = 1.0;
		indentStart = 0.0;
		indentEnd = 0.0;
	}
	

	public void enteringNode(	AFMLTreeNode__Abstract node,
						double offsetX,
						double offsetY,
						double baseLineOffsetInches,
						double heightOfOutputPageInches,
						int phaseIndex)
		throws UnsupportedFontException,
			InvalidFontException,
			FontLoadingException
	{
		
		double x = offsetX;
		double y = offsetY;
		double areaLeft;
		double areaRight;
		double areaTop;
		double areaBottom;
		double height = heightOfOutputPageInches;
		double paddingAfter = 0.0;
		double paddingBefore = 0.0;
		double paddingEnd = 0.0;
		double paddingStart = 0.0;
		double scaledPaddingAfter = 0.0;
		double scaledPaddingBefore = 0.0;
		double scaledPaddingEnd = 0.0;
		double scaledPaddingStart = 0.0;

		AFMLAttribute__Abstract abstractAttribute;
		
		// Only phase 2 is measured. Calls in any other phase change nothing.
		if (phaseIndex != 2)
			return;

		// The factor must be read here before any descendant uses it to scale padding and indents.
		if (node instanceof AFMLTreeNode_Element_ResultTreeRoot)
		{	scaleToFitFactor = ((AFMLTreeNode_Element_ResultTreeRoot)node).getCurrentScaleToFitFactor();
		}
		else if (node instanceof AFMLResultTree__Abstract)
		{
			if (node instanceof AFMLResultTree_TextWordCacheReference)
			{	
			
			}
						
			// Each padding stays 0.0 unless its attribute is a Length.
			abstractAttribute = 
			((AFMLResultTree__Abstract)node).getAttribute (AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
			if (abstractAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
			{	paddingAfter =  ((AFMLAttribute_Length)abstractAttribute).getLength ();
			}
			abstractAttribute =
			((AFMLResultTree__Abstract)node).getAttribute (AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
			if (abstractAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
			{	paddingBefore =  ((AFMLAttribute_Length)abstractAttribute).getLength ();
			}
			abstractAttribute =
			((AFMLResultTree__Abstract)node).getAttribute (AFMLAttribute__TypeId.Area_PaddingEndOptimum);
			if (abstractAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
			{	paddingEnd =  ((AFMLAttribute_Length)abstractAttribute).getLength ();
			}
			abstractAttribute =
			((AFMLResultTree__Abstract)node).getAttribute (AFMLAttribute__TypeId.Area_PaddingStartOptimum);
			if (abstractAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
			{	paddingStart =  ((AFMLAttribute_Length)abstractAttribute).getLength ();
			}
			
			// Example: a padding of 0.2 with factor 0.5 gives 0.1.
			scaledPaddingBefore = paddingBefore * scaleToFitFactor;
			scaledPaddingAfter = paddingAfter * scaleToFitFactor;
			scaledPaddingStart = paddingStart * scaleToFitFactor;
			scaledPaddingEnd = paddingEnd * scaleToFitFactor;


			// The start indent is the requested start indent, replaced by a negative first-line
			// indent (a hanging start), plus the left margin, then scaled. Example: start 0.5 and
			// first line -0.25 give -0.25; adding margin 0.1 gives -0.15; times factor 0.8 gives
			// -0.12.
			if (node instanceof AFMLResultTree_Block ||
					node instanceof AFMLResultTree_BlockSingleLine )
			{	indentStart = ((AFMLResultTree__Abstract) node).get_Requested_IndentStart();
				if (((AFMLResultTree__Abstract) node).get_Requested_IndentFirstOrOnlyLine() < 0.0) {
					indentStart = ((AFMLResultTree__Abstract) node).get_Requested_IndentFirstOrOnlyLine();
				}
				indentStart += ((AFMLResultTree__Abstract) node).get_Requested_MarginThickness().getX1();
				indentStart = indentStart * scaleToFitFactor;
				indentEnd = ((AFMLResultTree__Abstract) node).get_Requested_IndentEnd();
				indentEnd += ((AFMLResultTree__Abstract) node).get_Requested_MarginThickness().getX2();
				indentEnd = indentEnd * scaleToFitFactor;
			}

			// Example: area X1 1.0, offset x 2.0 and indentStart 0.12 give a left edge of 2.88.
			areaLeft = 
			((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX1()
				+ x
				- indentStart;

			// The top edge includes the space preceding the node, and the bottom edge includes
			// both the preceding and the following space.
			areaTop = 
			((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1()
				+ y		//offset
				+ ((AFMLResultTree__Abstract)node).get_DerivedUnjustified_SpacePrecedingOptimum ();

			areaRight = 
				((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getX2()
					+ x
					+ indentEnd;

			areaBottom = 
			((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2()
				+ y
				+ ((AFMLResultTree__Abstract)node).get_DerivedUnjustified_SpacePrecedingOptimum ()
				+ ((AFMLResultTree__Abstract)node).get_DerivedUnjustified_SpaceFollowingOptimum ();


			// With y up, both edges are flipped against the page height and leave out the
			// preceding and following space. Example: height 11, Y1 1 and y 2 give top 8.
			if (plusYIsUp==true)
			{	areaTop = (height - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY1()
										+ y));
				areaBottom = (height - (((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getY2()
										+ y));
			}


			// Entering a page or panel clears the extents so that no area carries over from the
			// previous one.
			if (node instanceof AFMLResultTree_SubstratePage ||
					node instanceof AFMLResultTree_SubstratePanel)
			{	left = Double.POSITIVE_INFINITY;
				top = Double.POSITIVE_INFINITY;  
				right = Double.NEGATIVE_INFINITY;
				bottom = Double.NEGATIVE_INFINITY;
				if (plusYIsUp == true)
				{	top = Double.NEGATIVE_INFINITY;
					bottom = Double.POSITIVE_INFINITY;
				}
			}
			else if (node instanceof AFMLResultTree_RegionMinimal ||
				node instanceof AFMLResultTree_RegionMulticolumn)
			{	regionName = ((AFMLResultTree__Abstract)node).get_Requested_RegionOrMasterName();
				paddingLeft = scaledPaddingStart;
				paddingTop = scaledPaddingBefore;
				paddingRight = scaledPaddingEnd;
				paddingBottom = scaledPaddingAfter;
			}
			else if (node.getNodeClassId() ==
				AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference ||
				node.getNodeTypeId() ==
				AFMLTreeNode__TypeId.ResultTree_InlineLeader)
			{	if (areaLeft < left)
					left = areaLeft;
				if (areaRight > right)
					right = areaRight;
				if (plusYIsUp == true)
				{	if (areaTop > top)
						top = areaTop;
					if (areaBottom < bottom)
						bottom = areaBottom;
				}
				else
				{	if (areaTop < top)
						top = areaTop;
					if (areaBottom > bottom)
						bottom = areaBottom;
				}	
			}
			else if (node.getNodeClassId() ==
				AFMLTreeNode__ClassId.NodeClassId_ResultTreeGraphicOrImageNode)
			{	if (areaLeft < left)
					left = areaLeft;
				if (areaRight > right)
					right = areaRight;
				if (plusYIsUp == true)
				{	if (areaTop > top)
						top = areaTop;
					if (areaBottom < bottom)
						bottom = areaBottom;
				}
				else
				{	if (areaTop < top)
						top = areaTop;
					if (areaBottom > bottom)
						bottom = areaBottom;
				}	
			}
		}

		
	} // end enteringNode ()


	/**
	 * Runs in phase 2 only. Closing a page or panel advances the index used by later records.
	 * Closing a region emits its record and resets the extents.
	 */
	public void exitingNode(	AFMLTreeNode__Abstract node,
						double offsetX,
						double offsetY,
						double baseLineOffsetInches,
						double heightOfOutputPageInches,
						int phaseIndex)
	{
		if (phaseIndex != 2) {
			return;
		}

		if (node instanceof AFMLResultTree_SubstratePage ||
				node instanceof AFMLResultTree_SubstratePanel)
		{	pageOrPanelIndex += 1;
		}
		else if (node instanceof AFMLResultTree_RegionMinimal ||
			node instanceof AFMLResultTree_RegionMulticolumn)
		{	// pick up boundary data for region
			// Inserting at size() appends at the end. A region with no measured leaves is recorded
			// with infinite edges, which padding leaves infinite.
			int desiredIndex = getResultRegionDimensions().size();
			// Padding pushes every edge outward, with the top and bottom directions following
			// plusYIsUp. Example: left 1, padding 0.1 gives 0.9. Scale,
			// rotation and graphic key are fixed at 1.0, 1.0, 0.0 and "".
			RegionAndAnnotInfo regionAndAnnotInfo = new RegionAndAnnotInfo(pageOrPanelIndex, regionName,
			linkDestination, left, top, right, bottom,
			left - paddingLeft, plusYIsUp ? top + paddingTop : top - paddingTop, right + paddingRight,
			plusYIsUp ? bottom - paddingBottom : bottom + paddingBottom,
			plusYIsUp, 1.0, 1.0, 0.0, "");
			getResultRegionDimensions().add(desiredIndex, regionAndAnnotInfo);
		// The reset keeps the next region's box from including this region's areas.
		left = Double.POSITIVE_INFINITY;  // left is the most positive
		top = Double.POSITIVE_INFINITY;  // top is the most positive if plusYIsUp ==false
		right = Double.NEGATIVE_INFINITY;
		bottom = Double.NEGATIVE_INFINITY;
		if (plusYIsUp == true)
		{	top = Double.NEGATIVE_INFINITY;
			bottom = Double.POSITIVE_INFINITY;
		}

		}
	} // end exitingNode ()


	/**
	 * @return the plusYIsUp
	 */
	public boolean isPlusYIsUp() {
		return plusYIsUp;
	}


	/**
	 * @return the resultRegionDimensions
	 */
	public ArrayList getResultRegionDimensions() {
		return resultRegionDimensions;
	}

}
