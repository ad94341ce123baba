/*
 * Paints the laid-out text of one chosen region on one chosen page onto an AGMPort, as a render
 * callback that the layout engine drives through its result tree by calling enteringNode and
 * exitingNode for each node, once per numbered phase. The callback counts pages and panels
 * (pageIndex) and RegionMinimal nodes within them (regionIndex), and sets inTargetRegion while the
 * region whose counters match the constructor's targets is open; only nodes seen while that flag
 * is set are painted. Phase 0 fills background rectangles, phase 2 shows glyph runs and leader
 * rules, and phase 3 strokes underline, line-through and overline rules; any other phase value
 * paints nothing. When plusYIsUp is set, every computed y is mirrored against the page box height.
 * AGMException from the port is rethrown wrapped in AFMLException.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.ElementAttribute;
import com.adobe.fontengine.inlineformatting.PDF16PlainTextFormatter;
import com.adobe.internal.afml.AFMLAttributeMap;
import com.adobe.internal.afml.AFMLAttribute_Color;
import com.adobe.internal.afml.AFMLAttribute_EMLength;
import com.adobe.internal.afml.AFMLAttribute_Integer;
import com.adobe.internal.afml.AFMLAttribute_Keyword;
import com.adobe.internal.afml.AFMLAttribute_Length;
import com.adobe.internal.afml.AFMLAttribute_Percentage;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLException;
import com.adobe.internal.afml.AFMLRenderCallback;
import com.adobe.internal.afml.AFMLResultTree_InlineGraphic;
import com.adobe.internal.afml.AFMLResultTree_InlineLeader;
import com.adobe.internal.afml.AFMLResultTree_TextWordCacheReference;
import com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun;
import com.adobe.internal.afml.AFMLResultTree__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__ClassId;
import com.adobe.internal.afml.AFMLTreeNode__TypeId;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.agm.AGMPort;

/**
 * Stateful across calls: the counters and the region flag are updated as nodes are entered and
 * exited, so one instance must receive the callbacks for a tree in traversal order, with each
 * node's enteringNode before its exitingNode.
 */
public class RenderXFAText implements AFMLRenderCallback
{
	/**
	 * Destination of every fill, show and stroke call made here.
	 */
	private AGMPort agmPort;
	/**
	 * When true, layout y values are converted with pageBoxHeight - y, and rule positions and
	 * separations are negated so they still point the same way on the page.
	 */
	private boolean plusYIsUp;
	/**
	 * Zero-based page index that is compared with pageIndex; pages and panels both count as pages.
	 */
	private int targetPage;
	/**
	 * Zero-based index, within the target page, of the RegionMinimal node whose content is
	 * painted.
	 */
	private int targetRegion;

	/**
	 * Number of page and panel nodes already exited since the last ResultTree_Data node; advanced
	 * in exitingNode.
	 */
	private int pageIndex;
	/**
	 * Number of RegionMinimal nodes already exited on the current page or panel; reset when a page
	 * or panel is entered.
	 */
	private int regionIndex;
	/**
	 * True from entering the matching RegionMinimal node until exiting any RegionMinimal node;
	 * every painting branch tests it.
	 */
	private boolean inTargetRegion;

	/**
	 * agmPort is typed Object but cast straight to AGMPort, so any other type fails here with a
	 * ClassCastException rather than later during painting.
	 */
	public RenderXFAText(
		Object agmPort,
		boolean plusYIsUp,
		int targetPage,
		int targetRegion)
	{
		this.agmPort = (AGMPort) agmPort;
		this.plusYIsUp = plusYIsUp;
		this.targetPage = targetPage;
		this.targetRegion = targetRegion;
		// Starting both counters at zero means targetPage 0 and targetRegion 0 select the first
		// RegionMinimal node on the first page or panel.
		pageIndex = 0;
		regionIndex = 0;
		inTargetRegion = false;
	}
	
	/**
	 * The content-origin arguments are offsets added to each node's own justified area to get
	 * absolute positions; pageBoxHeight_Pt is used only to mirror y values. The if/else chain
	 * first updates counters or paints leaf nodes; the separate test at the end then paints
	 * container backgrounds.
	 */
	@Override
	public void enteringNode(
		AFMLTreeNode__Abstract node,
		double contentOriginX1_PtInDefaultUserSpace,
		double contentOriginY1_PtInDefaultUserSpace,
		double allocationAreaWidth_Pt,
		double pageBoxHeight_Pt,
		int requestedPhase)
		throws UnsupportedFontException,InvalidFontException,FontLoadingException,AFMLException
	{
		// Entering the data root starts a new traversal, so the counters and flag are reset and a
		// second render pass with the same instance counts pages from zero again.
		if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Data))
		{
			pageIndex = 0;
			regionIndex = 0;
			inTargetRegion = false;
		}
		else if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel))
		{
			// Regions are counted per page or panel; the page counter itself moves on only when
			// the page is exited.
			regionIndex = 0;
		}
		else if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal))
		{
			// Example: with targetPage 1 and targetRegion 0, the flag is set on entering the first
			// RegionMinimal node after one page or panel has been exited. Other region node types
			// neither count nor set the flag.
			if ((targetPage == pageIndex) && (targetRegion == regionIndex))
			{
				inTargetRegion = true;
			}
		}
		else if ((node.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference)
			&& (inTargetRegion))
		{
			// Word-reference nodes carry a span of glyphs from a shared attributed run; the
			// position, baseline and width worked out below are reused by the background, text and
			// decoration phases of this call.
			AFMLResultTree_WordCacheAttributedRun attributedRun = null;
			double halfLetterSpace_PtInDefaultUserSpace = 0.0;
			double contentX1_PtInDefaultUserSpace = 0.0;
			double baselineContentY1_PtInDefaultUserSpace = 0.0;
			double width_PtInDefaultUserSpace = 0.0;

			// The attributed run supplies the glyphs, per-glyph styles and advances used to split
			// the word into font subruns and to step the pen position.
			attributedRun = ((AFMLResultTree_TextWordCacheReference)node).getAttributedRun();
			
			halfLetterSpace_PtInDefaultUserSpace = ((AFMLResultTree_TextWordCacheReference)node).get_DerivedUnjustified_HalfLetterspaceOptimum();

			// Example: a content origin x of 72 and a content area X1 of 10 give a left edge of
			// 82.
			contentX1_PtInDefaultUserSpace = contentOriginX1_PtInDefaultUserSpace +
				((AFMLResultTree_TextWordCacheReference)node).get_JustifiedResult_ContentArea().getX1();
			// The baseline lies the font's height-preceding-baseline below the top of the content
			// area in layout space. Example: origin y 100, area Y1 20 and height 8 give a baseline
			// of 128.
			baselineContentY1_PtInDefaultUserSpace = contentOriginY1_PtInDefaultUserSpace +
				((AFMLResultTree_TextWordCacheReference)node).get_JustifiedResult_ContentArea().getY1() +
				((AFMLResultTree_TextWordCacheReference)node).get_DerivedUnjustified_FontHeightPrecedingBaseline();

			width_PtInDefaultUserSpace = ((AFMLResultTree_TextWordCacheReference)node).get_JustifiedResult_ContentArea().getW();

			double heightOfCurrentLine_PtInDefaultUserSpace = 0.0;

			// Mirroring happens after the sum is complete; with a 792 point page box the baseline
			// of 128 becomes 664.
			if (getPlusYIsUp())
			{
				baselineContentY1_PtInDefaultUserSpace =
					pageBoxHeight_Pt - baselineContentY1_PtInDefaultUserSpace;
			}
			
			// Background color phase
			if (requestedPhase == 0)
			{
				// The background is painted only when the attribute is set and is of the color
				// class; otherwise this phase draws nothing for the word itself.
				AFMLAttribute__Abstract attribute = ((AFMLResultTree_TextWordCacheReference)node).getAttribute(
					AFMLAttribute__TypeId.Area_BackgroundColor);
					
				if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
				{
					double colorOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					double colorRedFactor = ((AFMLAttribute_Color) attribute).getColorRedFactor();
					double colorGreenFactor = ((AFMLAttribute_Color) attribute).getColorGreenFactor();
					double colorBlueFactor = ((AFMLAttribute_Color) attribute).getColorBlueFactor();
					double backgroundOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					
					// A fully transparent background is skipped rather than filled.
					if (colorOpacityFactor != 0.0)
					{
						// The background band covers the content area height plus half the leading
						// above and below it.
						double halfLeading_PtInDefaultUserSpace = ((AFMLResultTree_TextWordCacheReference)node).
							get_DerivedUnjustified_HalfLeadingOptimum();

						// Example: origin y 100, area Y1 20, height 12 and half leading 2 give a
						// band from 118 to 134.
						double backgroundY1_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_TextWordCacheReference)node).
							get_JustifiedResult_ContentArea().getY1() - halfLeading_PtInDefaultUserSpace;

						double backgroundY2_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_TextWordCacheReference)node).
							get_JustifiedResult_ContentArea().getY1() +
							((AFMLResultTree_TextWordCacheReference)node).
							get_JustifiedResult_ContentArea().getH() + halfLeading_PtInDefaultUserSpace;

						// Both edges are mirrored, so with a 792 point page the band runs from 674
						// down to 658; the path receives the corners in that order.
						if (getPlusYIsUp())
						{
							backgroundY1_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY1_PtInDefaultUserSpace;
							
							backgroundY2_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY2_PtInDefaultUserSpace;
						}
						
						// The rectangle spans the word's justified width from its left edge,
						// filled with the background color and its opacity.
						RenderXFABackgroundPath renderXFABackgroundPath = new RenderXFABackgroundPath(
							contentX1_PtInDefaultUserSpace,
							backgroundY1_PtInDefaultUserSpace,
							contentX1_PtInDefaultUserSpace + width_PtInDefaultUserSpace,
							backgroundY2_PtInDefaultUserSpace,
							colorRedFactor,
							colorGreenFactor,
							colorBlueFactor,
							backgroundOpacityFactor);
						// enteringNode declares AFMLException but not AGMException, so port
						// failures are wrapped to pass through the callback interface.
						try
						{
							getAGMPort().fill(renderXFABackgroundPath);
						}
						catch (AGMException agme)
						{
							throw new AFMLException(agme);
						}
					}
				}
			}

			// Text painting phase
			if (requestedPhase == 2)
			{
				// Get fill color:

				double textFillOpacity = 1.0;

				// Text opacity defaults to 1.0, so an unset or non-color fill attribute still lets
				// the glyphs be painted.
				AFMLAttribute__Abstract textFillColorAttribute = node.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
				if ((textFillColorAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(textFillColorAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
				{
					// text fill opacity:
					textFillOpacity = ((AFMLAttribute_Color) textFillColorAttribute).getColorOpacityFactor();
				}

				// A zero fill opacity skips glyph painting for the whole word; the decoration
				// phase checks the same opacity separately.
				if (textFillOpacity == 0.0)
				{
					// Suppress painting if fill opacity is 0.
				}
				else
				{
					// A positive monospace pitch switches on cell placement: each subrun is
					// centred in its own cell of that width instead of being advanced by its glyph
					// advances. Any attribute not of the length class leaves the pitch at zero.
					double monospacePitch_PtInDefaultUserSpace = 0.0;
					AFMLAttribute__Abstract monospacedPitchAttribute = ((AFMLResultTree_TextWordCacheReference)node).
						getAttribute(AFMLAttribute__TypeId.InlineText_FontForceMonospacePitch);
					if (monospacedPitchAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
					{
						monospacePitch_PtInDefaultUserSpace =
							((AFMLAttribute_Length) monospacedPitchAttribute).getLength();
					}

					// Set to 1 when the first glyph's bidi level is odd, meaning right-to-left; it
					// then makes the pen step leftward one cell per subrun.
					int rtl = 0;

					// The word covers glyphs from firstGlyphIndex up to, but not including,
					// lastGlyphIndex, as the loop condition below shows.
					int firstGlyphIndex = ((AFMLResultTree_TextWordCacheReference)node).getFirstGlyphIndex();
					int lastGlyphIndex = ((AFMLResultTree_TextWordCacheReference)node).getLastGlyphIndex();
					int glyphIndex = firstGlyphIndex;
					// The code treats the result as the exclusive end of the span starting at
					// glyphIndex that keeps the same font, capped at lastGlyphIndex; each span is
					// shown with a single text-show call.
					int subrunLimit = attributedRun.getSubrunLimit(glyphIndex, lastGlyphIndex, ElementAttribute.font);
					// In cell mode the subrun is also cut before the next glyph flagged as
					// starting a new comb, so one show call never spans two cells.
					if (monospacePitch_PtInDefaultUserSpace > 0.0)
					{
						// WARNING: Code only deals correctly with comb lists confined to a single font subrun:
						for (int i = glyphIndex+1; i < subrunLimit; i++)
						{
							if (((Boolean) attributedRun.getInterElementStyleBefore(i, PDF16PlainTextFormatter.newComb)).booleanValue() == true)
							{
								subrunLimit = i;
								break;
							}
						}
						// The instanceof test also rejects null; only the lowest bit of the level
						// decides direction.
						Object bidiLevelObject = attributedRun.getElementStyle(glyphIndex, ElementAttribute.bidiLevel);
						if ((bidiLevelObject != null) &&
							(bidiLevelObject instanceof Integer) &&
							((((Integer) bidiLevelObject).intValue() & 1) != 0))
						{
							rtl = 1;
							// For right-to-left text the pen starts at the last cell and moves
							// left. Example: pitch 10, first glyph 0 and last 5 shift the start by
							// 10 * (5 - 1) = 40, the left edge of the fifth cell.
							contentX1_PtInDefaultUserSpace +=
								(monospacePitch_PtInDefaultUserSpace * (lastGlyphIndex - (firstGlyphIndex + 1)));
						}
					}
					
					// Each pass shows one subrun, moves the pen and finds the next subrun, until
					// the whole glyph span has been covered.
					while (glyphIndex < lastGlyphIndex)
					{
						// The centring offset is half the room left in the cell after the subrun's
						// advances. Example: pitch 12 and advances totalling 7 leave 5, so the
						// glyphs start 2.5 to the right of the cell edge.
						double proportioningAdjustmentX_PtInDefaultUserSpace = 0.0;
						if (monospacePitch_PtInDefaultUserSpace > 0.0)
						{
							double unusedPitch = monospacePitch_PtInDefaultUserSpace;
							for (int glyph = glyphIndex; glyph < subrunLimit; glyph++)
							{
								unusedPitch = unusedPitch - attributedRun.getAdvanceXInScaledPoints(glyph);
							}
							proportioningAdjustmentX_PtInDefaultUserSpace = unusedPitch / 2.0;
						}
						
						// The show object carries the run, the node's attributes, the pen position
						// on the baseline, the subrun's glyph range, the requested scale-to-fit
						// factor and the half letterspace; the port draws it in show.
						RenderXFATextShow rdTextShow = new RenderXFATextShow(
							attributedRun,
							((AFMLResultTree_TextWordCacheReference)node).getAttributeMap(),
							contentX1_PtInDefaultUserSpace + proportioningAdjustmentX_PtInDefaultUserSpace,
							baselineContentY1_PtInDefaultUserSpace,
							glyphIndex,
							subrunLimit,
							((AFMLResultTree_TextWordCacheReference)node).get_Requested_ScaleToFitFactor(),
							halfLetterSpace_PtInDefaultUserSpace);

						// The font test uses the word's first glyph, not the current subrun's, so
						// one result governs every subrun of the word; the pen still moves below
						// even when nothing is shown.
						if (((AFMLResultTree_TextWordCacheReference)node).getAttributedRun().getElementStyle(
							firstGlyphIndex, ElementAttribute.font) != null)
						{
							try
							{
								this.getAGMPort().show(rdTextShow);
							}
							catch (AGMException agme)
							{
								throw new AFMLException(agme);
							}
						}

						// In cell mode the pen moves exactly one pitch per subrun, rightward or
						// leftward by direction; otherwise it moves by the summed advances of the
						// glyphs just shown.
						if (monospacePitch_PtInDefaultUserSpace > 0.0)
						{
							if (rtl == 0)
							{
								contentX1_PtInDefaultUserSpace += monospacePitch_PtInDefaultUserSpace;
							}
							else
							{
								contentX1_PtInDefaultUserSpace -= monospacePitch_PtInDefaultUserSpace;
							}
						}
						else
						{
							for (int glyph = glyphIndex; glyph < subrunLimit; glyph++)
							{
								contentX1_PtInDefaultUserSpace += attributedRun.getAdvanceXInScaledPoints(glyph);
							}
						}

						// The next subrun starts where the previous one ended; once glyphIndex
						// reaches lastGlyphIndex the loop stops.
						glyphIndex = subrunLimit;
						subrunLimit = attributedRun.getSubrunLimit(glyphIndex, lastGlyphIndex, ElementAttribute.font);
						// The comb cut is applied again to the new subrun, matching the cut made
						// before the loop.
						if (monospacePitch_PtInDefaultUserSpace > 0.0)
						{
							// WARNING: Code only deals correctly with comb lists confined to a single font subrun:
							for (int i = glyphIndex+1; i < subrunLimit; i++)
							{
								if (((Boolean) attributedRun.getInterElementStyleBefore(i, PDF16PlainTextFormatter.newComb)).booleanValue() == true)
								{
									subrunLimit = i;
									break;
								}
							}
						}
					}
				}
			}

			// Text decoration phase
			if (requestedPhase == 3)
			{
				// contentX1 here is the value computed at the top of this call, not the pen
				// advanced in phase 2, because each call handles a single phase with its own
				// locals. The height preceding the baseline is passed for the overline's default
				// position, and isAllSpace for the score-spaces test.
				try
				{
					drawTextDecorations(contentX1_PtInDefaultUserSpace,
						baselineContentY1_PtInDefaultUserSpace,
						width_PtInDefaultUserSpace,
						heightOfCurrentLine_PtInDefaultUserSpace,
						((AFMLResultTree_TextWordCacheReference) node).get_DerivedUnjustified_FontHeightPrecedingBaseline(),
						((AFMLResultTree_TextWordCacheReference) node).getAttributeMap(),
						((AFMLResultTree_TextWordCacheReference) node).isAllSpace());
				}
				catch (AGMException agme)
				{
					// Rule stroking errors are wrapped for the same reason as fills, since
					// drawTextDecorations declares AGMException.
					throw new AFMLException(agme);
				}
			}
		}
		else if (node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_InlineLeader &&
			inTargetRegion)
		{
			// Inline leaders use the same left edge, baseline and width rules as words, and get a
			// background in phase 0 and their rule in phase 2.
			double contentX1_PtInDefaultUserSpace = 0.0;
			double baselineContentY1_PtInDefaultUserSpace = 0.0;
			double width_PtInDefaultUserSpace = 0.0;

			contentX1_PtInDefaultUserSpace = contentOriginX1_PtInDefaultUserSpace +
				((AFMLResultTree_InlineLeader)node).get_JustifiedResult_ContentArea().getX1();
			baselineContentY1_PtInDefaultUserSpace = contentOriginY1_PtInDefaultUserSpace +
				((AFMLResultTree_InlineLeader)node).get_JustifiedResult_ContentArea().getY1() +
				((AFMLResultTree_InlineLeader)node).get_DerivedUnjustified_FontHeightPrecedingBaseline();

			width_PtInDefaultUserSpace = ((AFMLResultTree_InlineLeader)node).get_JustifiedResult_ContentArea().getW();

			double heightOfCurrentLine_PtInDefaultUserSpace = 0.0;

			// Mirrored against the page box height exactly as for words.
			if (getPlusYIsUp())
			{
				baselineContentY1_PtInDefaultUserSpace =
					pageBoxHeight_Pt - baselineContentY1_PtInDefaultUserSpace;
			}
			
			// Background color phase
			if (requestedPhase == 0)
			{
				// Same background test and band as for words: set, color class and non-zero
				// opacity.
				AFMLAttribute__Abstract attribute = ((AFMLResultTree_InlineLeader)node).getAttribute(
					AFMLAttribute__TypeId.Area_BackgroundColor);
					
				if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
				{
					double colorOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					double colorRedFactor = ((AFMLAttribute_Color) attribute).getColorRedFactor();
					double colorGreenFactor = ((AFMLAttribute_Color) attribute).getColorGreenFactor();
					double colorBlueFactor = ((AFMLAttribute_Color) attribute).getColorBlueFactor();
					double backgroundOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					
					if (colorOpacityFactor != 0.0)
					{
						// The band again covers the content area plus half the leading above and
						// below.
						double halfLeading_PtInDefaultUserSpace = ((AFMLResultTree_InlineLeader)node).
							get_DerivedUnjustified_HalfLeadingOptimum();

						double backgroundY1_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_InlineLeader)node).
							get_JustifiedResult_ContentArea().getY1() - halfLeading_PtInDefaultUserSpace;

						double backgroundY2_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_InlineLeader)node).
							get_JustifiedResult_ContentArea().getY1() +
							((AFMLResultTree_InlineLeader)node).
							get_JustifiedResult_ContentArea().getH() + halfLeading_PtInDefaultUserSpace;

						// Both band edges are mirrored so the rectangle lands at the same place on
						// a y-up page.
						if (getPlusYIsUp())
						{
							backgroundY1_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY1_PtInDefaultUserSpace;
							
							backgroundY2_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY2_PtInDefaultUserSpace;
						}
						
						// Filled over the leader's justified width from its left edge.
						RenderXFABackgroundPath renderXFABackgroundPath = new RenderXFABackgroundPath(
							contentX1_PtInDefaultUserSpace,
							backgroundY1_PtInDefaultUserSpace,
							contentX1_PtInDefaultUserSpace + width_PtInDefaultUserSpace,
							backgroundY2_PtInDefaultUserSpace,
							colorRedFactor,
							colorGreenFactor,
							colorBlueFactor,
							backgroundOpacityFactor);
						// AGMException is wrapped because the callback signature only allows
						// AFMLException.
						try
						{
							getAGMPort().fill(renderXFABackgroundPath);
						}
						catch (AGMException agme)
						{
							throw new AFMLException(agme);
						}
					}
				}
			}

			// Leader rule phase
			if (requestedPhase == 2)
			{
				// The leader rule is drawn in the text phase, on the leader's baseline and across
				// its full width.
				try
				{
					drawLeaderRule(contentX1_PtInDefaultUserSpace,
						baselineContentY1_PtInDefaultUserSpace,
						width_PtInDefaultUserSpace,
						heightOfCurrentLine_PtInDefaultUserSpace,
						((AFMLResultTree_InlineLeader) node).getAttributeMap());
				}
				catch (AGMException agme)
				{
					throw new AFMLException(agme);
				}
			}
		}
		else if (node.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeGraphicOrImageNode
			&& (inTargetRegion))
		{
			// For graphic or image nodes this callback paints only the phase 0 background; the
			// same geometry rules as for words fix its rectangle.
			double contentX1_PtInDefaultUserSpace = 0.0;
			double baselineContentY1_PtInDefaultUserSpace = 0.0;
			double width_PtInDefaultUserSpace = 0.0;

			contentX1_PtInDefaultUserSpace = contentOriginX1_PtInDefaultUserSpace +
				((AFMLResultTree_InlineGraphic)node).get_JustifiedResult_ContentArea().getX1();
			baselineContentY1_PtInDefaultUserSpace = contentOriginY1_PtInDefaultUserSpace +
				((AFMLResultTree_InlineGraphic)node).get_JustifiedResult_ContentArea().getY1() +
				((AFMLResultTree_InlineGraphic)node).get_DerivedUnjustified_FontHeightPrecedingBaseline();

			width_PtInDefaultUserSpace = ((AFMLResultTree_InlineGraphic)node).get_JustifiedResult_ContentArea().getW();

			// Same baseline mirroring as the other inline node kinds.
			if (getPlusYIsUp())
			{
				baselineContentY1_PtInDefaultUserSpace =
					pageBoxHeight_Pt - baselineContentY1_PtInDefaultUserSpace;
			}
			
			// Background color phase
			if (requestedPhase == 0)
			{
				// The background is skipped unless the attribute is set, of color class and
				// non-transparent.
				AFMLAttribute__Abstract attribute = ((AFMLResultTree_InlineGraphic)node).getAttribute(
					AFMLAttribute__TypeId.Area_BackgroundColor);
					
				if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
				{
					double colorOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					double colorRedFactor = ((AFMLAttribute_Color) attribute).getColorRedFactor();
					double colorGreenFactor = ((AFMLAttribute_Color) attribute).getColorGreenFactor();
					double colorBlueFactor = ((AFMLAttribute_Color) attribute).getColorBlueFactor();
					double backgroundOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
					
					if (colorOpacityFactor != 0.0)
					{
						// The band covers the node's content area extended by half the leading
						// above and below.
						double halfLeading_PtInDefaultUserSpace = ((AFMLResultTree_InlineGraphic)node).
							get_DerivedUnjustified_HalfLeadingOptimum();

						double backgroundY1_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_InlineGraphic)node).
							get_JustifiedResult_ContentArea().getY1() - halfLeading_PtInDefaultUserSpace;

						double backgroundY2_PtInDefaultUserSpace =
							contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree_InlineGraphic)node).
							get_JustifiedResult_ContentArea().getY1() +
							((AFMLResultTree_InlineGraphic)node).
							get_JustifiedResult_ContentArea().getH() + halfLeading_PtInDefaultUserSpace;

						// Both edges mirrored against the page box height.
						if (getPlusYIsUp())
						{
							backgroundY1_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY1_PtInDefaultUserSpace;
							
							backgroundY2_PtInDefaultUserSpace =
								pageBoxHeight_Pt - backgroundY2_PtInDefaultUserSpace;
						}
						
						// Rectangle across the node's justified width.
						RenderXFABackgroundPath renderXFABackgroundPath = new RenderXFABackgroundPath(
							contentX1_PtInDefaultUserSpace,
							backgroundY1_PtInDefaultUserSpace,
							contentX1_PtInDefaultUserSpace + width_PtInDefaultUserSpace,
							backgroundY2_PtInDefaultUserSpace,
							colorRedFactor,
							colorGreenFactor,
							colorBlueFactor,
							backgroundOpacityFactor);
						// Port errors are wrapped into AFMLException for the callback interface.
						try
						{
							getAGMPort().fill(renderXFABackgroundPath);
						}
						catch (AGMException agme)
						{
							throw new AFMLException(agme);
						}
					}
				}
			}
		}
		else if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Block) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockLineComponent))
		{
		}

		// Paint the background of container areas, extended by their padding:
		if ((inTargetRegion) &&
			((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMulticolumn) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Block) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockSingleLine) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockLineComponent) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Inline)) &&
			(requestedPhase == 0))
		{
			// Container nodes are read through the common result-tree base type, since several
			// unrelated node kinds share this branch.
			AFMLAttribute__Abstract attribute = ((AFMLResultTree__Abstract)node).getAttribute(
				AFMLAttribute__TypeId.Area_BackgroundColor);
			
			if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
				(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
			{
				double colorOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
				double colorRedFactor = ((AFMLAttribute_Color) attribute).getColorRedFactor();
				double colorGreenFactor = ((AFMLAttribute_Color) attribute).getColorGreenFactor();
				double colorBlueFactor = ((AFMLAttribute_Color) attribute).getColorBlueFactor();
				double backgroundOpacityFactor = ((AFMLAttribute_Color) attribute).getColorOpacityFactor();
				
				// A zero opacity skips the padding lookups and the fill entirely.
				if (colorOpacityFactor != 0.0)
				{
					// Get padding for each edge that applies:
					double paddingAfterOptimum_PtInDefaultUserSpace = 0.0;
					// Each padding value counts only when its attribute is of the length class;
					// any other class leaves that edge at zero.
					AFMLAttribute__Abstract paddingAfterOptimumAttribute = ((AFMLResultTree__Abstract)node).
						getAttribute(AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
					if (paddingAfterOptimumAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
					{
						paddingAfterOptimum_PtInDefaultUserSpace =
							((AFMLAttribute_Length) paddingAfterOptimumAttribute).getLength();
					}

					double paddingBeforeOptimum_PtInDefaultUserSpace = 0.0;
					AFMLAttribute__Abstract paddingBeforeOptimumAttribute = ((AFMLResultTree__Abstract)node).
						getAttribute(AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
					if (paddingBeforeOptimumAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
					{
						paddingBeforeOptimum_PtInDefaultUserSpace =
							((AFMLAttribute_Length) paddingBeforeOptimumAttribute).getLength();
					}

					double paddingEndOptimum_PtInDefaultUserSpace = 0.0;
					AFMLAttribute__Abstract paddingEndOptimumAttribute = ((AFMLResultTree__Abstract)node).
						getAttribute(AFMLAttribute__TypeId.Area_PaddingEndOptimum);
					if (paddingEndOptimumAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
					{
						paddingEndOptimum_PtInDefaultUserSpace =
							((AFMLAttribute_Length) paddingEndOptimumAttribute).getLength();
					}

					double paddingStartOptimum_PtInDefaultUserSpace = 0.0;
					AFMLAttribute__Abstract paddingStartOptimumAttribute = ((AFMLResultTree__Abstract)node).
						getAttribute(AFMLAttribute__TypeId.Area_PaddingStartOptimum);
					if (paddingStartOptimumAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
					{
						paddingStartOptimum_PtInDefaultUserSpace =
							((AFMLAttribute_Length) paddingStartOptimumAttribute).getLength();
					}

					// Container backgrounds use the allocation area, not the content area, grown
					// by start padding on the left and end padding on the right. Example: origin x
					// 72, area X1 0, width 200, start 5 and end 5 give x 67 and width 210.
					double backgroundAreaX1_PtInDefaultUserSpace =
						contentOriginX1_PtInDefaultUserSpace + ((AFMLResultTree__Abstract)node).
						get_JustifiedResult_AllocationArea().getX1() - paddingStartOptimum_PtInDefaultUserSpace;

					double backgroundAreaWidth_PtInDefaultUserSpace =
						((AFMLResultTree__Abstract)node).get_JustifiedResult_AllocationArea().getW() +
						paddingStartOptimum_PtInDefaultUserSpace +
						paddingEndOptimum_PtInDefaultUserSpace;

					// Before padding extends upward in layout space and after padding downward.
					// Example: origin y 100, area Y1 0, height 50, before 4 and after 6 give 96 to
					// 156.
					double backgroundAreaY1_PtInDefaultUserSpace =
						contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree__Abstract)node).
						get_JustifiedResult_AllocationArea().getY1() - paddingBeforeOptimum_PtInDefaultUserSpace;

					double backgroundAreaY2_PtInDefaultUserSpace =
						contentOriginY1_PtInDefaultUserSpace + ((AFMLResultTree__Abstract)node).
						get_JustifiedResult_AllocationArea().getY1() +
						((AFMLResultTree__Abstract)node).
						get_JustifiedResult_AllocationArea().getH() + paddingAfterOptimum_PtInDefaultUserSpace;

					// With a 792 point page box, 96 and 156 become 696 and 636.
					if (getPlusYIsUp())
					{
						backgroundAreaY1_PtInDefaultUserSpace =
							pageBoxHeight_Pt - backgroundAreaY1_PtInDefaultUserSpace;
						
						backgroundAreaY2_PtInDefaultUserSpace =
							pageBoxHeight_Pt - backgroundAreaY2_PtInDefaultUserSpace;
					}
					// The filled rectangle runs from the padded left edge across the padded width.
					RenderXFABackgroundPath renderXFABackgroundPath = new RenderXFABackgroundPath(
						backgroundAreaX1_PtInDefaultUserSpace,
						backgroundAreaY1_PtInDefaultUserSpace,
						backgroundAreaX1_PtInDefaultUserSpace + backgroundAreaWidth_PtInDefaultUserSpace,
						backgroundAreaY2_PtInDefaultUserSpace,
						colorRedFactor,
						colorGreenFactor,
						colorBlueFactor,
						backgroundOpacityFactor);
					// Port errors are wrapped so they can leave the callback.
					try
					{
						getAGMPort().fill(renderXFABackgroundPath);
					}
					catch (AGMException agme)
					{
						throw new AFMLException(agme);
					}
				}
			}
		}
	}
	
	/**
	 * Works out and strokes up to three rules each for underline, line-through and overline, in
	 * that order, from the node's attribute map. x and y are the left end of the baseline; rule
	 * positions and separations are offsets from that baseline that RenderXFARulePath applies.
	 * Sizes given as em lengths or percentages are multiplied by the font size; plain lengths are
	 * used as given.
	 */
	private void drawTextDecorations(double x_PtInDefaultUserSpace,
		double y_PtInDefaultUserSpace,
		double width_PtInDefaultUSerSpace,
		double heightOfCurrentLine_PtInDefaultUserSpace,
		double heightPrecedingBaseLine_PtInDefaultUserSpace,
		AFMLAttributeMap attributeMap,
		boolean allSpace)
		throws AGMException
	{
		//
		// Font size, the decoration rules are specified in terms of em.
		//
		double fontSize = 10.0;


		//
		// The color of the text; the decoration rules default to the same color.
		//
		double colorRed = 0.0;
		double colorGreen = 0.0;
		double colorBlue = 0.0;
		double colorOpacity = 1.0;

		{
			// The text fill color replaces the black, opaque defaults only when set and of color
			// class; it becomes the default color of every rule below.
			AFMLAttribute__Abstract attribute = attributeMap.getAttribute(
				AFMLAttribute__TypeId.InlineText_TextFillColor);

			if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
				(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
			{
				colorRed = ((AFMLAttribute_Color)attribute).getColorRedFactor();
				colorGreen = ((AFMLAttribute_Color)attribute).getColorGreenFactor();
				colorBlue = ((AFMLAttribute_Color)attribute).getColorBlueFactor();
				colorOpacity = ((AFMLAttribute_Color)attribute).getColorOpacityFactor();
			}
		}
		
		// Early return if decorations can't possibly be painted:
		if (colorOpacity == 0.0)
		{
			// With transparent text no rule is drawn at all, even where a decoration has its own
			// opaque color.
			return;
		}
		{
			// The font size replaces the 10 point default only when set and of length class; all
			// em and percentage sizes below scale from it.
			AFMLAttribute__Abstract attribute = attributeMap.getAttribute(
				AFMLAttribute__TypeId.InlineText_FontSize);

			if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
				(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length))
			{
				fontSize = ((AFMLAttribute_Length)attribute).getLength();
			}
		}
		{
			AFMLAttribute__Abstract enable = attributeMap.getAttribute(
				AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineEnable);
			// Underline is enabled only by the keyword "underline", compared ignoring case; any
			// other keyword or attribute class leaves it off.
			if ((enable.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
				(((AFMLAttribute_Keyword) enable).getKeyword().equalsIgnoreCase("underline")))
			{
				boolean needsDraw = true;
				AFMLAttribute__Abstract scoreSpaces = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineScoreSpaces);
				// With score-spaces set to "disable", a word made only of spaces gets no
				// underline; words with other characters are still underlined.
				if ((scoreSpaces.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
					(((AFMLAttribute_Keyword) scoreSpaces).getKeyword().equalsIgnoreCase("disable")))
				{
					if (allSpace)
					{
						needsDraw = false;
					}
				}
	
				if (needsDraw)
				{
					double ruleColorRed = colorRed;
					double ruleColorGreen = colorGreen;
					double ruleColorBlue = colorBlue;
					double ruleColorOpacity = colorOpacity;

					// The rule takes its own color only when the attribute is set and of color
					// class; otherwise it uses the text color.
					AFMLAttribute__Abstract ruleColor = attributeMap.getAttribute(
						AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineColor);
					if ((ruleColor.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
						(ruleColor.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
					{
						ruleColorRed = ((AFMLAttribute_Color) ruleColor).getColorRedFactor();
						ruleColorGreen = ((AFMLAttribute_Color) ruleColor).getColorGreenFactor();
						ruleColorBlue = ((AFMLAttribute_Color) ruleColor).getColorBlueFactor();
						ruleColorOpacity = ((AFMLAttribute_Color) ruleColor).getColorOpacityFactor();
					}
		
					// The style keyword is handed to the rule path unchanged, with "solid" when no
					// keyword is given.
					String ruleStyle = "solid";
					{
						AFMLAttribute__Abstract style = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineStyle);
						if (style.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword)
						{
							ruleStyle = ((AFMLAttribute_Keyword) style).getKeyword();
						}
					}

					// Rules are drawn for counts of 1 to 3; a count of zero or less draws none,
					// and counts above 3 draw three.
					int ruleCount = 1;
					{
						AFMLAttribute__Abstract count = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineCount);
						if (count.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
						{
							ruleCount = ((AFMLAttribute_Integer) count).getInteger();
						}
					}
					// The default thickness is 5% of the font size: 0.6 for 12 point text.
					double ruleThickness = fontSize * 0.05;
					{
						AFMLAttribute__Abstract thickness = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineThickness);
						if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleThickness = ((AFMLAttribute_EMLength) thickness).getEMLengthFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleThickness = ((AFMLAttribute_Percentage) thickness).getFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleThickness = ((AFMLAttribute_Length) thickness).getLength();
						}
					}
					// The default position is 2.5 thicknesses below the baseline in layout space:
					// 1.5 for a 0.6 thickness.
					double ruleHorizontalPosition = ruleThickness * 2.5;
					{
						AFMLAttribute__Abstract position = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationUnderlinePosition_Horizontal);
						if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleHorizontalPosition = ((AFMLAttribute_EMLength) position).getEMLengthFactor() * fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Percentage) position).getFactor() * fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Length) position).getLength();
						}
					}

					// The default gap between stacked rules is two thicknesses, 1.2 for a 0.6
					// thickness; the second rule is placed one gap lower and the third two gaps
					// lower.
					double ruleSeparation = ruleThickness * 2.0;
					{
						AFMLAttribute__Abstract separation = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineSeparation);
						if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleSeparation = ((AFMLAttribute_EMLength) separation).getEMLengthFactor() * fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleSeparation = ((AFMLAttribute_Percentage) separation).getFactor() * fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleSeparation = ((AFMLAttribute_Length) separation).getLength();
						}
					}
					
					// The baseline y has already been mirrored, so the offsets are negated to keep
					// the rule below the text on a y-up page.
					if (getPlusYIsUp())
					{
						ruleHorizontalPosition = -ruleHorizontalPosition;
						ruleSeparation = -ruleSeparation;
					}
						
					// Every rule here is given a zero offset; only the baseline y and the position
					// separate them.
					double ruleOffset = 0;

					if (ruleCount > 0)
					{
						// First rule, on the baseline at the computed position.
						RenderXFARulePath renderXFARulePath1 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);

						(getAGMPort()).stroke(renderXFARulePath1);
					}
					if (ruleCount > 1)
					{
						// Second rule, one separation further from the baseline.
						RenderXFARulePath renderXFARulePath2 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath2);
					}
					if (ruleCount > 2)
					{
						// Third rule, two separations further from the baseline.
						RenderXFARulePath renderXFARulePath3 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath3);
					}
				}
			}
		}
		{
			AFMLAttribute__Abstract enable = attributeMap.getAttribute(
				AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughEnable);

			// Line-through is enabled only by the keyword "line-through", ignoring case.
			if ((enable.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
				(((AFMLAttribute_Keyword) enable).getKeyword().equalsIgnoreCase("line-through")))
			{
				boolean needsDraw = true;
				AFMLAttribute__Abstract scoreSpaces = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughScoreSpaces);
				// Same score-spaces rule as underline: "disable" skips all-space words only.
				if ((scoreSpaces.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
					(((AFMLAttribute_Keyword) scoreSpaces).getKeyword().equalsIgnoreCase("disable")))
				{
					if (allSpace)
					{
						needsDraw = false;
					}
				}

				if (needsDraw)
				{
					double ruleColorRed = colorRed;
					double ruleColorGreen = colorGreen;
					double ruleColorBlue = colorBlue;
					double ruleColorOpacity = colorOpacity;
					{
						// A set color attribute of color class overrides the text color for this
						// rule.
						AFMLAttribute__Abstract ruleColor = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughColor);

						if ((ruleColor.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
							(ruleColor.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
						{
							ruleColorRed = ((AFMLAttribute_Color) ruleColor).getColorRedFactor();
							ruleColorGreen = ((AFMLAttribute_Color) ruleColor).
								getColorGreenFactor();
							ruleColorBlue = ((AFMLAttribute_Color) ruleColor).
								getColorBlueFactor();
							ruleColorOpacity = ((AFMLAttribute_Color) ruleColor).
								getColorOpacityFactor();
						}
					}
					
					// Style keyword passed through unchanged, default "solid".
					String ruleStyle = "solid";
					{
						AFMLAttribute__Abstract style = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughStyle);

						if (style.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword)
						{
							ruleStyle = ((AFMLAttribute_Keyword) style).getKeyword();
						}
					}

					// Count defaults to 1; only the first three rules are ever drawn.
					int ruleCount = 1;
					{
						AFMLAttribute__Abstract count = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughCount);

						if (count.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
						{
							ruleCount = ((AFMLAttribute_Integer) count).getInteger();
						}
					}
					
					// Default thickness is 5% of the font size, as for underline.
					double ruleThickness = fontSize * 0.05;
					{
						AFMLAttribute__Abstract thickness = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughThickness);

						if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleThickness = ((AFMLAttribute_EMLength) thickness).getEMLengthFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleThickness = ((AFMLAttribute_Percentage) thickness).getFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleThickness = ((AFMLAttribute_Length) thickness).getLength();
						}
					}

					// The default places the rule six thicknesses above the baseline in layout
					// space: -3.6 for 12 point text with a 0.6 thickness.
					double ruleHorizontalPosition = ruleThickness * -6.0;
					{
						AFMLAttribute__Abstract position = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughPosition_Horizontal);

						if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleHorizontalPosition = ((AFMLAttribute_EMLength) position).getEMLengthFactor() *
								fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Percentage) position).getFactor() *
								fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Length) position).getLength();
						}
					}
					
					// Default gap of two thicknesses; with the negative default position, extra
					// rules sit progressively lower than the first.
					double ruleSeparation = ruleThickness * 2.0;
					{
						AFMLAttribute__Abstract separation = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughSeparation);

						if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleSeparation = ((AFMLAttribute_EMLength) separation).getEMLengthFactor() *
								fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleSeparation = ((AFMLAttribute_Percentage) separation).getFactor() *
								fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleSeparation = ((AFMLAttribute_Length) separation).getLength();
						}
					}
					
					// Negated after mirroring so the rule keeps the same side of the baseline on a
					// y-up page.
					if (getPlusYIsUp())
					{
						ruleHorizontalPosition = - ruleHorizontalPosition;
						ruleSeparation = - ruleSeparation;
					}
					
					double ruleOffset = 0;

					// Up to three rules, each one separation further than the previous.
					if (ruleCount > 0)
					{
						RenderXFARulePath renderXFARulePath1 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath1);
					}
					if (ruleCount > 1)
					{
						RenderXFARulePath renderXFARulePath2 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath2);
					}
					if (ruleCount > 2)
					{
						RenderXFARulePath renderXFARulePath3 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath3);
					}
				}
			}
		}
		
		{
			AFMLAttribute__Abstract enable = attributeMap.getAttribute(
				AFMLAttribute__TypeId.InlineText_TextDecorationOverlineEnable);

			// Overline is enabled only by the keyword "overline", ignoring case.
			if ((enable.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
				(((AFMLAttribute_Keyword) enable).getKeyword().equalsIgnoreCase("overline")))
			{
				boolean needsDraw = true;
				AFMLAttribute__Abstract scoreSpaces = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_TextDecorationOverlineScoreSpaces);
				// "disable" for score-spaces suppresses the overline on all-space words only.
				if ((scoreSpaces.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword) &&
					(((AFMLAttribute_Keyword) scoreSpaces).getKeyword().equalsIgnoreCase("disable")))
				{
					if (allSpace)
					{
						needsDraw = false;
					}
				}

				if (needsDraw)
				{
					double ruleColorRed = colorRed;
					double ruleColorGreen = colorGreen;
					double ruleColorBlue = colorBlue;
					double ruleColorOpacity = colorOpacity;
					{
						// A set color attribute of color class overrides the text color for the
						// overline.
						AFMLAttribute__Abstract ruleColor = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlineColor);

						if ((ruleColor.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
							(ruleColor.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
						{
							ruleColorRed = ((AFMLAttribute_Color) ruleColor).getColorRedFactor();
							ruleColorGreen = ((AFMLAttribute_Color) ruleColor).
								getColorGreenFactor();
							ruleColorBlue = ((AFMLAttribute_Color) ruleColor).
								getColorBlueFactor();
							ruleColorOpacity = ((AFMLAttribute_Color) ruleColor).
								getColorOpacityFactor();
						}
					}

					// Count defaults to 1; counts above 3 still draw three rules.
					int ruleCount = 1;
					{
						AFMLAttribute__Abstract count = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlineCount);

						if (count.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
						{
							ruleCount = ((AFMLAttribute_Integer) count).getInteger();
						}
					}

					// Style keyword passed through unchanged, default "solid".
					String ruleStyle = "solid";
					{
						AFMLAttribute__Abstract style = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlineStyle);

						if (style.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword)
						{
							ruleStyle = ((AFMLAttribute_Keyword) style).getKeyword();
						}
					}

					// Default thickness is 5% of the font size.
					double ruleThickness = fontSize * 0.05;
					{
						AFMLAttribute__Abstract thickness = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlineThickness);

						if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleThickness = ((AFMLAttribute_EMLength) thickness).getEMLengthFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleThickness = ((AFMLAttribute_Percentage) thickness).getFactor() * fontSize;
						}
						else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleThickness = ((AFMLAttribute_Length) thickness).getLength();
						}
					}
					
					// By default the overline sits one and a half thicknesses above the top of the
					// font: with a 0.6 thickness and 9 points preceding the baseline the offset is
					// -9.9. An explicit position replaces the whole sum, so it is measured from
					// the baseline, not from the top of the font.
					double ruleHorizontalPosition = (ruleThickness * -1.5) -
													heightPrecedingBaseLine_PtInDefaultUserSpace;
					{
						AFMLAttribute__Abstract position = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlinePosition_Horizontal);

						if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleHorizontalPosition = ((AFMLAttribute_EMLength) position).getEMLengthFactor() *
								fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Percentage) position).getFactor() *
								fontSize;
						}
						else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleHorizontalPosition = ((AFMLAttribute_Length) position).getLength();
						}
					}

					// The default separation is negative, so a second or third overline stacks
					// upward, away from the text.
					double ruleSeparation = ruleThickness * -2.0;
					{
						AFMLAttribute__Abstract separation = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_TextDecorationOverlineSeparation);

						if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
						{
							ruleSeparation = ((AFMLAttribute_EMLength) separation).getEMLengthFactor() *
								fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
						{
							ruleSeparation = ((AFMLAttribute_Percentage) separation).getFactor() *
								fontSize;
						}
						else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
						{
							ruleSeparation = ((AFMLAttribute_Length) separation).getLength();
						}
					}
					
					// Negated after mirroring, matching the other two decorations.
					if (getPlusYIsUp())
					{
						ruleHorizontalPosition = - ruleHorizontalPosition;
						ruleSeparation = - ruleSeparation;
					}
					

					double ruleOffset = 0;

					// Up to three overlines, each one separation further than the previous.
					if (ruleCount > 0)
					{
						RenderXFARulePath renderXFARulePath1 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath1);
					}
					if (ruleCount > 1)
					{
						RenderXFARulePath renderXFARulePath2 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath2);
					}
					if (ruleCount > 2)
					{
						RenderXFARulePath renderXFARulePath3 = new RenderXFARulePath(
							x_PtInDefaultUserSpace,
							y_PtInDefaultUserSpace + ruleSeparation + ruleSeparation,
							width_PtInDefaultUSerSpace,
							heightOfCurrentLine_PtInDefaultUserSpace,
							ruleOffset,
							ruleHorizontalPosition,
							ruleThickness,
							ruleColorRed,
							ruleColorGreen,
							ruleColorBlue,
							ruleColorOpacity,
							ruleStyle);
						(getAGMPort()).stroke(renderXFARulePath3);
					}
				}
			}
		}
	}
	
	/**
	 * Strokes up to three leader rules across the leader's width, using the same attribute rules
	 * as the text decorations. Unlike drawTextDecorations it has no early return on transparent
	 * text, and it draws nothing unless the rule style attribute is a keyword other than "none".
	 */
	private void drawLeaderRule(double x_PtInDefaultUserSpace,
		double y_PtInDefaultUserSpace,
		double width_PtInDefaultUSerSpace,
		double heightOfCurrentLine_PtInDefaultUserSpace,
		AFMLAttributeMap attributeMap)
		throws AGMException
	{
			//
			// Font size, the decoration rules are specified in terms of em.
			//
			double fontSize = 10.0;

			// The color and opacity of the leader rule defaults to the color and
			// opacity of the text.
			//
			double colorRed = 0.0;
			double colorGreen = 0.0;
			double colorBlue = 0.0;
			double colorOpacity = 1.0;
			{
				// Text fill color, when set and of color class, becomes the default rule color.
				AFMLAttribute__Abstract attribute = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_TextFillColor);

				if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
				{
					colorRed = ((AFMLAttribute_Color)attribute).getColorRedFactor();
					colorGreen = ((AFMLAttribute_Color)attribute).getColorGreenFactor();
					colorBlue = ((AFMLAttribute_Color)attribute).getColorBlueFactor();
					colorOpacity = ((AFMLAttribute_Color)attribute).getColorOpacityFactor();
				}
			}

			{
				// Font size replaces the 10 point default only when set and of length class.
				AFMLAttribute__Abstract attribute = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_FontSize);

				if ((attribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
					(attribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length))
				{
					fontSize = ((AFMLAttribute_Length)attribute).getLength();
				}
			}

			{
				// A missing style, or one of another attribute class, draws no leader rule,
				// because the keyword is the only switch.
				AFMLAttribute__Abstract style = attributeMap.getAttribute(
					AFMLAttribute__TypeId.InlineText_LeaderRuleStyle);
				if (style.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword)
				{
					String ruleStyle = ((AFMLAttribute_Keyword) style).getKeyword();

					// "none", compared ignoring case, also switches the rule off.
					if (!ruleStyle.equalsIgnoreCase("none"))
					{
						double ruleColorRed = colorRed;
						double ruleColorGreen = colorGreen;
						double ruleColorBlue = colorBlue;
						double ruleColorOpacity = colorOpacity;

						// Own rule color overrides the text color only when set and of color
						// class.
						AFMLAttribute__Abstract ruleColor = attributeMap.getAttribute(
							AFMLAttribute__TypeId.InlineText_LeaderRuleColor);
						if ((ruleColor.getAttributeTypeId() != AFMLAttribute__TypeId.unset) &&
							(ruleColor.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color))
						{
							ruleColorRed = ((AFMLAttribute_Color) ruleColor).getColorRedFactor();
							ruleColorGreen = ((AFMLAttribute_Color) ruleColor).getColorGreenFactor();
							ruleColorBlue = ((AFMLAttribute_Color) ruleColor).getColorBlueFactor();
							ruleColorOpacity = ((AFMLAttribute_Color) ruleColor).getColorOpacityFactor();
						}

						
						// Count defaults to 1; zero or less draws none and more than three still
						// draws three.
						int ruleCount = 1;
						{
							AFMLAttribute__Abstract count = attributeMap.getAttribute(
								AFMLAttribute__TypeId.InlineText_LeaderRuleCount);
							if (count.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer)
							{
								ruleCount = ((AFMLAttribute_Integer) count).getInteger();
							}
						}
						
						// Default thickness is 5% of the font size, 0.5 for the 10 point default.
						double ruleThickness = fontSize * 0.05;
						{
							AFMLAttribute__Abstract thickness = attributeMap.getAttribute(
								AFMLAttribute__TypeId.InlineText_LeaderRuleThickness);

							if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
							{
								ruleThickness = ((AFMLAttribute_EMLength) thickness).getEMLengthFactor() * fontSize;
							}
							else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
							{
								ruleThickness = ((AFMLAttribute_Percentage) thickness).getFactor() * fontSize;
							}
							else if (thickness.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
							{
								ruleThickness = ((AFMLAttribute_Length) thickness).getLength();
							}
						}
						
						// By default the rule lies one thickness below the baseline in layout
						// space.
						double ruleHorizontalPosition = ruleThickness;
						{
							AFMLAttribute__Abstract position = attributeMap.getAttribute(
								AFMLAttribute__TypeId.InlineText_LeaderRulePosition_Horizontal);


							if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
							{
								ruleHorizontalPosition = ((AFMLAttribute_EMLength)position).getEMLengthFactor() *
									fontSize;
							}
							else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
							{
								ruleHorizontalPosition = ((AFMLAttribute_Percentage)position).getFactor() *
									fontSize;
							}
							else if (position.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
							{
								ruleHorizontalPosition = ((AFMLAttribute_Length)position).getLength();
							}
						}
						
						// Default gap of two thicknesses between stacked rules.
						double ruleSeparation = ruleThickness * 2.0;
						{
							AFMLAttribute__Abstract separation = attributeMap.getAttribute(
								AFMLAttribute__TypeId.InlineText_LeaderRuleSeparation);

							if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength)
							{
								ruleSeparation = ((AFMLAttribute_EMLength) separation).getEMLengthFactor() *
									fontSize;
							}
							else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage)
							{
								ruleSeparation = ((AFMLAttribute_Percentage) separation).getFactor() *
									fontSize;
							}
							else if (separation.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
							{
								ruleSeparation = ((AFMLAttribute_Length) separation).getLength();
							}
						}
						
						// Negated after the baseline has been mirrored so the rule stays below it.
						if (getPlusYIsUp())
						{
							ruleHorizontalPosition = - ruleHorizontalPosition;
							ruleSeparation = - ruleSeparation;
						}
						

						// Zero offset for every leader rule.
						double ruleOffset = 0;

						if (ruleCount > 0)
						{
							// First rule at the computed position from the baseline.
							RenderXFARulePath renderXFARulePath1 = new RenderXFARulePath(
								x_PtInDefaultUserSpace,
								y_PtInDefaultUserSpace,
								width_PtInDefaultUSerSpace,
								heightOfCurrentLine_PtInDefaultUserSpace,
								ruleOffset,
								ruleHorizontalPosition,
								ruleThickness,
								ruleColorRed,
								ruleColorGreen,
								ruleColorBlue,
								ruleColorOpacity,
								ruleStyle);
							(getAGMPort()).stroke(renderXFARulePath1);
						}
						if (ruleCount > 1)
						{
							// Second rule, one separation further.
							RenderXFARulePath renderXFARulePath2 = new RenderXFARulePath(
								x_PtInDefaultUserSpace,
								y_PtInDefaultUserSpace + ruleSeparation,
								width_PtInDefaultUSerSpace,
								heightOfCurrentLine_PtInDefaultUserSpace,
								ruleOffset,
								ruleHorizontalPosition,
								ruleThickness,
								ruleColorRed,
								ruleColorGreen,
								ruleColorBlue,
								ruleColorOpacity,
								ruleStyle);
							(getAGMPort()).stroke(renderXFARulePath2);
						}
						if (ruleCount > 2)
						{
							// Third rule, two separations further.
							RenderXFARulePath renderXFARulePath3 = new RenderXFARulePath(
								x_PtInDefaultUserSpace,
								y_PtInDefaultUserSpace + ruleSeparation + ruleSeparation,
								width_PtInDefaultUSerSpace,
								heightOfCurrentLine_PtInDefaultUserSpace,
								ruleOffset,
								ruleHorizontalPosition,
								ruleThickness,
								ruleColorRed,
								ruleColorGreen,
								ruleColorBlue,
								ruleColorOpacity,
								ruleStyle);
							(getAGMPort()).stroke(renderXFARulePath3);
						}
					}

				}
			}
	}

	/**
	 * Moves the counters on as nodes close. Entering a page or panel resets regionIndex while
	 * leaving it advances pageIndex, so a page's regions are numbered from zero within it.
	 */
	@Override
	public void exitingNode(
		AFMLTreeNode__Abstract node,
		double contentOriginX1_PtInDefaultUserSpace,
		double contentOriginY1_PtInDefaultUserSpace,
		double allocationAreaWidth_Pt,
		double pageBoxHeight_Pt,
		int requestedPhase)
	{
		if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage) ||
			(node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel))
		{
			// Pages and panels share one counter, so targetPage indexes both kinds together.
			pageIndex++;
		}
		else if ((node.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal))
		{
			// Leaving any RegionMinimal node clears the flag, so painting stops when the target
			// region closes; later regions cannot match because regionIndex or pageIndex has moved
			// past the target.
			inTargetRegion = false;
			regionIndex++;
		}
	}
	/**
	 * Port that receives the fills, shows and strokes.
	 */
	public AGMPort getAGMPort()  { return this.agmPort; }
	/**
	 * Read by every y-mirroring and sign-flipping step.
	 */
	public boolean getPlusYIsUp() { return this.plusYIsUp; }
}
