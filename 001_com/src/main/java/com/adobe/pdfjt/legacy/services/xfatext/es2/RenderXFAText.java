/*
 * Paints a single page region of a laid-out result tree onto an AGM port, drawing backgrounds,
 * glyph runs, leader rules and underline, line-through and overline decorations. A tree walk
 * drives it through enteringNode and exitingNode, and the renderMode argument picks the layer: 0
 * fills backgrounds, 2 shows glyphs and leader rules, and 3 strokes text decorations. Page and
 * region counters, together with the inTargetRegion flag, carry state between calls, so nodes must
 * arrive in tree order with each exit after that node's children. Coordinates are flipped against
 * the page height when plusYIsUp is set, and AGM failures are rethrown as AFMLException.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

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
 *  Render callback that draws the text, leaders, decorations and backgrounds
 *  of one target region into an AGM port
 */
public class RenderXFAText implements AFMLRenderCallback
{
    /**
     *  The agm
     */
    private AGMPort            agmPort;
    /**
     * When true, every computed y becomes pageHeight minus y, and decoration offsets and
     * separations are negated, so drawing works in a y-up space.
     */
    private boolean plusYIsUp;
    /**
     * Zero-based index of the page or panel whose region is drawn, compared against pageIndex.
     */
    private int targetPage;
    /**
     * Zero-based index, within the target page, of the minimal region to draw, compared against
     * regionIndex.
     */
    private int targetRegion;
    /**
     * Count of SubstratePage and SubstratePanel nodes exited so far since the last ResultTree_Data
     * node, so it names the page currently being walked.
     */
    private int pageIndex;
    /**
     * Count of RegionMinimal nodes exited on the current page. Entering a page or panel resets it
     * to zero.
     */
    private int regionIndex;
    /**
     * Set on entering the minimal region whose page and region indices match the targets, and
     * cleared when any RegionMinimal is exited. Every drawing branch checks it.
     */
    private boolean inTargetRegion;

    /**
     * The port arrives as a plain Object and is cast at once, so a port that is not an AGMPort
     * fails here with a ClassCastException rather than during drawing.
     */
    public RenderXFAText( Object port, boolean aPlusYIsUp, int targetPage, int targetRegion)
    {
        this.agmPort = (AGMPort)port;
        this.plusYIsUp = aPlusYIsUp;
        this.targetPage = targetPage;
        this.targetRegion = targetRegion;
        // Counters start at zero, matching the reset done when a ResultTree_Data node is entered,
        // so a walk that begins below that node still counts from the first page.
        pageIndex = 0;
        regionIndex = 0;
        inTargetRegion = false;
    }

    /**
     * Dispatches on the node's type or class id. Structural nodes update the page and region
     * counters, while word, leader and graphic nodes in the target region draw their own layer for
     * the given renderMode. After that, a separate check fills the padded background of container
     * nodes in mode 0. Because the region match is set before that check, a matching RegionMinimal
     * paints its own background in the same call.
     */
    @Override
    public void enteringNode( AFMLTreeNode__Abstract anAFMLTreeNode,
                              double originX,
                              double originY,
                              double parentWidth,
                              double pageHeight,
                              int renderMode ) throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLException
    {
        // Reused for every attribute lookup in this method. Each read checks the class id before
        // casting, so a value of an unexpected class is ignored instead of failing the cast.
        AFMLAttribute__Abstract zAttribute;
        // The data root starts a new walk, so every counter and the region flag return to their
        // starting state.
        if ( anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Data )
        {
            pageIndex = 0;
            regionIndex = 0;
            inTargetRegion = false;
        }
        else if (    anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage
                  || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel )
        {
            // Region numbering restarts for each page or panel. The page counter itself only moves
            // forward in exitingNode.
            regionIndex = 0;
        }
        else if ( anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal )
        {
            // Example: with targetPage 1 and targetRegion 0, the first page's exit makes pageIndex
            // 1, entering the second page resets regionIndex to 0, and that page's first
            // RegionMinimal then sets the flag.
            if (( targetPage == pageIndex ) && ( targetRegion == regionIndex ))
                inTargetRegion = true;
        }
        else if (    anAFMLTreeNode.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeWordReference
                  && inTargetRegion )
        {
            // Words are matched by class id rather than type id, so every node class of word
            // reference is drawn here, but only inside the target region.
            AFMLResultTree_TextWordCacheReference anAFMLResultTree_TextWordCacheReference = (AFMLResultTree_TextWordCacheReference)anAFMLTreeNode;
            // The attributed run holds the glyphs, advances and per-element styles shared by the
            // word, and the word covers a glyph range within it.
            AFMLResultTree_WordCacheAttributedRun zWordCacheAttributedRun = anAFMLResultTree_TextWordCacheReference.getAttributedRun();
            // Passed unchanged to each glyph show object built for this word.
            double HalfLetterspaceOptimum = anAFMLResultTree_TextWordCacheReference.get_DerivedUnjustified_HalfLetterspaceOptimum();
            // xL stays at the left edge of the content area for backgrounds and decorations, while
            // xR is the pen position that the glyph loop moves.
            double xL = originX + anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getX1();
            double xR = xL;
            // Baseline position: the content top plus the font height before the baseline.
            // Example: originY 50, content Y1 10 and height before baseline 8 give y 68.
            double y = originY + anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_TextWordCacheReference.get_DerivedUnjustified_FontHeightPrecedingBaseline();
            double width = anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getW();
            // Always zero, and passed as the height argument of every rule path built for this
            // word.
            double height = 0;
            // Example: with pageHeight 792, a y of 68 becomes 724.
            if ( getPlusYIsUp() )
            {
                y = pageHeight - y;
            }
            // Background layer. The rectangle spans the content area widened vertically by half
            // the leading on each side.
            if ( renderMode == 0 )
            {
                zAttribute = anAFMLResultTree_TextWordCacheReference.getAttribute(AFMLAttribute__TypeId.Area_BackgroundColor);
                // An unset attribute or a non-colour value leaves the word without a background.
                if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                {
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                    {
                        double alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        double red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                        double green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                        double blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                        double opacity = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        // A fully transparent colour is skipped, so no fill call reaches the port.
                        if ( alpha != 0.0 )
                        {
                            double HalfLeadingOptimum = anAFMLResultTree_TextWordCacheReference.get_DerivedUnjustified_HalfLeadingOptimum();
                            // Example: content Y1 10, height 12 and half leading 1 with originY 0
                            // give yT 9 and yB 23, a band 14 units tall.
                            double yT = originY + anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getY1() - HalfLeadingOptimum;
                            double yB = originY + anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_TextWordCacheReference.get_JustifiedResult_ContentArea().getH() + HalfLeadingOptimum;
                            // Both edges flip, so under a y-up space yT ends up numerically larger
                            // than yB.
                            if ( getPlusYIsUp() )
                            {
                                yT = pageHeight - yT;
                                yB = pageHeight - yB;
                            }
                            // xR still equals xL at this point, so the rectangle runs from the
                            // content left edge across the content width.
                            RenderXFABackgroundPath aRenderXFABackgroundPath = new RenderXFABackgroundPath( xL, yT, xR + width, yB, red, green, blue, opacity );
                            try
                            {
                                getAGMPort().fill( aRenderXFABackgroundPath );
                            }
                            catch ( AGMException exception2 )
                            {
                                // AGM errors are wrapped so that callers only deal with
                                // AFMLException.
                                throw new AFMLException( exception2 );
                            }
                        }
                    }
                }
            }
            // Glyph layer. The word is drawn in subruns split at font changes and, for monospace
            // pitch, at comb cell boundaries, and each subrun gets its own show call at the
            // current pen x.
            if ( renderMode == 2 )
            {
                // With no usable fill colour the text is treated as opaque and drawn.
                double alpha = 1.0;
                zAttribute = anAFMLTreeNode.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
                if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                {
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                    {
                        alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                    }
                }
                // A zero text fill opacity draws nothing for this word in this mode, and the pen
                // is not advanced either.
                if ( alpha != 0.0 )
                {
                    double derivedWordMonospacePitch = 0;
                    boolean bRTLPitch = false;

                    // A forced monospace pitch applies only when the attribute is a Length. Any
                    // other value keeps the pitch at zero, which selects proportional advances
                    // below.
                    zAttribute = anAFMLResultTree_TextWordCacheReference.getAttribute( AFMLAttribute__TypeId.InlineText_FontForceMonospacePitch );
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        derivedWordMonospacePitch = ((AFMLAttribute_Length)zAttribute).getLength();
                    }

                    // The loop below runs while the subrun start is below wordLastGlyph, so that
                    // index works as an exclusive end of the word's range.
                    int wordFirstGlyph = anAFMLResultTree_TextWordCacheReference.getFirstGlyphIndex();
                    int wordLastGlyph = anAFMLResultTree_TextWordCacheReference.getLastGlyphIndex();

                    int nextRFirst = wordFirstGlyph;
                    // First subrun: from the word's first glyph to the limit the run reports for
                    // the font attribute, capped at wordLastGlyph.
                    int nextRLimit = zWordCacheAttributedRun.getSubrunLimit( nextRFirst, wordLastGlyph, ElementAttribute.font );
                    if ( derivedWordMonospacePitch > 0.0 )
                    {
                        // In comb mode a subrun is cut before the first element that carries the
                        // newComb inter-element style, which makes each subrun one comb cell. The
                        // search starts one past the subrun start, so a cell mark on the starting
                        // element never yields an empty subrun.
                        for ( int k = nextRFirst+1; k < nextRLimit; ++k )
                        {
                            if ( ((Boolean)zWordCacheAttributedRun.getInterElementStyleBefore( k, PDF16PlainTextFormatter.newComb )).booleanValue() )
                            {
                                nextRLimit = k;
                                break;
                            }
                        }
                        // The bidi level of the first glyph decides the direction of the whole
                        // comb word. A missing or non-Integer value keeps left-to-right layout.
                        Object bidiLevelAsInteger = zWordCacheAttributedRun.getElementStyle( nextRFirst, ElementAttribute.bidiLevel );
                        if ( bidiLevelAsInteger != null )
                        {
                            if ( bidiLevelAsInteger instanceof Integer )
                            {
                                int bidiLevel = ((Integer)bidiLevelAsInteger).intValue();
                                // An odd embedding level means right-to-left, so the cells are
                                // laid out from the right end of the word towards the left.
                                if ( (bidiLevel & 0x01) != 0 )
                                {
                                    bRTLPitch = true;
                                    // Example: first glyph 0, wordLastGlyph 4 and pitch 10 move xR
                                    // right by (4 - 1) * 10 = 30. With one glyph per cell, the
                                    // cells are then drawn at 30, 20, 10 and 0.
                                    xR = xR + ( ( ( wordLastGlyph-(nextRFirst+1) ) ) * derivedWordMonospacePitch );
                                }
                            }
                        }
                    }
                    // Each pass draws one subrun, advances the pen, and computes the next subrun
                    // using the same comb truncation as before the loop.
                    while ( nextRFirst < wordLastGlyph )
                    {
                        double halfAdjustment = 0.0;
                        if ( derivedWordMonospacePitch > 0.0 )
                        {
                            // Centres the subrun inside its comb cell. Example: pitch 10 with
                            // subrun advances summing to 6 leaves 4, so the glyphs start 2 units
                            // into the cell.
                            double combwidth = derivedWordMonospacePitch;
                            for ( int k = nextRFirst; k < nextRLimit; ++k )
                            {
                                combwidth -= zWordCacheAttributedRun.getAdvanceXInScaledPoints( k );
                            }
                            halfAdjustment = combwidth / 2.0;
                        }
                        // The show object gets the run, the word's attribute map, the centred pen
                        // position, the baseline y, the subrun bounds, the requested scale-to-fit
                        // factor and the half letterspace.
                        RenderXFATextShow aRenderXFATextShow = new RenderXFATextShow( zWordCacheAttributedRun, anAFMLResultTree_TextWordCacheReference.getAttributeMap(), xR+halfAdjustment, y,
                                                                                     nextRFirst, nextRLimit,
                                                                                     anAFMLResultTree_TextWordCacheReference.get_Requested_ScaleToFitFactor(),
                                                                                     HalfLetterspaceOptimum );
                        // The check reads the font style of the word's first glyph, not of the
                        // current subrun. When it is null, nothing is shown, but the pen still
                        // advances below.
                        if ( anAFMLResultTree_TextWordCacheReference.getAttributedRun().getElementStyle(wordFirstGlyph, ElementAttribute.font ) != null )
                        {
                            try
                            {
                                getAGMPort().show( aRenderXFATextShow );
                            }
                            catch ( AGMException exception3 )
                            {
                                throw new AFMLException( exception3 );
                            }
                        }
                        // Comb cells move the pen by exactly one pitch, whatever the glyph
                        // advances are.
                        if ( derivedWordMonospacePitch > 0.0 )
                        {
                            if ( bRTLPitch )
                            {
                                // In right-to-left comb layout the pen steps left one cell per
                                // subrun.
                                xR += - derivedWordMonospacePitch;
                            }
                            else
                            {
                                xR += derivedWordMonospacePitch;
                            }
                        }
                        else
                        {
                            // Proportional layout moves the pen by the summed x advances of the
                            // subrun's glyphs.
                            for ( int k = nextRFirst; k < nextRLimit; ++k )
                            {
                                xR += zWordCacheAttributedRun.getAdvanceXInScaledPoints( k );
                            }
                        }
                        // The next subrun starts where the last one ended. Once that start reaches
                        // wordLastGlyph, the loop ends.
                        nextRFirst = nextRLimit;
                        nextRLimit = zWordCacheAttributedRun.getSubrunLimit( nextRFirst, wordLastGlyph, ElementAttribute.font );
                        if ( derivedWordMonospacePitch > 0.0 )
                        {
                            // The same cell truncation as for the first subrun, so each pass in
                            // comb mode handles exactly one cell.
                            for ( int k = nextRFirst+1; k < nextRLimit; ++k )
                            {
                                if ( ((Boolean)zWordCacheAttributedRun.getInterElementStyleBefore( k, PDF16PlainTextFormatter.newComb )).booleanValue() )
                                {
                                    nextRLimit = k;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Decoration layer. It uses the unflipped content left edge, the baseline y and the
            // full content width, so the lines span the whole word whatever the glyph subruns did.
            if ( renderMode == 3 )
            {
                try
                {
                    // The font height before the baseline is passed as the anchor the overline
                    // default offset uses to rise above the text. The all-space flag lets
                    // score-spaces settings skip blank words.
                    drawTextDecorations( xL, y, width, height, anAFMLResultTree_TextWordCacheReference.get_DerivedUnjustified_FontHeightPrecedingBaseline(),
                                         anAFMLResultTree_TextWordCacheReference.getAttributeMap(), anAFMLResultTree_TextWordCacheReference.isAllSpace() );
                }
                catch ( AGMException exception4 )
                {
                    throw new AFMLException( exception4 );
                }
            }
        }
        else if ( anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_InlineLeader && inTargetRegion )
        {
            // Leaders get the same geometry as words: content-area left edge, baseline y and
            // content width, with the same y flip.
            AFMLResultTree_InlineLeader anAFMLResultTree_InlineLeader = (AFMLResultTree_InlineLeader)anAFMLTreeNode;
            double xL = originX + anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getX1();
            double xR = xL;
            double y = originY + anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_InlineLeader.get_DerivedUnjustified_FontHeightPrecedingBaseline();
            double width = anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getW();
            double height = 0;
            if ( getPlusYIsUp() )
            {
                y = pageHeight - y;
            }
            // The background fill here mirrors the word case, using the leader's own content area
            // and half leading.
            if ( renderMode == 0 )
            {
                zAttribute = anAFMLResultTree_InlineLeader.getAttribute(AFMLAttribute__TypeId.Area_BackgroundColor);
                if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                {
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                    {
                        double alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        double red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                        double green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                        double blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                        double opacity = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        if ( alpha != 0.0 )
                        {
                            double HalfLeadingOptimum = anAFMLResultTree_InlineLeader.get_DerivedUnjustified_HalfLeadingOptimum();
                            double yT = originY + anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getY1() - HalfLeadingOptimum;
                            double yB = originY + anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_InlineLeader.get_JustifiedResult_ContentArea().getH() + HalfLeadingOptimum;
                            if ( getPlusYIsUp() )
                            {
                                yT = pageHeight - yT;
                                yB = pageHeight - yB;
                            }
                            // xR equals xL here, because leaders never move the pen.
                            RenderXFABackgroundPath aRenderXFABackgroundPath = new RenderXFABackgroundPath( xL, yT, xR + width, yB, red, green, blue, opacity );
                            try
                            {
                                getAGMPort().fill( aRenderXFABackgroundPath );
                            }
                            catch ( AGMException exception2 )
                            {
                                throw new AFMLException( exception2 );
                            }
                        }
                    }
                }
            }
            // A leader draws a rule, not glyphs, in mode 2, and draws nothing in mode 3.
            if ( renderMode == 2 )
            {
                try
                {
                    drawLeaderRule( xL, y, width, height, anAFMLResultTree_InlineLeader.getAttributeMap() );
                }
                catch ( AGMException exception4 )
                {
                    throw new AFMLException( exception4 );
                }
            }
        }
        else if ( anAFMLTreeNode.getNodeClassId() == AFMLTreeNode__ClassId.NodeClassId_ResultTreeGraphicOrImageNode && inTargetRegion )
        {
            // Inline graphics and images only get a background in mode 0. Their content is not
            // drawn by this callback, so y is computed but not used by the fill.
            AFMLResultTree_InlineGraphic anAFMLResultTree_InlineGraphic = (AFMLResultTree_InlineGraphic)anAFMLTreeNode;
            double xL = originX + anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getX1();
            double y = originY + anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_InlineGraphic.get_DerivedUnjustified_FontHeightPrecedingBaseline();
            double width = anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getW();
            if ( getPlusYIsUp() )
            {
                y = pageHeight - y;
            }
            if ( renderMode == 0 )
            {
                zAttribute = anAFMLResultTree_InlineGraphic.getAttribute(AFMLAttribute__TypeId.Area_BackgroundColor);
                if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                {
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                    {
                        double alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        double red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                        double green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                        double blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                        double opacity = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        if ( alpha != 0.0 )
                        {
                            double HalfLeadingOptimum = anAFMLResultTree_InlineGraphic.get_DerivedUnjustified_HalfLeadingOptimum();
                            double yT = originY + anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getY1() - HalfLeadingOptimum;
                            double yB = originY + anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getY1() + anAFMLResultTree_InlineGraphic.get_JustifiedResult_ContentArea().getH() + HalfLeadingOptimum;
                            if ( getPlusYIsUp() )
                            {
                                yT = pageHeight - yT;
                                yB = pageHeight - yB;
                            }
                            // The right edge is built from xL because this branch keeps no pen
                            // position.
                            RenderXFABackgroundPath aRenderXFABackgroundPath = new RenderXFABackgroundPath( xL, yT, xL + width, yB, red, green, blue, opacity );
                            try
                            {
                                getAGMPort().fill( aRenderXFABackgroundPath );
                            }
                            catch ( AGMException exception2 )
                            {
                                throw new AFMLException( exception2 );
                            }
                        }
                    }
                }
            }
        }
        else if (
                       anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Block
                || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockLineComponent
                                     )
        {
            // Currently ignored
        }


        // Any result-tree node that has a background color attribute
        if ( inTargetRegion && (
                       anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMulticolumn
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Block
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockSingleLine
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_BlockLineComponent
                    || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_Inline
                          ) && renderMode == 0 )
        {
            // Container nodes fill their allocation area grown by padding on each side, unlike
            // words and leaders, which use their content area plus half leading. Block and
            // BlockLineComponent, skipped in the branch above, are painted here.
            zAttribute = ((AFMLResultTree__Abstract)anAFMLTreeNode).getAttribute(AFMLAttribute__TypeId.Area_BackgroundColor);
            if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
            {
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                {
                    double alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                    double red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                    double green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                    double blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                    double opacity = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                    // The padding lookups happen only for a visible colour, so transparent
                    // backgrounds cost nothing further.
                    if ( alpha != 0.0 )
                    {
                        // Each padding side defaults to zero unless its optimum attribute is a
                        // Length, so a missing side adds nothing to the rectangle.
                        double paddingafter = 0.0;
                        double paddingbefore = 0.0;
                        double paddingend = 0.0;
                        double paddingstart = 0.0;
                        zAttribute = ((AFMLResultTree__Abstract)anAFMLTreeNode).getAttribute(AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                        {
                            paddingafter = ((AFMLAttribute_Length)zAttribute).getLength();
                        }
                        zAttribute = ((AFMLResultTree__Abstract)anAFMLTreeNode).getAttribute(AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                        {
                            paddingbefore = ((AFMLAttribute_Length)zAttribute).getLength();
                        }
                        zAttribute = ((AFMLResultTree__Abstract)anAFMLTreeNode).getAttribute(AFMLAttribute__TypeId.Area_PaddingEndOptimum);
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                        {
                            paddingend = ((AFMLAttribute_Length)zAttribute).getLength();
                        }
                        zAttribute = ((AFMLResultTree__Abstract)anAFMLTreeNode).getAttribute(AFMLAttribute__TypeId.Area_PaddingStartOptimum);
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                        {
                            paddingstart = ((AFMLAttribute_Length)zAttribute).getLength();
                        }

                        // Example: allocation X1 20, width 100, start padding 5 and end padding 5
                        // with originX 0 give xL 15 and width 110.
                        double xL = originX + ((AFMLResultTree__Abstract)anAFMLTreeNode).get_JustifiedResult_AllocationArea().getX1() - paddingstart;
                        double width = ((AFMLResultTree__Abstract)anAFMLTreeNode).get_JustifiedResult_AllocationArea().getW() + paddingstart + paddingend;

                        // Before padding pushes the top edge up and after padding pushes the
                        // bottom edge down, in the unflipped y-down space.
                        double yT = originY + ((AFMLResultTree__Abstract)anAFMLTreeNode).get_JustifiedResult_AllocationArea().getY1() - paddingbefore;
                        double yB = originY + ((AFMLResultTree__Abstract)anAFMLTreeNode).get_JustifiedResult_AllocationArea().getY1() + ((AFMLResultTree__Abstract)anAFMLTreeNode).get_JustifiedResult_AllocationArea().getH() + paddingafter;
                        // The flip comes after padding is applied, so padding always grows the box
                        // away from its content in either orientation.
                        if ( getPlusYIsUp() )
                        {
                            yT = pageHeight - yT;
                            yB = pageHeight - yB;
                        }
                        // The rectangle runs from xL to xL plus the padded width.
                        RenderXFABackgroundPath aRenderXFABackgroundPath = new RenderXFABackgroundPath( xL, yT, xL + width, yB, red, green, blue, opacity );
                        try
                        {
                            getAGMPort().fill( aRenderXFABackgroundPath );
                        }
                        catch ( AGMException exception2 )
                        {
                            throw new AFMLException( exception2 );
                        }

                    }
                }
            }
        }
    }

    /**
     * Strokes underline, then line-through, then overline for one word, each only when its enable
     * keyword matches. Every decoration takes colour, style, count, thickness, offset and
     * separation from the map, falling back to the text fill colour and to defaults scaled from
     * the font size. AGM errors propagate to the caller, which wraps them.
     */
    private void drawTextDecorations( double xL, double y, double width, double height, double anchorY, AFMLAttributeMap anAFMLAttributeMap, boolean allSpace ) throws AGMException
    {
        // Font size used to scale the default and em or percentage sizes when the map holds no
        // Length font size.
        double derivedFontSize = 10.0;

        double red = 0.0;
        double green = 0.0;
        double blue = 0.0;
        double alpha = 1.0;

        // Decorations inherit the text fill colour. Without one, they default to opaque black.
        AFMLAttribute__Abstract zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
        if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
        {
            if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
            {
                red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
            }
        }

        // A transparent text fill suppresses all three decorations, even those with an opaque
        // colour of their own.
        if ( alpha != 0.0 )
        {
            // Example: a Length font size of 12 replaces the default of 10, making the default
            // thickness 0.6.
            zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_FontSize);
            if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
            {
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                    derivedFontSize = ((AFMLAttribute_Length)zAttribute).getLength();
                }
            }

            // Underline is on only when the enable attribute is a keyword equal to underline,
            // ignoring case. Any other value or class turns it off.
            zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineEnable);
            boolean enable = zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                             ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "underline" );
            if ( enable )
            {
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineScoreSpaces);
                // Blank words are skipped only when the keyword is disable and the word is all
                // spaces. Otherwise the rule is drawn, so spaces are scored by default.
                boolean scorespaces = true;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                     ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "disable" ) &&
                     allSpace )
                {
                    scorespaces = false;
                }
                if ( scorespaces )
                {
                    // Start from the text fill colour and override it only with a set colour
                    // attribute.
                    double Underlinered = red;
                    double Underlinegreen = green;
                    double Underlineblue = blue;
                    double Underlinealpha = alpha;
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineColor);
                    if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                    {
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                        {
                            Underlinered = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                            Underlinegreen = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                            Underlineblue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                            Underlinealpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        }
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineStyle);
                    // The style keyword is handed to the rule path without being checked here, and
                    // solid is used when no keyword is present.
                    String UnderlineStyle = "solid";
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword )
                    {
                        UnderlineStyle = ((AFMLAttribute_Keyword)zAttribute).getKeyword();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineCount);
                    // Counts of 0 or below draw no lines, and counts above 3 still draw at most
                    // three.
                    int count = 1;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
                    {
                        count = ((AFMLAttribute_Integer)zAttribute).getInteger();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineThickness);
                    // Example: font size 10 gives a default thickness of 0.5. An em length of 0.1
                    // gives 1.0, and a Length is used as given.
                    double underlinethickness = derivedFontSize * 0.05;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        underlinethickness = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        underlinethickness = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        underlinethickness = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlinePosition_Horizontal);
                    // The default offset is 2.5 times the thickness below the baseline in y-down
                    // terms, for example 1.25 at font size 10.
                    double Underlineoffset = underlinethickness * 2.5;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        Underlineoffset = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        Underlineoffset = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        Underlineoffset = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationUnderlineSeparation);
                    // The gap between repeated lines defaults to twice the thickness, for example
                    // 1.0 at font size 10, and each extra line is moved one more gap further down.
                    double UnderlineDoubleLineSeparation = underlinethickness * 2.0;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        UnderlineDoubleLineSeparation = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        UnderlineDoubleLineSeparation = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        UnderlineDoubleLineSeparation = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    // Offset and gap flip sign with the y axis, so the underline stays below the
                    // baseline under a y-up space.
                    if ( getPlusYIsUp() )
                    {
                        Underlineoffset = -Underlineoffset;
                        UnderlineDoubleLineSeparation = -UnderlineDoubleLineSeparation;
                    }
                    // Every line of the decoration gets the same zero x offset and the same y
                    // offset. Only the y passed in changes between lines.
                    double xT = 0.0;
                    double yT = Underlineoffset;
                    // First line at the baseline y, with the offset applied through yT.
                    if ( count > 0 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y, width, height, xT, yT, underlinethickness, Underlinered, Underlinegreen, Underlineblue, Underlinealpha, UnderlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    // A second line is moved by one separation, and a third by two separations.
                    if ( count > 1 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + UnderlineDoubleLineSeparation, width, height, xT, yT, underlinethickness, Underlinered, Underlinegreen, Underlineblue, Underlinealpha, UnderlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    if ( count > 2 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + UnderlineDoubleLineSeparation + UnderlineDoubleLineSeparation, width, height, xT, yT, underlinethickness, Underlinered, Underlinegreen, Underlineblue, Underlinealpha, UnderlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                }
            }

            // Line-through follows the same pattern as underline, with its own enable keyword,
            // line-through, and its own attributes.
            zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughEnable);
            enable = zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                     ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "line-through" );
            if ( enable )
            {
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughScoreSpaces);
                boolean scorespaces = true;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                     ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "disable" ) &&
                     allSpace )
                {
                    scorespaces = false;
                }
                if ( scorespaces )
                {
                    double lineThroughRed = red;
                    double lineThroughGreen = green;
                    double lineThroughBlue = blue;
                    double lineThroughAlpha = alpha;
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughColor);
                    if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                    {
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                        {
                            lineThroughRed = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                            lineThroughGreen = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                            lineThroughBlue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                            lineThroughAlpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        }
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughStyle);
                    String LineThroughStyle = "solid";
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword )
                    {
                        LineThroughStyle = ((AFMLAttribute_Keyword)zAttribute).getKeyword();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughCount);
                    int count = 1;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
                    {
                        count = ((AFMLAttribute_Integer)zAttribute).getInteger();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughThickness);
                    double thickness = derivedFontSize * 0.05;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        thickness = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        thickness = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        thickness = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughPosition_Horizontal);
                    // The default offset of six times the thickness upward from the baseline puts
                    // the line through the text body, for example -3 at font size 10.
                    double offset = thickness * -6;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        offset = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        offset = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        offset = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationLineThroughSeparation);
                    double DoubleLineSeparation = thickness * 2.0;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        DoubleLineSeparation = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        DoubleLineSeparation = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        DoubleLineSeparation = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    // As with underline, the offset and gap are negated for y-up drawing.
                    if ( getPlusYIsUp() )
                    {
                        offset = -offset;
                        DoubleLineSeparation = -DoubleLineSeparation;
                    }
                    double xT = 0.0;
                    double yT = offset;
                    if ( count > 0 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y, width, height, xT, yT, thickness, lineThroughRed, lineThroughGreen, lineThroughBlue, lineThroughAlpha, LineThroughStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    if ( count > 1 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + DoubleLineSeparation, width, height, xT, yT, thickness, lineThroughRed, lineThroughGreen, lineThroughBlue, lineThroughAlpha, LineThroughStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    if ( count > 2 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + DoubleLineSeparation + DoubleLineSeparation, width, height, xT, yT, thickness, lineThroughRed, lineThroughGreen, lineThroughBlue, lineThroughAlpha, LineThroughStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                }
            }

            // Overline follows the same pattern, keyed on the overline keyword. Its count is read
            // before its style, which changes nothing since the lookups are independent.
            zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineEnable);
            enable = zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                     ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "overline" );
            if ( enable )
            {
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineScoreSpaces);
                boolean scorespaces = true;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword &&
                     ((AFMLAttribute_Keyword)zAttribute).getKeyword().equalsIgnoreCase( "disable" ) &&
                     allSpace )
                {
                    scorespaces = false;
                }
                if ( scorespaces )
                {
                    double OverlineRed = red;
                    double OverlineGreen = green;
                    double OverlineBlue = blue;
                    double OverlineAlpha = alpha;
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineColor);
                    if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                    {
                        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                        {
                            OverlineRed = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                            OverlineGreen = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                            OverlineBlue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                            OverlineAlpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                        }
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineCount);
                    int count = 1;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
                    {
                        count = ((AFMLAttribute_Integer)zAttribute).getInteger();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineStyle);
                    String OverlineStyle = "solid";
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword )
                    {
                        OverlineStyle = ((AFMLAttribute_Keyword)zAttribute).getKeyword();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineThickness);
                    double OverlineThickness = derivedFontSize * 0.05;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        OverlineThickness = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        OverlineThickness = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        OverlineThickness = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlinePosition_Horizontal);
                    // The default sits above the text: 1.5 thicknesses plus the anchor height
                    // above the baseline. Example: font size 10, thickness 0.5 and anchor 8 give
                    // -0.75 - 8 = -8.75.
                    double Overlineoffset = OverlineThickness * -1.5 - anchorY;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        Overlineoffset = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        Overlineoffset = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        Overlineoffset = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextDecorationOverlineSeparation);
                    // The default gap is negative, so extra overlines stack upward, away from the
                    // text.
                    double OverlineDoubleLineSeparation = OverlineThickness * -2.0;
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                    {
                        OverlineDoubleLineSeparation = ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                    {
                        OverlineDoubleLineSeparation = ((AFMLAttribute_Percentage)zAttribute).getFactor() * derivedFontSize;
                    }
                    else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                    {
                        OverlineDoubleLineSeparation = ((AFMLAttribute_Length)zAttribute).getLength();
                    }
                    if ( getPlusYIsUp() )
                    {
                        Overlineoffset = -Overlineoffset;
                        OverlineDoubleLineSeparation = -OverlineDoubleLineSeparation;
                    }
                    double xT = 0.0;
                    double yT = Overlineoffset;
                    if ( count > 0 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y, width, height, xT, yT, OverlineThickness, OverlineRed, OverlineGreen, OverlineBlue, OverlineAlpha, OverlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    if ( count > 1 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + OverlineDoubleLineSeparation, width, height, xT, yT, OverlineThickness, OverlineRed, OverlineGreen, OverlineBlue, OverlineAlpha, OverlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                    if ( count > 2 )
                    {
                        RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + OverlineDoubleLineSeparation + OverlineDoubleLineSeparation, width, height, xT, yT, OverlineThickness, OverlineRed, OverlineGreen, OverlineBlue, OverlineAlpha, OverlineStyle );
                        getAGMPort().stroke( aRenderXFARulePath );
                    }
                }
            }
        }
    }

    /**
     * Strokes up to three rule lines for a leader. Unlike the decorations, it has no check on the
     * fill colour's opacity, and it draws nothing unless the rule style attribute is a keyword
     * other than none.
     */
    private void drawLeaderRule( double xL, double y, double width, double height, AFMLAttributeMap anAFMLAttributeMap ) throws AGMException
    {
        // The fallback font size and the text-fill colour defaults match those of the decoration
        // drawing.
        double derivedFontSize = 10.0;

        double red = 0.0;
        double green = 0.0;
        double blue = 0.0;
        double alpha = 1.0;

        AFMLAttribute__Abstract zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_TextFillColor);
        if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
        {
            if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
            {
                red = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                green = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                blue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                alpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
            }
        }

        // The font size scales the default, em and percentage thickness, offset and separation.
        zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_FontSize);
        if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
        {
            if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
            {
                derivedFontSize = ((AFMLAttribute_Length)zAttribute).getLength();
            }
        }

        // A missing or non-keyword style means no rule at all, because there is no default style
        // here.
        zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRuleStyle);
        if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Keyword )
        {
            String LineStyle = ((AFMLAttribute_Keyword)zAttribute).getKeyword();
            // The style keyword none, in any case, turns the rule off. Any other keyword is both
            // the switch and the style handed to the rule path.
            boolean enable = !LineStyle.equalsIgnoreCase( "none" );
            if ( enable )
            {
                double Linered = red;
                double Linegreen = green;
                double Lineblue = blue;
                double Linealpha = alpha;
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRuleColor);
                if ( zAttribute.getAttributeTypeId() != AFMLAttribute__TypeId.unset )
                {
                    if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Color )
                    {
                        Linered = ((AFMLAttribute_Color)zAttribute).getColorRedFactor();
                        Linegreen = ((AFMLAttribute_Color)zAttribute).getColorGreenFactor();
                        Lineblue = ((AFMLAttribute_Color)zAttribute).getColorBlueFactor();
                        Linealpha = ((AFMLAttribute_Color)zAttribute).getColorOpacityFactor();
                    }
                }
                // Counts of 0 or below draw nothing, and counts above 3 still draw three lines.
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRuleCount);
                int count = 1;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Integer )
                {
                    count = ((AFMLAttribute_Integer)zAttribute).getInteger();
                }
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRuleThickness);
                double LineThickness = derivedFontSize * 0.05;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                {
                    LineThickness = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                {
                    LineThickness = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                    LineThickness = ((AFMLAttribute_Length)zAttribute).getLength();
                }
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRulePosition_Horizontal);
                // The default offset equals the thickness, for example 0.5 at font size 10,
                // placing the rule just below the baseline in y-down terms.
                double Lineoffset = LineThickness;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                {
                    Lineoffset = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                {
                    Lineoffset = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                    Lineoffset = ((AFMLAttribute_Length)zAttribute).getLength();
                }
                zAttribute = anAFMLAttributeMap.getAttribute(AFMLAttribute__TypeId.InlineText_LeaderRuleSeparation);
                double LineDoubleLineSeparation = LineThickness * 2.0;
                if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_EMLength )
                {
                    LineDoubleLineSeparation = derivedFontSize * ((AFMLAttribute_EMLength)zAttribute).getEMLengthFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Percentage )
                {
                    LineDoubleLineSeparation = derivedFontSize * ((AFMLAttribute_Percentage)zAttribute).getFactor();
                }
                else if ( zAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                    LineDoubleLineSeparation = ((AFMLAttribute_Length)zAttribute).getLength();
                }
                if ( getPlusYIsUp() )
                {
                    Lineoffset = -Lineoffset;
                    LineDoubleLineSeparation = -LineDoubleLineSeparation;
                }
                double xT = 0.0;
                double yT = Lineoffset;
                // Lines are stacked by the separation exactly as in the decorations, each with the
                // same yT offset.
                if ( count > 0 )
                {
                    RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y, width, height, xT, yT, LineThickness, Linered, Linegreen, Lineblue, Linealpha, LineStyle );
                    getAGMPort().stroke( aRenderXFARulePath );
                }
                if ( count > 1 )
                {
                    RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + LineDoubleLineSeparation, width, height, xT, yT, LineThickness, Linered, Linegreen, Lineblue, Linealpha, LineStyle );
                    getAGMPort().stroke( aRenderXFARulePath );
                }
                if ( count > 2 )
                {
                    RenderXFARulePath aRenderXFARulePath = new RenderXFARulePath( xL, y + LineDoubleLineSeparation + LineDoubleLineSeparation, width, height, xT, yT, LineThickness, Linered, Linegreen, Lineblue, Linealpha, LineStyle );
                    getAGMPort().stroke( aRenderXFARulePath );
                }
            }
        }
    }

    /**
     * Only the node type is read. The geometry and mode arguments are unused, because exiting only
     * advances counters.
     */
    @Override
    public void exitingNode( AFMLTreeNode__Abstract anAFMLTreeNode, double param2, double param3, double param4, double param5, int param6 )
    {
        if (    anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePage
             || anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_SubstratePanel )
        {
            // Leaving a page or panel moves to the next page index, so the next page's regions are
            // compared against the new value.
            pageIndex++;
        }
        else if ( anAFMLTreeNode.getNodeTypeId() == AFMLTreeNode__TypeId.ResultTree_RegionMinimal )
        {
            // Leaving any minimal region ends drawing, and the next region on the page gets the
            // next index. A target region therefore matches at most once per page.
            inTargetRegion = false;
            regionIndex++;
        }
    }

    /**
     * The port all fill, show and stroke calls go to, as cast by the constructor.
     */
    public AGMPort getAGMPort()
    {
        return this.agmPort;
    }

    /**
     * Read by every y flip and offset negation in this class.
     */
    public boolean getPlusYIsUp()
    {
        return this.plusYIsUp;
    }
}
