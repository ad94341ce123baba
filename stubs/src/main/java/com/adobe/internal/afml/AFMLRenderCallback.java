// Stand-in for com.adobe.internal.afml.AFMLRenderCallback (the AFML text layout engine of Adobe, not
// served by any registry): called for each node of a result tree walk, on the way in and out.
package com.adobe.internal.afml;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;

public interface AFMLRenderCallback {
    /**
     * @param node the node
     * @param originX x of the box the node sits in (points)
     * @param originY y of that box (points)
     * @param width the width of the page or panel (points)
     * @param height the height of the page or panel (points)
     * @param renderingPurpose the purpose of the walk
     */
    void enteringNode(AFMLTreeNode__Abstract node, double originX, double originY, double width, double height,
            int renderingPurpose) throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLException;

    void exitingNode(AFMLTreeNode__Abstract node, double originX, double originY, double width, double height,
            int renderingPurpose);
}
