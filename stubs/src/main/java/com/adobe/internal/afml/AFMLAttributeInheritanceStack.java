// Stand-in for com.adobe.internal.afml.AFMLAttributeInheritanceStack (the AFML text layout engine of Adobe, not served by any
// registry): a stack of attribute frames. Each processAttributeX call records the
// raw value of property X in the top frame; processAttributeStyle takes a CSS declaration list. The
// values are read back as typed attributes through AFMLAttributeMap.
package com.adobe.internal.afml;

import java.util.ArrayList;
import java.util.List;

public class AFMLAttributeInheritanceStack {
    private final List<AFMLAttributeMap> frames = new ArrayList<AFMLAttributeMap>();
    private final String formatter;

    public AFMLAttributeInheritanceStack() {
        this(null);
    }

    public AFMLAttributeInheritanceStack(String formatter) {
        this.formatter = formatter;
    }

    public String getFormatter() {
        return formatter;
    }

    /** Pushes a frame that inherits the values of the current top. */
    public void pushInheritable() {
        frames.add(frames.isEmpty() ? new AFMLAttributeMap() : new AFMLAttributeMap(getStackTop()));
    }

    /** Pushes a frame holding all values of the current top. */
    public void pushAll() {
        pushInheritable();
    }

    public void pop() {
        if (!frames.isEmpty())
            frames.remove(frames.size() - 1);
    }

    public int size() {
        return frames.size();
    }

    public AFMLAttributeMap getStackTop() {
        if (frames.isEmpty())
            frames.add(new AFMLAttributeMap());
        return frames.get(frames.size() - 1);
    }

    public AFMLAttribute__Abstract getAttributeFromStackTop(AFMLAttribute__TypeId typeId) {
        return getStackTop().getAttribute(typeId);
    }

    private void set(String property, String value) {
        getStackTop().put(property, value);
    }

    /** Applies a CSS declaration list such as "padding: 4pt; width: 200pt; font-size: 10pt". */
    public void processAttributeStyle(String style) {
        if (style == null)
            return;
        for (String decl : style.split(";")) {
            int colon = decl.indexOf(':');
            if (colon <= 0)
                continue;
            String name = decl.substring(0, colon).trim().toLowerCase();
            String value = decl.substring(colon + 1).trim();
            switch (name) {
            case "padding": processAttributePadding_Shorthand(value); break;
            case "padding-top": processAttributePaddingBefore(value); break;
            case "padding-bottom": processAttributePaddingAfter(value); break;
            case "padding-left": processAttributePaddingStart(value); break;
            case "padding-right": processAttributePaddingEnd(value); break;
            case "height": processAttributeBlockProgressionDimension_Shorthand(value); break;
            case "width": processAttributeInlineProgressionDimension_Shorthand(value); break;
            case "font-size": processAttributeFontSize(value); break;
            case "font-family": processAttributeFontFamily(value); break;
            case "font-weight": processAttributeFontWeight(value); break;
            case "font-style": processAttributeFontStyle(value); break;
            case "color": set("Color", value); break;
            case "background-color": processAttributeBackgroundColor(value); break;
            default: set(name, value); break;
            }
        }
    }

    /** Sets the four paddings from one to four lengths (top, right, bottom, left as in CSS). */
    public void processAttributePadding_Shorthand(String value) {
        String[] v = value.trim().split("\\s+");
        String top = v[0];
        String right = v.length > 1 ? v[1] : top;
        String bottom = v.length > 2 ? v[2] : top;
        String left = v.length > 3 ? v[3] : right;
        set("PaddingBefore", top);
        set("PaddingEnd", right);
        set("PaddingAfter", bottom);
        set("PaddingStart", left);
    }

    public void processAttributeAbsolutePositionLeft_Shorthand(String value) {
        set("AbsolutePositionLeft_Shorthand", value);
    }

    public void processAttributeAbsolutePositionTop_Shorthand(String value) {
        set("AbsolutePositionTop_Shorthand", value);
    }

    public void processAttributeBackgroundColor(String value) {
        set("BackgroundColor", value);
    }

    public void processAttributeBaselineShift(String value) {
        set("BaselineShift", value);
    }

    public void processAttributeBelowBaselineAdjustmentFactor(String value) {
        set("BelowBaselineAdjustmentFactor", value);
    }

    public void processAttributeBidiDirection(String value) {
        set("BidiDirection", value);
    }

    public void processAttributeBidiInternalLevel(String value) {
        set("BidiInternalLevel", value);
    }

    public void processAttributeBidiUnicodeBidi(String value) {
        set("BidiUnicodeBidi", value);
    }

    public void processAttributeBlockProgressionDimension_Shorthand(String value) {
        set("BlockProgressionDimension_Shorthand", value);
    }

    public void processAttributeBlockVAlign(String value) {
        set("BlockVAlign", value);
    }

    public void processAttributeBorderAfterColor(String value) {
        set("BorderAfterColor", value);
    }

    public void processAttributeBorderAfterStyle(String value) {
        set("BorderAfterStyle", value);
    }

    public void processAttributeBorderAfterThickness(String value) {
        set("BorderAfterThickness", value);
    }

    public void processAttributeBorderAfter_Shorthand(String value) {
        set("BorderAfter_Shorthand", value);
    }

    public void processAttributeBorderBeforeColor(String value) {
        set("BorderBeforeColor", value);
    }

    public void processAttributeBorderBeforeStyle(String value) {
        set("BorderBeforeStyle", value);
    }

    public void processAttributeBorderBeforeThickness(String value) {
        set("BorderBeforeThickness", value);
    }

    public void processAttributeBorderBefore_Shorthand(String value) {
        set("BorderBefore_Shorthand", value);
    }

    public void processAttributeBorderEndColor(String value) {
        set("BorderEndColor", value);
    }

    public void processAttributeBorderEndStyle(String value) {
        set("BorderEndStyle", value);
    }

    public void processAttributeBorderEndThickness(String value) {
        set("BorderEndThickness", value);
    }

    public void processAttributeBorderEnd_Shorthand(String value) {
        set("BorderEnd_Shorthand", value);
    }

    public void processAttributeBorderStartColor(String value) {
        set("BorderStartColor", value);
    }

    public void processAttributeBorderStartStyle(String value) {
        set("BorderStartStyle", value);
    }

    public void processAttributeBorderStartThickness(String value) {
        set("BorderStartThickness", value);
    }

    public void processAttributeBorderStart_Shorthand(String value) {
        set("BorderStart_Shorthand", value);
    }

    public void processAttributeBorder_Shorthand(String value) {
        set("Border_Shorthand", value);
    }

    public void processAttributeCollapsibleTrailingSpaces(String value) {
        set("CollapsibleTrailingSpaces", value);
    }

    public void processAttributeDeleteTrailingSpaces(String value) {
        set("DeleteTrailingSpaces", value);
    }

    public void processAttributeFlowAssignmentTableName(String value) {
        set("FlowAssignmentTableName", value);
    }

    public void processAttributeFlowAssignmentTableNameReference(String value) {
        set("FlowAssignmentTableNameReference", value);
    }

    public void processAttributeFlowName(String value) {
        set("FlowName", value);
    }

    public void processAttributeFlowNameReference(String value) {
        set("FlowNameReference", value);
    }

    public void processAttributeFontFamily(String value) {
        set("FontFamily", value);
    }

    public void processAttributeFontForceMonospacePitch(String value) {
        set("FontForceMonospacePitch", value);
    }

    public void processAttributeFontSize(String value) {
        set("FontSize", value);
    }

    public void processAttributeFontStretch(String value) {
        set("FontStretch", value);
    }

    public void processAttributeFontStyle(String value) {
        set("FontStyle", value);
    }

    public void processAttributeFontVariant(String value) {
        set("FontVariant", value);
    }

    public void processAttributeFontWeight(String value) {
        set("FontWeight", value);
    }

    public void processAttributeFont_Shorthand(String value) {
        set("Font_Shorthand", value);
    }

    public void processAttributeGraphic_GraphicContentHeight(String value) {
        set("Graphic_GraphicContentHeight", value);
    }

    public void processAttributeGraphic_GraphicContentWidth(String value) {
        set("Graphic_GraphicContentWidth", value);
    }

    public void processAttributeGraphic_GraphicScaleToFitEnable(String value) {
        set("Graphic_GraphicScaleToFitEnable", value);
    }

    public void processAttributeGraphic_GraphicScaleToFitMaximum(String value) {
        set("Graphic_GraphicScaleToFitMaximum", value);
    }

    public void processAttributeGraphic_GraphicScaleToFitMinimum(String value) {
        set("Graphic_GraphicScaleToFitMinimum", value);
    }

    public void processAttributeGraphic_GraphicScaleToFitStrategy(String value) {
        set("Graphic_GraphicScaleToFitStrategy", value);
    }

    public void processAttributeGraphic_GraphicScalingAllowedHeightFactors(String value) {
        set("Graphic_GraphicScalingAllowedHeightFactors", value);
    }

    public void processAttributeGraphic_GraphicScalingAllowedWidthFactors(String value) {
        set("Graphic_GraphicScalingAllowedWidthFactors", value);
    }

    public void processAttributeGraphic_GraphicScalingAspectRatio(String value) {
        set("Graphic_GraphicScalingAspectRatio", value);
    }

    public void processAttributeGraphic_GraphicScalingMethod(String value) {
        set("Graphic_GraphicScalingMethod", value);
    }

    public void processAttributeGraphic_GraphicSource(String value) {
        set("Graphic_GraphicSource", value);
    }

    public void processAttributeGraphic_GraphicSourcePage(String value) {
        set("Graphic_GraphicSourcePage", value);
    }

    public void processAttributeGraphic_GraphicSourceType(String value) {
        set("Graphic_GraphicSourceType", value);
    }

    public void processAttributeGraphic_InternalGraphicContentDataKey(String value) {
        set("Graphic_InternalGraphicContentDataKey", value);
    }

    public void processAttributeIncludeTrailingSpacesToComputeFontSize(String value) {
        set("IncludeTrailingSpacesToComputeFontSize", value);
    }

    public void processAttributeIndentEnd(String value) {
        set("IndentEnd", value);
    }

    public void processAttributeIndentFirst(String value) {
        set("IndentFirst", value);
    }

    public void processAttributeIndentStart(String value) {
        set("IndentStart", value);
    }

    public void processAttributeInlineProgressionDimension_Shorthand(String value) {
        set("InlineProgressionDimension_Shorthand", value);
    }

    public void processAttributeInlineText_SmallCapsPresetMethod(String value) {
        set("InlineText_SmallCapsPresetMethod", value);
    }

    public void processAttributeInlineText_SmallCapsPresetSize(String value) {
        set("InlineText_SmallCapsPresetSize", value);
    }

    public void processAttributeInlineText_SubscriptPresetMethod(String value) {
        set("InlineText_SubscriptPresetMethod", value);
    }

    public void processAttributeInlineText_SubscriptPresetShift(String value) {
        set("InlineText_SubscriptPresetShift", value);
    }

    public void processAttributeInlineText_SubscriptPresetSize(String value) {
        set("InlineText_SubscriptPresetSize", value);
    }

    public void processAttributeInlineText_SuperscriptPresetMethod(String value) {
        set("InlineText_SuperscriptPresetMethod", value);
    }

    public void processAttributeInlineText_SuperscriptPresetShift(String value) {
        set("InlineText_SuperscriptPresetShift", value);
    }

    public void processAttributeInlineText_SuperscriptPresetSize(String value) {
        set("InlineText_SuperscriptPresetSize", value);
    }

    public void processAttributeJustificationLetterspacingConditionality(String value) {
        set("JustificationLetterspacingConditionality", value);
    }

    public void processAttributeJustificationLetterspacingMaximum(String value) {
        set("JustificationLetterspacingMaximum", value);
    }

    public void processAttributeJustificationLetterspacingMinimum(String value) {
        set("JustificationLetterspacingMinimum", value);
    }

    public void processAttributeJustificationLetterspacingOptimum(String value) {
        set("JustificationLetterspacingOptimum", value);
    }

    public void processAttributeJustificationLetterspacingPrecedence(String value) {
        set("JustificationLetterspacingPrecedence", value);
    }

    public void processAttributeJustificationLetterspacing_Shorthand(String value) {
        set("JustificationLetterspacing_Shorthand", value);
    }

    public void processAttributeJustificationStrategy(String value) {
        set("JustificationStrategy", value);
    }

    public void processAttributeJustificationWordspacingConditionality(String value) {
        set("JustificationWordspacingConditionality", value);
    }

    public void processAttributeJustificationWordspacingMaximum(String value) {
        set("JustificationWordspacingMaximum", value);
    }

    public void processAttributeJustificationWordspacingMinimum(String value) {
        set("JustificationWordspacingMinimum", value);
    }

    public void processAttributeJustificationWordspacingOptimum(String value) {
        set("JustificationWordspacingOptimum", value);
    }

    public void processAttributeJustificationWordspacingPrecedence(String value) {
        set("JustificationWordspacingPrecedence", value);
    }

    public void processAttributeJustificationWordspacing_Shorthand(String value) {
        set("JustificationWordspacing_Shorthand", value);
    }

    public void processAttributeLeaderLengthMaximum(String value) {
        set("LeaderLengthMaximum", value);
    }

    public void processAttributeLeaderLengthMinimum(String value) {
        set("LeaderLengthMinimum", value);
    }

    public void processAttributeLeaderLengthOptimum(String value) {
        set("LeaderLengthOptimum", value);
    }

    public void processAttributeLeaderLength_Shorthand(String value) {
        set("LeaderLength_Shorthand", value);
    }

    public void processAttributeLeaderPattern_Shorthand(String value) {
        set("LeaderPattern_Shorthand", value);
    }

    public void processAttributeLineHeightConditionality(String value) {
        set("LineHeightConditionality", value);
    }

    public void processAttributeLineHeightMaximum(String value) {
        set("LineHeightMaximum", value);
    }

    public void processAttributeLineHeightMinimum(String value) {
        set("LineHeightMinimum", value);
    }

    public void processAttributeLineHeightOptimum(String value) {
        set("LineHeightOptimum", value);
    }

    public void processAttributeLineHeightPrecedence(String value) {
        set("LineHeightPrecedence", value);
    }

    public void processAttributeLineHeightPrecedenceOverride(String value) {
        set("LineHeightPrecedenceOverride", value);
    }

    public void processAttributeLineHeight_Shorthand(String value) {
        set("LineHeight_Shorthand", value);
    }

    public void processAttributeLocaleCountry(String value) {
        set("LocaleCountry", value);
    }

    public void processAttributeLocaleKeywords(String value) {
        set("LocaleKeywords", value);
    }

    public void processAttributeLocaleLanguage(String value) {
        set("LocaleLanguage", value);
    }

    public void processAttributeLocaleScript(String value) {
        set("LocaleScript", value);
    }

    public void processAttributeLocaleVariant(String value) {
        set("LocaleVariant", value);
    }

    public void processAttributeLocale_Shorthand(String value) {
        set("Locale_Shorthand", value);
    }

    public void processAttributeMarginBottom(String value) {
        set("MarginBottom", value);
    }

    public void processAttributeMarginLeft(String value) {
        set("MarginLeft", value);
    }

    public void processAttributeMarginRight(String value) {
        set("MarginRight", value);
    }

    public void processAttributeMarginTop(String value) {
        set("MarginTop", value);
    }

    public void processAttributeMargin_Shorthand(String value) {
        set("Margin_Shorthand", value);
    }

    public void processAttributeMasterName(String value) {
        set("MasterName", value);
    }

    public void processAttributeMasterNameReference(String value) {
        set("MasterNameReference", value);
    }

    public void processAttributeOverflow(String value) {
        set("Overflow", value);
    }

    public void processAttributePaddingAfter(String value) {
        set("PaddingAfter", value);
    }

    public void processAttributePaddingBefore(String value) {
        set("PaddingBefore", value);
    }

    public void processAttributePaddingEnd(String value) {
        set("PaddingEnd", value);
    }

    public void processAttributePaddingStart(String value) {
        set("PaddingStart", value);
    }

    public void processAttributePageOrdinalWithinSequence(String value) {
        set("PageOrdinalWithinSequence", value);
    }

    public void processAttributePropertySetName(String value) {
        set("PropertySetName", value);
    }

    public void processAttributeReferenceOrientation(String value) {
        set("ReferenceOrientation", value);
    }

    public void processAttributeRegionName(String value) {
        set("RegionName", value);
    }

    public void processAttributeRegionNameReference(String value) {
        set("RegionNameReference", value);
    }

    public void processAttributeSelectorBlankOrNotBlank(String value) {
        set("SelectorBlankOrNotBlank", value);
    }

    public void processAttributeSelectorMaximumRepeats(String value) {
        set("SelectorMaximumRepeats", value);
    }

    public void processAttributeSelectorMinimumRepeats(String value) {
        set("SelectorMinimumRepeats", value);
    }

    public void processAttributeSelectorOddOrEven(String value) {
        set("SelectorOddOrEven", value);
    }

    public void processAttributeSelectorOddOrEvenStrategy(String value) {
        set("SelectorOddOrEvenStrategy", value);
    }

    public void processAttributeSelectorPagePosition(String value) {
        set("SelectorPagePosition", value);
    }

    public void processAttributeSelectorPagePositionExplicit(String value) {
        set("SelectorPagePositionExplicit", value);
    }

    public void processAttributeSelectorPagePositionStrategy(String value) {
        set("SelectorPagePositionStrategy", value);
    }

    public void processAttributeSelector_Shorthand(String value) {
        set("Selector_Shorthand", value);
    }

    public void processAttributeSequenceForcePageCount(String value) {
        set("SequenceForcePageCount", value);
    }

    public void processAttributeSequenceInitialPageNumber(String value) {
        set("SequenceInitialPageNumber", value);
    }

    public void processAttributeSpaceAfterConditionality(String value) {
        set("SpaceAfterConditionality", value);
    }

    public void processAttributeSpaceAfterMaximum(String value) {
        set("SpaceAfterMaximum", value);
    }

    public void processAttributeSpaceAfterMinimum(String value) {
        set("SpaceAfterMinimum", value);
    }

    public void processAttributeSpaceAfterOptimum(String value) {
        set("SpaceAfterOptimum", value);
    }

    public void processAttributeSpaceAfterPrecedence(String value) {
        set("SpaceAfterPrecedence", value);
    }

    public void processAttributeSpaceAfter_Shorthand(String value) {
        set("SpaceAfter_Shorthand", value);
    }

    public void processAttributeSpaceBeforeConditionality(String value) {
        set("SpaceBeforeConditionality", value);
    }

    public void processAttributeSpaceBeforeMaximum(String value) {
        set("SpaceBeforeMaximum", value);
    }

    public void processAttributeSpaceBeforeMinimum(String value) {
        set("SpaceBeforeMinimum", value);
    }

    public void processAttributeSpaceBeforeOptimum(String value) {
        set("SpaceBeforeOptimum", value);
    }

    public void processAttributeSpaceBeforePrecedence(String value) {
        set("SpaceBeforePrecedence", value);
    }

    public void processAttributeSpaceBefore_Shorthand(String value) {
        set("SpaceBefore_Shorthand", value);
    }

    public void processAttributeSpaceEndConditionality(String value) {
        set("SpaceEndConditionality", value);
    }

    public void processAttributeSpaceEndMaximum(String value) {
        set("SpaceEndMaximum", value);
    }

    public void processAttributeSpaceEndMinimum(String value) {
        set("SpaceEndMinimum", value);
    }

    public void processAttributeSpaceEndOptimum(String value) {
        set("SpaceEndOptimum", value);
    }

    public void processAttributeSpaceEndPrecedence(String value) {
        set("SpaceEndPrecedence", value);
    }

    public void processAttributeSpaceEnd_Shorthand(String value) {
        set("SpaceEnd_Shorthand", value);
    }

    public void processAttributeSpaceStartConditionality(String value) {
        set("SpaceStartConditionality", value);
    }

    public void processAttributeSpaceStartMaximum(String value) {
        set("SpaceStartMaximum", value);
    }

    public void processAttributeSpaceStartMinimum(String value) {
        set("SpaceStartMinimum", value);
    }

    public void processAttributeSpaceStartOptimum(String value) {
        set("SpaceStartOptimum", value);
    }

    public void processAttributeSpaceStartPrecedence(String value) {
        set("SpaceStartPrecedence", value);
    }

    public void processAttributeSpaceStart_Shorthand(String value) {
        set("SpaceStart_Shorthand", value);
    }

    public void processAttributeTabInterval(String value) {
        set("TabInterval", value);
    }

    public void processAttributeTabStopIndex(String value) {
        set("TabStopIndex", value);
    }

    public void processAttributeTabStops_Shorthand(String value) {
        set("TabStops_Shorthand", value);
    }

    public void processAttributeTextAlign(String value) {
        set("TextAlign", value);
    }

    public void processAttributeTextDecorationLineThrough_Shorthand(String value) {
        set("TextDecorationLineThrough_Shorthand", value);
    }

    public void processAttributeTextDecorationOverline_Shorthand(String value) {
        set("TextDecorationOverline_Shorthand", value);
    }

    public void processAttributeTextDecorationUnderline_Shorthand(String value) {
        set("TextDecorationUnderline_Shorthand", value);
    }

    public void processAttributeTextDecoration_Shorthand(String value) {
        set("TextDecoration_Shorthand", value);
    }

    public void processAttributeTextFillColor(String value) {
        set("TextFillColor", value);
    }

    public void processAttributeTextLigatures(String value) {
        set("TextLigatures", value);
    }

    public void processAttributeTextStrokeColor(String value) {
        set("TextStrokeColor", value);
    }

    public void processAttributeUI_ExternalDestination(String value) {
        set("UI_ExternalDestination", value);
    }

    public void processAttributeVerticalAlign_Shorthand(String value) {
        set("VerticalAlign_Shorthand", value);
    }

    public void processAttributeWrapOption(String value) {
        set("WrapOption", value);
    }

    public void processAttributeWritingMode(String value) {
        set("WritingMode", value);
    }

    public void processAttributeXFASpaceRun_Shorthand(String value) {
        set("XFASpaceRun_Shorthand", value);
    }

    public void processAttributeXMLSpace_Shorthand(String value) {
        set("XMLSpace_Shorthand", value);
    }
}
