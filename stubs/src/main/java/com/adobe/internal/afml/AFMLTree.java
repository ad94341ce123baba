// Stand-in for com.adobe.internal.afml.AFMLTree (the AFML text layout engine of Adobe, not served by any
// registry): holds the input tree and the result tree of a layout. The stand-in layout builds the
// panels and their positioned regions with the sizes and positions the input asks for; it does not
// break or place text (that needs the engine's line breaker), so regions come out without words.
package com.adobe.internal.afml;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.FallbackFontSet;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontSet;

public class AFMLTree {
    /** The walk passes: backgrounds, areas, content, decorations. */
    private static final int PASSES = 4;

    private final AFMLTreeNode_Element rootNode;
    private final CSS20FontSet fontSet;
    private final Font preferredFont;
    private final FallbackFontSet fallbackFonts;
    private AFMLTreeNode_Element_ResultTreeRoot resultRoot;

    public AFMLTree(AFMLAttributeMap attributes, CSS20FontSet fontSet) {
        this.rootNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Root, attributes);
        this.fontSet = fontSet;
        this.preferredFont = null;
        this.fallbackFonts = null;
    }

    public AFMLTree(AFMLAttributeMap attributes, Font preferredFont, FallbackFontSet fallbackFonts) {
        this.rootNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Root, attributes);
        this.fontSet = null;
        this.preferredFont = preferredFont;
        this.fallbackFonts = fallbackFonts;
    }

    public AFMLTreeNode_Element getRootNode() {
        return rootNode;
    }

    public AFMLTreeNode_Element_ResultTreeRoot getResultTreeRoot() {
        return resultRoot;
    }

    /** Lays out the tree: one result panel per input panel (at most chainedPanelCount when positive). */
    public void formatAll(int chainedPanelCount) {
        resultRoot = new AFMLTreeNode_Element_ResultTreeRoot(rootNode.getAttributeMap());
        int panels = 0;
        for (AFMLTreeNode__Abstract data : rootNode.getChildNodes()) {
            if (data.getNodeTypeId() != AFMLTreeNode__TypeId.Layout_Data)
                continue;
            for (AFMLTreeNode__Abstract panel : data.getChildNodes()) {
                if (panel.getNodeTypeId() != AFMLTreeNode__TypeId.LayoutRegion_Panel)
                    continue;
                if (chainedPanelCount > 0 && panels >= chainedPanelCount)
                    return;
                panels++;
                AFMLResultTree_SubstratePanel resultPanel = new AFMLResultTree_SubstratePanel(panel.getAttributeMap());
                double w = length(panel, AFMLAttribute__TypeId.Layout_InlineProgressionDimensionOptimum);
                double h = length(panel, AFMLAttribute__TypeId.Layout_BlockProgressionDimensionOptimum);
                resultPanel.setAreas(new AFMLRectangle(0, 0, w, h), new AFMLRectangle(0, 0, w, h));
                resultRoot.addLastChildNode(resultPanel, false, false);
                for (AFMLTreeNode__Abstract region : panel.getChildNodes()) {
                    if (region.getNodeTypeId() != AFMLTreeNode__TypeId.LayoutRegion_PositionedMinimal)
                        continue;
                    AFMLResultTree_RegionMinimal resultRegion = new AFMLResultTree_RegionMinimal(region.getAttributeMap());
                    double x = lengthOf(region, "AbsolutePositionLeft_Shorthand");
                    double y = lengthOf(region, "AbsolutePositionTop_Shorthand");
                    double rw = length(region, AFMLAttribute__TypeId.Layout_InlineProgressionDimensionOptimum);
                    double rh = length(region, AFMLAttribute__TypeId.Layout_BlockProgressionDimensionOptimum);
                    resultRegion.setAreas(new AFMLRectangle(x, y, x + rw, y + rh), new AFMLRectangle(x, y, x + rw, y + rh));
                    resultPanel.addLastChildNode(resultRegion, false, false);
                }
            }
        }
    }

    private static double length(AFMLTreeNode__Abstract node, AFMLAttribute__TypeId typeId) {
        AFMLAttribute__Abstract a = node.getAttribute(typeId);
        return a instanceof AFMLAttribute_Length ? ((AFMLAttribute_Length) a).getLength() : 0.0;
    }

    private static double lengthOf(AFMLTreeNode__Abstract node, String property) {
        String raw = node.getAttributeMap().raw(property);
        AFMLAttribute__Abstract a = raw != null ? AFMLAttributeMap.parse(AFMLAttribute__TypeId.unset, raw.trim()) : null;
        return a instanceof AFMLAttribute_Length ? ((AFMLAttribute_Length) a).getLength() : 0.0;
    }

    /** Walks the result tree once per pass, depth first, telling callback about every node. */
    public void staticWalkResultTree(AFMLRenderCallback callback)
            throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLException {
        if (resultRoot == null)
            formatAll(0);
        for (int pass = 0; pass < PASSES; pass++)
            walk(callback, resultRoot, 0, 0, 0, 0, pass);
    }

    private void walk(AFMLRenderCallback callback, AFMLTreeNode__Abstract node, double x, double y, double w, double h,
            int pass) throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLException {
        if (node instanceof AFMLResultTree_SubstratePanel || node instanceof AFMLResultTree_SubstratePage) {
            AFMLRectangle area = ((AFMLResultTree__Abstract) node).get_JustifiedResult_AllocationArea();
            w = area.getW();
            h = area.getH();
        }
        callback.enteringNode(node, x, y, w, h, pass);
        double cx = x;
        double cy = y;
        if (node instanceof AFMLResultTree_RegionMinimal || node instanceof AFMLResultTree_RegionMulticolumn) {
            AFMLRectangle area = ((AFMLResultTree__Abstract) node).get_JustifiedResult_ContentArea();
            cx += area.getX1();
            cy += area.getY1();
        }
        for (AFMLTreeNode__Abstract child : node.getChildNodes())
            walk(callback, child, cx, cy, w, h, pass);
        callback.exitingNode(node, x, y, w, h, pass);
    }
}
