/*
 * Carries the parameters for a Coons patch mesh shading as plain mutable state. These are the
 * packed stream bytes, the bit widths for coordinates, color components and flags, a component
 * count, coordinate and color decode ranges held as Point2D arrays, and the color space. Each
 * setter stores its argument as given and each getter returns it, with no parsing or
 * cross-checking, so nothing here verifies that the widths or decode arrays fit the stream.
 * getColorValues returns null and setColorValues stores nothing, so the inherited color-value path
 * carries no data for this type.
 */
package com.adobe.pdfjt.graphicsDOM.shading;

import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.awt.Color;
import java.awt.geom.Point2D;

public class CoonsPatchMeshesShading<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends ShadingPattern<G, T, C> {
    /**
     * Stored by reference: the setter keeps the caller's array, so later writes to that array show
     * through getCoonsShadingStream.
     */
    private byte [] coonsShadingStream;

    private int bitsPerCoordinate;

    private int bitsPerComponent;

    private int bitsPerFlag;

    private int nCompLocal;

    /**
     * Neither decode array has its length checked against nCompLocal or anything else here.
     */
    private Point2D [] coordDecode;

    private Point2D [] colorDecode;

    private ColorSpaceCache colorSpace;
    public CoonsPatchMeshesShading(G graphicsState, int index) {
        super(graphicsState, index);
    }

    public ShadingType
    getShadingType ()
    {
        return ShadingType.CoonsPatchMeshes;
    }

    public Color [] getColorValues() {
        return null;
    }

    public void setColorValues(Color [] colorValues) {

    }

    public byte [] getCoonsShadingStream() {
        return coonsShadingStream;
    }

    public void setCoonsShadingStream(byte [] coonsShadingStream) {
        this.coonsShadingStream = coonsShadingStream;
    }

    public int getBitsPerComponent() {
        return bitsPerComponent;
    }

    public void setBitsPerComponent(int bitsPerComponent) {
        this.bitsPerComponent = bitsPerComponent;
    }

    public int getBitsPerCoordinate() {
        return bitsPerCoordinate;
    }

    public void setBitsPerCoordinate(int bitsPerCoordinate) {
        this.bitsPerCoordinate = bitsPerCoordinate;
    }

    public int getBitsPerFlag() {
        return bitsPerFlag;
    }

    public void setBitsPerFlag(int bitsPerFlag) {
        this.bitsPerFlag = bitsPerFlag;
    }

    public int getNCompLocal() {
        return nCompLocal;
    }

    public void setNCompLocal(int nCompLocal) {
        this.nCompLocal = nCompLocal;
    }

    public Point2D[] getColorDecode() {
        return colorDecode;
    }

    public void setColorDecode(Point2D[] colorDecode) {
        this.colorDecode = colorDecode;
    }

    public Point2D[] getCoordDecode() {
        return coordDecode;
    }

    public void setCoordDecode(Point2D[] coordDecode) {
        this.coordDecode = coordDecode;
    }

    public ColorSpaceCache getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(ColorSpaceCache colorSpace) {
        this.colorSpace = colorSpace;
    }
}
