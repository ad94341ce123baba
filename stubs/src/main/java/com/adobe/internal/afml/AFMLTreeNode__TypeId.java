// Stand-in for com.adobe.internal.afml.AFMLTreeNode__TypeId (the AFML text layout engine of Adobe, not served by any
// registry): the kinds of nodes of the input and result trees.
package com.adobe.internal.afml;

public enum AFMLTreeNode__TypeId {
    unset, Binding_Data, Binding_FlowAssignmentComponent, Binding_FlowAssignmentSourceListComponent,
    Binding_FlowAssignmentSourceSpecifierComponent, Binding_FlowAssignmentTable,
    Binding_FlowAssignmentTargetListComponent, Binding_FlowAssignmentTargetSpecifierComponent,
    Binding_PageSequence, Content_Block, Content_FlowInstream, Content_Inline,
    Content_InlineForeignObjectReference, Content_InlineLeader, Content_InlineTextBreakAnchor,
    Content_WrapperGeneral, LayoutRegion_Panel, LayoutRegion_PositionedMinimal, Layout_Data,
    MasterSequencing_Data, MasterSequencing_MasterConditionalAlternativeReference,
    MasterSequencing_MasterRepeatableAlternatives, MasterSequencing_MasterSequencingRule,
    MasterSequencing_MasterSingleReference, ResultTree_Block, ResultTree_BlockLineComponent,
    ResultTree_BlockSingleLine, ResultTree_Data, ResultTree_Inline, ResultTree_InlineGraphic,
    ResultTree_InlineLeader, ResultTree_RegionMinimal, ResultTree_RegionMulticolumn, ResultTree_SubstratePage,
    ResultTree_SubstratePanel, ResultTree_TextWordReference, Root, SharedData_Data, SharedData_PropertySet,
    Text;
}
