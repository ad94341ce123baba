// Stand-in for com.adobe.internal.afml.AFMLResultTree__Abstract (the AFML text layout engine of Adobe, not served by any
// registry): an area of the result tree of a layout, with its requested\n// indents and margins and the areas the layout gave it.
package com.adobe.internal.afml;

public abstract class AFMLResultTree__Abstract extends AFMLTreeNode_Element {
    private AFMLRectangle allocationArea = new AFMLRectangle(0, 0, 0, 0);
    private AFMLRectangle contentArea = new AFMLRectangle(0, 0, 0, 0);

    protected AFMLResultTree__Abstract(AFMLTreeNode__TypeId typeId, AFMLTreeNode__ClassId classId, AFMLAttributeMap attributes) {
        super(typeId, classId, attributes);
    }

    protected AFMLResultTree__Abstract(AFMLTreeNode__TypeId typeId, AFMLAttributeMap attributes) {
        this(typeId, AFMLTreeNode__ClassId.NodeClassId_ResultTreeArea, attributes);
    }

    void setAreas(AFMLRectangle allocation, AFMLRectangle content) {
        allocationArea = allocation;
        contentArea = content;
    }

    private double length(AFMLAttribute__TypeId typeId) {
        AFMLAttribute__Abstract a = getAttribute(typeId);
        return a instanceof AFMLAttribute_Length ? ((AFMLAttribute_Length) a).getLength() : 0.0;
    }

    private double length(String property) {
        AFMLAttribute__Abstract a = AFMLAttributeMap.parse(AFMLAttribute__TypeId.unset,
                String.valueOf(getAttributeMap().raw(property)));
        return a instanceof AFMLAttribute_Length ? ((AFMLAttribute_Length) a).getLength() : 0.0;
    }

    public AFMLRectangle get_JustifiedResult_AllocationArea() {
        return allocationArea;
    }

    public AFMLRectangle get_JustifiedResult_ContentArea() {
        return contentArea;
    }

    public double get_Requested_IndentStart() {
        return length("IndentStart");
    }

    public double get_Requested_IndentEnd() {
        return length("IndentEnd");
    }

    public double get_Requested_IndentFirstOrOnlyLine() {
        return length("IndentFirst");
    }

    /** The margins: x1 start, y1 before, x2 end, y2 after. */
    public AFMLRectangle get_Requested_MarginThickness() {
        return new AFMLRectangle(length("MarginLeft"), length("MarginTop"), length("MarginRight"), length("MarginBottom"));
    }

    public String get_Requested_RegionOrMasterName() {
        Object name = getAttributeMap().raw("RegionName");
        if (name == null)
            name = getAttributeMap().raw("MasterName");
        return name != null ? name.toString() : "";
    }

    public double get_Requested_AbsoluteOrientation() {
        AFMLAttribute__Abstract a = AFMLAttributeMap.parse(AFMLAttribute__TypeId.unset,
                String.valueOf(getAttributeMap().raw("ReferenceOrientation")));
        return a instanceof AFMLAttribute_Integer ? ((AFMLAttribute_Integer) a).getInteger()
                : a instanceof AFMLAttribute_Number ? ((AFMLAttribute_Number) a).getNumber() : 0.0;
    }

    public double get_Requested_ScaleToFitFactor() {
        return 1.0;
    }

    public double get_DerivedUnjustified_SpacePrecedingOptimum() {
        return length("SpaceBeforeOptimum");
    }

    public double get_DerivedUnjustified_SpaceFollowingOptimum() {
        return length("SpaceAfterOptimum");
    }

    public double get_DerivedUnjustified_FontHeightPrecedingBaseline() {
        return length(AFMLAttribute__TypeId.InlineText_FontSize) * 0.8;
    }

    public double get_DerivedUnjustified_HalfLeadingOptimum() {
        return 0.0;
    }

    public double get_DerivedUnjustified_HalfLetterspaceOptimum() {
        return 0.0;
    }
}
