// Stand-in for com.adobe.internal.afml.AFMLAttribute__TypeId (the AFML text layout engine of Adobe, not served by any
// registry): the kinds of formatting attributes.
package com.adobe.internal.afml;

public enum AFMLAttribute__TypeId {
    unset, Area_BackgroundColor, Area_PaddingAfterOptimum, Area_PaddingBeforeOptimum, Area_PaddingEndOptimum,
    Area_PaddingStartOptimum, Graphic_InternalGraphicContentDataKey, InlineText_BaselineShift,
    InlineText_FontForceMonospacePitch, InlineText_FontSize, InlineText_LeaderRuleColor,
    InlineText_LeaderRuleCount, InlineText_LeaderRulePosition_Horizontal, InlineText_LeaderRuleSeparation,
    InlineText_LeaderRuleStyle, InlineText_LeaderRuleThickness, InlineText_SubscriptPresetSize,
    InlineText_SuperscriptPresetSize, InlineText_TextDecorationLineThroughColor,
    InlineText_TextDecorationLineThroughCount, InlineText_TextDecorationLineThroughEnable,
    InlineText_TextDecorationLineThroughPosition_Horizontal, InlineText_TextDecorationLineThroughScoreSpaces,
    InlineText_TextDecorationLineThroughSeparation, InlineText_TextDecorationLineThroughStyle,
    InlineText_TextDecorationLineThroughThickness, InlineText_TextDecorationOverlineColor,
    InlineText_TextDecorationOverlineCount, InlineText_TextDecorationOverlineEnable,
    InlineText_TextDecorationOverlinePosition_Horizontal, InlineText_TextDecorationOverlineScoreSpaces,
    InlineText_TextDecorationOverlineSeparation, InlineText_TextDecorationOverlineStyle,
    InlineText_TextDecorationOverlineThickness, InlineText_TextDecorationUnderlineColor,
    InlineText_TextDecorationUnderlineCount, InlineText_TextDecorationUnderlineEnable,
    InlineText_TextDecorationUnderlinePosition_Horizontal, InlineText_TextDecorationUnderlineScoreSpaces,
    InlineText_TextDecorationUnderlineSeparation, InlineText_TextDecorationUnderlineStyle,
    InlineText_TextDecorationUnderlineThickness, InlineText_TextFillColor,
    Layout_BlockProgressionDimensionOptimum, Layout_InlineProgressionDimensionOptimum, UI_ExternalDestination;
}
