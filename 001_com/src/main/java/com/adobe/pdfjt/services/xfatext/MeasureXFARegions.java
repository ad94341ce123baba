package com.adobe.pdfjt.services.xfatext;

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

/**
 * The MeasureXFARegions class is an AFMLRenderCallback which determines
 * the area occupied by the content of each page and panel created to render
 * XFA text.
 */
public class MeasureXFARegions implements AFMLRenderCallback
{ 
	/**
	 * Sets up the class to compute result region dimensions for each
	 * page or panel rendered.
	 *
	 * @param ard The list in which result region information is stored.
	 * @param plusYIsUp If the upper left corner of the page is the origin,
	 *                  false, otherwise, true.
	 */
	public MeasureXFARegions(ArrayList ard, boolean plusYIsUp)
	{
		resultRegionDimensions = ard;
		this.plusYIsUp = plusYIsUp;
		// Bounds start inverted, minimum at +infinity and maximum at -infinity, so the first
		// measured node always replaces them. A region with no measured nodes keeps infinite
		// bounds.
		leftmost = Double.POSITIVE_INFINITY;
		highest = Double.POSITIVE_INFINITY;
		rightmost = Double.NEGATIVE_INFINITY;
		lowest = Double.NEGATIVE_INFINITY;
		// With y pointing up, "highest" is the largest y and "lowest" the smallest, so their
		// starting infinities swap.
		if (this.plusYIsUp)
		{
			highest = Double.NEGATIVE_INFINITY;
			lowest = Double.POSITIVE_INFINITY;
		}
		paddingLeft = 0.0;
		paddingTop = 0.0;
		paddingRight = 0.0;
		paddingBottom = 0.0;
		name = "";
		annotDestination = "";
		pageOrPanelIndex = 0;
		scaleToFitFactor = 1.0;
		marginLeft = 0.0;
		marginRight = 0.0;
	}

    /**
     * The enteringNode() method is called during processing of a node
	 * in the result tree.
	 *
	 * @param afmltna A tree node in the result tree.
     * @param boxLeft The left edge of a box being laid out in the leading
	 * 	  edge layout dimension, as currently known.
     * @param boxTop The top edge of a box being laid out in the trailing
	 * 	  edge layout dimension, as currently known.
	 * @param pageWidth The width of a page in points.
	 * @param pageHeight The height of a page in points.
	 * @param renderingPurpose The rendering purpose; only 2 is handled.
	 */
	public void enteringNode(AFMLTreeNode__Abstract afmltna,
							 double boxLeft,
							 double boxTop, 
							 double pageWidth, 
							 double pageHeight,
							 int renderingPurpose) throws UnsupportedFontException, InvalidFontException, FontLoadingException
	{
		// Only rendering purpose 2 is measured. Every other pass leaves all state unchanged.
		if (renderingPurpose != 2)
		{
			return;
		}
		if (afmltna instanceof AFMLTreeNode_Element_ResultTreeRoot)
		{
			AFMLTreeNode_Element_ResultTreeRoot afmlrtr_root = (AFMLTreeNode_Element_ResultTreeRoot) afmltna;
			// The root's scale-to-fit factor is applied to every padding and margin measured after
			// it. Nodes seen before the root use 1.0.
			scaleToFitFactor = afmlrtr_root.getCurrentScaleToFitFactor();
		}
		else if (afmltna instanceof AFMLResultTree__Abstract)
		{
			AFMLResultTree__Abstract afmlrt_a = (AFMLResultTree__Abstract) afmltna;
			if (afmltna instanceof AFMLResultTree_TextWordCacheReference)
			{
			}
			double leftPadding = 0.0;
			double rightPadding = 0.0;
			double topPadding = 0.0;
			double bottomPadding = 0.0;
			{
				// Each padding stays 0 unless its attribute is a length.
				AFMLAttribute__Abstract afmla_a = afmlrt_a.getAttribute(AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
				if (afmla_a.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
				{
					bottomPadding = ((AFMLAttribute_Length) afmla_a).getLength();
				}
				afmla_a = afmlrt_a.getAttribute(AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
				if (afmla_a.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
				{
					topPadding = ((AFMLAttribute_Length) afmla_a).getLength();
				}
				afmla_a = afmlrt_a.getAttribute(AFMLAttribute__TypeId.Area_PaddingEndOptimum);
				if (afmla_a.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
				{
					rightPadding = ((AFMLAttribute_Length) afmla_a).getLength();
				}
				afmla_a = afmlrt_a.getAttribute(AFMLAttribute__TypeId.Area_PaddingStartOptimum);
				if (afmla_a.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
				{
					leftPadding = ((AFMLAttribute_Length) afmla_a).getLength();
				}

				// Example: padding 4 with a factor of 0.5 gives 2.
				leftPadding = leftPadding * scaleToFitFactor;
				topPadding = topPadding * scaleToFitFactor;
				rightPadding = rightPadding * scaleToFitFactor;
				bottomPadding = bottomPadding * scaleToFitFactor;
			}
			if ((afmltna instanceof AFMLResultTree_Block) ||
				(afmltna instanceof AFMLResultTree_BlockSingleLine))
			{
				// The block margins stay in fields until the next block replaces them, so word
				// nodes are widened by the most recent block's margins.
				marginLeft = ((AFMLResultTree__Abstract) afmltna).get_Requested_IndentStart();
				// A negative first-line indent replaces the start indent instead of adding to it.
				// Example: start 12, first-line -6, left margin thickness 3, factor 1 gives
				// marginLeft = -3.
				if (((AFMLResultTree__Abstract) afmltna).get_Requested_IndentFirstOrOnlyLine() < 0)
				{
					marginLeft = ((AFMLResultTree__Abstract) afmltna).get_Requested_IndentFirstOrOnlyLine();
				}
				marginLeft = marginLeft + ((AFMLResultTree__Abstract) afmltna).get_Requested_MarginThickness().getX1();
				marginLeft = marginLeft * scaleToFitFactor;
				marginRight = ((AFMLResultTree__Abstract) afmltna).get_Requested_IndentEnd();
				marginRight = marginRight + ((AFMLResultTree__Abstract) afmltna).get_Requested_MarginThickness().getX2();
				marginRight = marginRight * scaleToFitFactor;
			}
			// In y-down, top and bottom include the preceding space, and bottom also includes the
			// following space. Example: y1 = 10, y2 = 22, boxTop = 100, preceding 2, following 3
			// gives top 112 and bottom 127.
			double thisLeft = ((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getX1() + boxLeft - marginLeft;
			double thisTop = ((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getY1() + boxTop + ((AFMLResultTree__Abstract) afmltna).get_DerivedUnjustified_SpacePrecedingOptimum();
			double thisRight = ((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getX2() + boxLeft + marginRight;
			double thisBottom = ((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getY2() + boxTop + ((AFMLResultTree__Abstract) afmltna).get_DerivedUnjustified_SpacePrecedingOptimum() + ((AFMLResultTree__Abstract) afmltna).get_DerivedUnjustified_SpaceFollowingOptimum();
			if (plusYIsUp)	// y values are flipped against the page height
			{
				// In y-up, space before and after is not included. Example: pageHeight 792, y1 =
				// 10, boxTop = 100 gives top 682.
				thisTop = pageHeight - (((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getY1() + boxTop);
				thisBottom = pageHeight - (((AFMLResultTree__Abstract) afmltna).get_JustifiedResult_AllocationArea().getY2() + boxTop);
			}
			if ((afmltna instanceof AFMLResultTree_SubstratePage) ||
				(afmltna instanceof AFMLResultTree_SubstratePanel))
			{
				// A new page or panel discards any bounds gathered since the last region was
				// exited.
				leftmost = Double.POSITIVE_INFINITY;
				highest = Double.POSITIVE_INFINITY;
				rightmost = Double.NEGATIVE_INFINITY;
				lowest = Double.NEGATIVE_INFINITY;
				if (plusYIsUp)
				{
					highest = Double.NEGATIVE_INFINITY;
					lowest = Double.POSITIVE_INFINITY;
				}
			}
			else if ((afmltna instanceof AFMLResultTree_RegionMinimal) ||
					(afmltna instanceof AFMLResultTree_RegionMulticolumn))
			{
				name = ((AFMLResultTree__Abstract) afmltna).get_Requested_RegionOrMasterName();
				// Region padding is saved here and only used when the region is exited.
				paddingLeft = leftPadding;
				paddingTop = topPadding;
				paddingRight = rightPadding;
				paddingBottom = bottomPadding;
			}
			else if	((afmltna.getNodeClassId() == 	AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference) ||
					 (afmltna.getNodeTypeId() == 	AFMLTreeNode__TypeId.ResultTree_InlineLeader))
			{
				// Only word references, inline leaders and graphic or image nodes extend the
				// bounds. Other result nodes only supply margins or nothing.
				if (thisLeft < leftmost)
				{
					leftmost = thisLeft;
				} 
				if(thisRight > rightmost)
				{
					rightmost = thisRight;
				}
				if (plusYIsUp)
				{
					// In y-up a larger y is higher and a smaller y is lower.
					if (thisTop > highest)
					{
						highest = thisTop;
					} 
					if(thisBottom < lowest)
					{
						lowest = thisBottom;
					}
				}
				else
				{
					if (thisTop < highest)
					{
						highest = thisTop;
					} 
					if(thisBottom > lowest)
					{
						lowest = thisBottom;
					}
				}
			}
			else if (afmltna.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeGraphicOrImageNode)
			{
				// Graphic and image nodes extend the bounds exactly as words do.
				if (thisLeft < leftmost)
				{
					leftmost = thisLeft;
				} 
				if(thisRight > rightmost)
				{
					rightmost = thisRight;
				}
				if (plusYIsUp)
				{
					if (thisTop > highest)
					{
						highest = thisTop;
					} 
					if(thisBottom < lowest)
					{
						lowest = thisBottom;
					}
				}
				else
				{
					if (thisTop < highest)
					{
						highest = thisTop;
					} 
					if(thisBottom > lowest)
					{
						lowest = thisBottom;
					}
				}
			}
		}
	}
	
	/**
	 * The exitingNode() method is called following processing of a node
	 * in the result tree.
	 *
	 * @param afmltna A tree node in the result tree.
     * @param boxLeft The left edge of a box being laid out in the leading
	 * 	  edge layout dimension, as currently known.
     * @param boxTop The top edge of a box being laid out in the trailing
	 * 	  edge layout dimension, as currently known.
	 * @param pageWidth The width of a page in points.
	 * @param pageHeight The height of a page in points.
	 * @param renderingPurpose The rendering purpose; only 2 is handled.
	 */
	public void exitingNode(AFMLTreeNode__Abstract afmltna,
							double boxLeft,
							double boxTop, 
							double pageWidth, 
							double pageHeight,
							int renderingPurpose) 
	{
		// Only rendering purpose 2 is counted, to match enteringNode.
		if (renderingPurpose != 2)
		{
			return;
		}
		if ((afmltna instanceof AFMLResultTree_SubstratePage) ||
			(afmltna instanceof AFMLResultTree_SubstratePanel))
		{
			// The index counts pages and panels already exited, so regions on the first one get 0.
			pageOrPanelIndex = pageOrPanelIndex + 1;
		}
		else if ((afmltna instanceof AFMLResultTree_RegionMinimal) ||
			 (afmltna instanceof AFMLResultTree_RegionMulticolumn)) 
		{
			int i = getResultRegionDimensions().size();
			// The padded box moves every edge outward by its padding, with the top and bottom
			// directions following plusYIsUp. Example: left 50 with paddingLeft 4 gives 46. Scale
			// is fixed at 1, rotation at 0 and the key at "".
			RegionAndAnnotInfo info = new RegionAndAnnotInfo(pageOrPanelIndex, name, annotDestination, leftmost, highest, rightmost, lowest, leftmost - paddingLeft, plusYIsUp ? highest + paddingTop : highest - paddingTop, rightmost + paddingRight, plusYIsUp ? lowest - paddingBottom : lowest + paddingBottom, plusYIsUp, 1.0d, 1.0d, 0.0d, "");
			// Inserting at size() appends, so entries follow region exit order.
			getResultRegionDimensions().add(i, info);
			// Reset so the next region measures only its own content.
			leftmost = Double.POSITIVE_INFINITY;
			highest = Double.POSITIVE_INFINITY;
			rightmost = Double.NEGATIVE_INFINITY;
			lowest = Double.NEGATIVE_INFINITY;
			if (plusYIsUp)
			{
				highest = Double.NEGATIVE_INFINITY;
				lowest = Double.POSITIVE_INFINITY;
			}
		}
	}
	
  	/**
	 * Determines whether this object will return y-up coordinates if true, or
	 * y-down coordinates if false.
	 *
	 * @return true if the place is measured from a bottom left origin upward
	 * 			and rightward; false if the place is measured from a top-left
	 * 			origin downward and rightward.
  	 */
 	public boolean isPlusYIsUp()
	{
		return plusYIsUp;
	}
	
  	/**
	 * Returns all of the information collected about areas occupied by a document.
	 *
  	 * @return An ArrayList representing the collected area information.
	 */
	public ArrayList getResultRegionDimensions()
	{
		return resultRegionDimensions;
	}

    private double scaleToFitFactor;
	private String name;
	private String annotDestination;
	private double leftmost;
	private double lowest;
	private double rightmost;
	private double highest;
	private double paddingLeft;
	private double paddingTop;
	private double paddingRight;
	private double paddingBottom;
	private double marginLeft;
	private double marginRight;
	private boolean plusYIsUp;
	ArrayList resultRegionDimensions;
	private int pageOrPanelIndex;
}
