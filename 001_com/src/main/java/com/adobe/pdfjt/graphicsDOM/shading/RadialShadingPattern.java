/*
 * Holds the drawing state for a radial shading: a two-dimensional circle array, a Color array, a
 * float fraction array, flags for extending before and after, two circle-shape flags and the
 * current shading path. Every setter keeps its argument by reference and every getter returns it,
 * with no validation of array shapes or lengths. getColorValues returns null and setColorValues
 * stores nothing, so colors are reached only through getColors and setColors.
 */
package com.adobe.pdfjt.graphicsDOM.shading;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.awt.Color;
import java.awt.geom.GeneralPath;

public class RadialShadingPattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends
                    ShadingPattern<G, T, C> {
    /**
     * Its row layout is whatever the caller of setCircleInfo supplies; nothing here reads or
     * checks it.
     */
    private double [][] circleInfo;

    private java.awt.Color [] colors;

    private boolean isExtendBefore;

    private boolean isExtendAfter;

    public RadialShadingPattern(G graphicsState, int index)
    {
        super(graphicsState,index);
    }
    /**
     * Both flags start false; these initializers run before the constructor body finishes, so a
     * fresh object reports false until a setter is called.
     */
    private boolean isCircle = false;
    private boolean isSingleCircle = false;

    public ShadingType
    getShadingType ()
    {
        return ShadingType.Radial;
    }

    public Color [] getColorValues() {
        return null;
    }

    public void setColorValues(Color [] colorValues) {

    }

    public double [][] getCircleInfo() {
        return this.circleInfo;
    }

    public void setCircleInfo(double [][] circleInfo) {
        this.circleInfo = circleInfo;
    }

    public java.awt.Color [] getColors() {
        return this.colors;
    }

    public void setColors(java.awt.Color [] colors) {
        this.colors = colors;
    }

    public boolean getIsExtendAfter() {
        return this.isExtendAfter;
    }

    public boolean getIsExtendBefore() {
        return this.isExtendBefore;
    }

    public void setIsExtendAfter(boolean isExtendAfter) {
        this.isExtendAfter = isExtendAfter;
    }

    public  void setIsExtendBefore(boolean isExtendBefore) {
        this.isExtendBefore = isExtendBefore;
    }

    public boolean getIsCircle() {
        return this.isCircle;
    }

    public void setIsCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }

    public boolean getIsSingleCircle() {
        return this.isSingleCircle;
    }

    public void setIsSingleCircle(boolean isSingleCircle) {
        this.isSingleCircle = isSingleCircle;
    }

    private float [] fractions;

    public float[] getFractions() {
        return this.fractions;
    }

    public void setFractions(float [] fractions) {
        this.fractions = fractions;
    }

    /**
     * Kept by reference, so edits the owner makes to this GeneralPath after setting it are visible
     * through the getter.
     */
    private GeneralPath currentShadingPath;
    public GeneralPath getCurrentShadingPath() {
        return currentShadingPath;
    }

    public void setCurrentShadingPath(GeneralPath currentShadingPath) {
        this.currentShadingPath = currentShadingPath;
    }
}
