/*
 * Wraps a laid-out result tree and answers queries about it by walking the whole tree once per
 * call with a different callback. The callbacks collect region boxes, link annotation boxes or
 * inline graphic boxes, or render into a target. Each query method builds a new list and passes it
 * to a measuring callback created with plusYIsUp set to true. The filled list is returned once the
 * walk ends. The tree is the only shared state and no query keeps results between calls, so calls
 * may come in any order and repeated calls walk the tree again.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.afml.AFMLException;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLTree;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.util.ArrayList;

public class FormatXFAResultInfo {
    /**
     * Set only by the constructor; the query methods and renderRegion all walk this same tree.
     */
    private AFMLTree resultTree;

    public FormatXFAResultInfo(AFMLTree resultTree)
    {
        this.resultTree = resultTree;
    }

    /**
     * Elements are RegionAndAnnotInfo objects, which the debug dump below casts them to. They are
     * filled in by MeasureXFARegions during a single walk.
     */
    public ArrayList getRegionSizes() throws AFMLException
    {
        // Local switch for the console dump; with the value 0 both print blocks are skipped.
        int debug = 0;
        if(debug != 0)
            System.out.println("Build RegionSizes List:");
        ArrayList resultSizes = new ArrayList();
        MeasureXFARegions regionSizesDef = new MeasureXFARegions(resultSizes, true);
        try
        {
            resultTree.staticWalkResultTree(regionSizesDef);
        }
        catch(Exception e)
        {
            // Any failure during the walk, checked or unchecked, is rethrown wrapped in
            // AFMLException, so callers see one exception type; the partly filled list is not
            // returned.
            throw new AFMLException(e);
        }
        if(debug != 0)
        {
            System.out.println("\nRegionSizes List:");
            for(int i = 0; i < resultSizes.size(); i++)
            {
                RegionAndAnnotInfo reg = (RegionAndAnnotInfo)resultSizes.get(i);
                System.out.println("RegionResultArray[" + i + "]: " + "\n" + "  PageOrPanelIndex=" + reg.getPageOrPanelIndex() + "  RegionName=\"" + reg.getRegionName() + "\"" + "  LinkDestination=\"" + reg.getLinkDestination() + "\"" + "\n" + "  Left=" + reg.getLeft() + "  Top=" + reg.getTop() + "  Right=" + reg.getRight() + "  Bottom=" + reg.getBottom() + "\n");
            }

        }
        return resultSizes;
    }

    /**
     * Returns link boxes gathered by MeasureXFALinkAnnotations: one entry per run of words sharing
     * an external destination, with Y measured from the page bottom because plusYIsUp is true.
     */
    public ArrayList getAnnotationsList()
        throws AFMLException
    {
        ArrayList resultAnnotations = new ArrayList();
        MeasureXFALinkAnnotations measureAnnotations = new MeasureXFALinkAnnotations(resultAnnotations, true);
        try
        {
            resultTree.staticWalkResultTree(measureAnnotations);
        }
        catch(Exception e)
        {
            throw new AFMLException(e);
        }
        return resultAnnotations;
    }

    /**
     * Returns one entry per inline graphic that carries a real content key, as gathered by
     * MeasureXFAGraphics, in the same bottom-up Y coordinates.
     */
    public ArrayList getGraphicsList()
        throws AFMLException
    {
        ArrayList resultGraphics = new ArrayList();
        MeasureXFAGraphics measureGraphics = new MeasureXFAGraphics(resultGraphics, true);
        try
        {
            resultTree.staticWalkResultTree(measureGraphics);
        }
        catch(Exception e)
        {
            throw new AFMLException(e);
        }
        return resultGraphics;
    }

    /**
     * Draws the tree into renderTarget through RenderXFAText for the given page and target
     * indexes; a null target makes the call do nothing. Only AFMLException from the walk is
     * converted, to AGMException; the other declared exceptions pass through unchanged.
     */
    public void renderRegion(Object renderTarget, int pageIndex, int targetIndex)
        throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLExceptionInvalidParameter, AGMException, PDFInvalidParameterException
    {
        if(renderTarget != null)
        {
            RenderXFAText renderer = new RenderXFAText(renderTarget, true, pageIndex, targetIndex);
            try
            {
                resultTree.staticWalkResultTree(renderer);
            }
            catch(AFMLException e)
            {
                throw new AGMException(e);
            }
        }
    }
}
