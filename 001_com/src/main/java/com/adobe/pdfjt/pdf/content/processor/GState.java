/*
 * Holds the graphics state used while processing a content stream: the current transformation
 * matrix, the clip as a java.awt.geom.Area, stroke and fill parameters, transparency, overprint,
 * soft mask, optional content group and text state. The copy constructor snapshots a state for q.
 * It builds new Area, PDFDashPattern and TextState objects but shares the other object references.
 * loadExtGState overwrites only the parameters that an ExtGState dictionary actually contains. The
 * clip is either unbounded, shown by isClipAreaInfinite with clippingArea possibly null, or an
 * Area that addPathToClip narrows by intersection and pointInsideClippingPath tests.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;

import java.awt.geom.Area;

/**
 * GState tracks graphics state information during content stream processing,
 * including the current clipping area.
 * 
 * Subclasses may track additional graphics state information.
 */
public class GState
{
    
    /**
     * Starts with the clip equal to the given rectangle. The infinite flag keeps its false
     * default, so pointInsideClippingPath tests points against this area.
     */
    public GState(final ASRectangle clipBounds)
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        clippingArea = new Area(new Path(clipBounds).getShape());
    }

    /**
     * Leaves clippingArea null and marks the clip unbounded, so every point counts as inside until
     * addPathToClip is first called.
     */
    public GState()
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        isClipAreaInfinite = true;
    }
    
    // Init the clipping area to a reasonable representation of 'infinity'
    protected void initClippingArea()
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        // A rectangle spanning -Float.MAX_VALUE to Float.MAX_VALUE on both axes serves as the
        // whole plane, so intersecting it with a path leaves just that path's area.
        ASRectangle bigBr =
            new ASRectangle(-Float.MAX_VALUE, -Float.MAX_VALUE,
                            Float.MAX_VALUE, Float.MAX_VALUE);
        clippingArea = new Area(new Path(bigBr).getShape());
    }

    /**
     * 
     * Copy state for q operator.
     */
    public GState(final GState otherState)
    {
        // Every field declared at the end of the class is copied here; a field that is added but
        // not copied would start from its default in the new state. The CTM is assigned by
        // reference, so both states hold the same ASMatrix until one of them calls setCTM.
        ctm = otherState.ctm;
        // clippingArea is null for a state made by the no-arg constructor that has not been
        // clipped yet. A new Area is built so that clipping the copy leaves the source alone.
        // Example: after q, a W n pair narrows the copy to a 100 by 100 box; after Q, the earlier
        // area is unchanged.
        if (otherState.clippingArea != null)
        {
            clippingArea = new Area(otherState.clippingArea);
        }
        lineWidth = otherState.lineWidth;
        lineCap = otherState.lineCap;
        lineJoin = otherState.lineJoin;
        miterLimit = otherState.miterLimit;
        // The dash pattern and text state get new objects built from the source. The OC group,
        // blend mode array, soft mask and black point name are shared references.
        dashPattern = new PDFDashPattern(otherState.dashPattern);
        renderingIntent = otherState.renderingIntent;
        strokeAdjustment = otherState.strokeAdjustment; 
        strokeAlpha = otherState.strokeAlpha;
        nonStrokeAlpha = otherState.nonStrokeAlpha;
        alphaSource = otherState.alphaSource;
        alphaConstant = otherState.alphaConstant;
        strokeOverprint = otherState.strokeOverprint;
        nonStrokeOverprint = otherState.nonStrokeOverprint;
        flatness = otherState.flatness;
        smoothness = otherState.smoothness;
        ocGroup = otherState.ocGroup;
        textState = new TextState(otherState.textState);
        textKnockout = otherState.textKnockout;
        useBlackPTComp = otherState.useBlackPTComp;
        // Copied along with the area, so a copy of an unclipped state also reports every point
        // inside.
        isClipAreaInfinite = otherState.isClipAreaInfinite;
        blendMode = otherState.getBlendMode();
        softMask = otherState.getSoftMask();
        overprintMode = otherState.getOverprintMode();
    }

    public ASMatrix getCTM()
    {
        return ctm;
    }

    public void setCTM(final ASMatrix ctm)
    {
        this.ctm = ctm;
    }

    // Intersects the clipping area with the given path.
    public void addPathToClip(final Path toAdd)
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        // Cleared first because any clip makes the state finite, so pointInsideClippingPath will
        // now consult clippingArea.
        isClipAreaInfinite = false;
        // A state from the no-arg constructor has no area yet, so it gets the whole-plane
        // rectangle, which the intersection reduces to the path. Example: after adding a path for
        // the square from 0,0 to 100,100, the point (150, 50) is outside; before the call it
        // counted as inside.
        if ( clippingArea == null) {
            initClippingArea();
        }
        clippingArea.intersect(toAdd.getArea());
    }

    public double getLineWidth()
    {
        return lineWidth;
    }
    
    public void setLineWidth(final double lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public PDFLineCap getLineCap()
    {
        return lineCap;
    }

    public void setLineCap(final PDFLineCap lineCap)
    {
        this.lineCap = lineCap;
    }

    public PDFLineJoin getLineJoin()
    {
        return lineJoin;
    }

    public void setLineJoin(final PDFLineJoin lineJoin)
    {
        this.lineJoin = lineJoin;
    }

    public double getMiterLimit()
    {
        return miterLimit;
    }

    public void setMiterLimit(final double miterLimit)
    {
        this.miterLimit = miterLimit;
    }

    public PDFDashPattern getDashPattern()
    {
        // Returns the stored object itself, so changes made through the result change this state.
        return dashPattern;
    }

    public void setDashPattern(final PDFDashPattern dashPattern)
    {
        // Stored as given; only the copy constructor makes a separate dash pattern object.
        this.dashPattern = dashPattern;
    }

    public PDFRenderingIntent getRenderingIntent()
    {
        return renderingIntent;
    }

    public void setRenderingIntent(final PDFRenderingIntent renderingIntent)
    {
        this.renderingIntent = renderingIntent;
    }

    public boolean getStrokeAdjustment()
    {
        return strokeAdjustment;
    }

    public void setStrokeAdjustment(final boolean strokeAdjustment)
    {
        this.strokeAdjustment = strokeAdjustment;
    }

    public double getStrokeAlpha()
    {
    	return strokeAlpha;
    }

    public void setStrokeAlpha(final double strokeAlpha)
    {
        this.strokeAlpha = strokeAlpha;
    }

    public double getNonStrokeAlpha()
    {
        return nonStrokeAlpha;
    }

    public void setNonStrokeAlpha(final double nonStrokeAlpha)
    {
        this.nonStrokeAlpha = nonStrokeAlpha;
    }

    public boolean getAlphaSource()
    {
    	return alphaSource;
    }

    public void setAlphaSource(final boolean alphaSource)
    {
    	this.alphaSource = alphaSource;
    }

    public double getAlphaConstant()
    {
    	return alphaConstant;
    }

    public void setAlphaConstant(final double alphaConstant)
    {
    	this.alphaConstant = alphaConstant;
    }

    public boolean getStrokeOverprint()
    {
        return strokeOverprint;
    }

    public void setStrokeOverprint(final boolean strokeOverprint)
    {
        this.strokeOverprint = strokeOverprint;
    }
    
    public boolean getNonStrokeOverprint()
    {
        return nonStrokeOverprint;
    }

    public void setNonStrokeOverprint(final boolean nonStrokeOverprint)
    {
        this.nonStrokeOverprint= nonStrokeOverprint;
    }

    public int getOverprintMode()
    {
        return overprintMode;
    }
    
    public void setOverprintMode(final int overprintMode)
    {
        // Any int is stored as given; no range check is made here.
        this.overprintMode = overprintMode;
    }
    
    public double getFlatness()
    {
        return flatness;
    }

    public void setFlatness(final double flatness)
    {
        this.flatness = flatness;
    }

    public double getSmoothness()
    {
        return smoothness;
    }

    public void setSmoothness(final double smoothness)
    {
        this.smoothness = smoothness;
    }

    public CosDictionary getSoftMask()
    {
    	return softMask;
    }

    public void setSoftMask(final CosDictionary softMask)
    {
    	this.softMask = softMask;
    }

    public boolean getTextKnockout()
    {
    	return textKnockout;
    }

    public void setTextKnockout(final boolean textKnockout)
    {
    	this.textKnockout = textKnockout;
    }

    public TextState getTextState()
    {
        // Returns the live TextState, not a copy.
        return textState;
    }

    public void setTextState(final TextState textState)
    {
        this.textState = textState;
    }
    
    public ASName getUseBlackPTComp()
    {
        return useBlackPTComp;
    }
    
    public void setUseBlackPTComp(final ASName useBlackPTComp)
    {
        this.useBlackPTComp = useBlackPTComp;
    }
    
    public PDFOCObject getOcGroup()
    {
        return ocGroup;
    }
    
    public void setOcGroup(final PDFOCObject ocGroup)
    {
        this.ocGroup = ocGroup;
    }

    public void setBlendMode(final ASName[] blendMode)
    {
        // The array is stored as given, not copied; null, the initial value, means no blend mode
        // has been loaded.
        this.blendMode = blendMode;
    }

    public ASName[] getBlendMode()
    {
        return blendMode;
    }

    // Applies the parameters present in the given ExtGState dictionary.
    public void loadExtGState(final PDFExtGState gState)
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        // A null dictionary is ignored. Each parameter is applied only when the dictionary has it,
        // so absent keys keep their current values. Parameters are applied in sequence, so if a
        // later one throws, the earlier ones have already changed this state.
        if ( gState != null)
        {
            if (gState.hasLineWidth())
            {
                setLineWidth(gState.getLineWidth());
            }
            if (gState.hasLineCap())
            {
                try
                {
                    // The numeric cap style is converted to a PDFLineCap. A value that getInstance
                    // rejects is rethrown as PDFInvalidDocumentException, which this method
                    // declares, unlike PDFInvalidParameterException.
                    setLineCap(PDFLineCap.getInstance(gState.getLineCap()));
                }
                catch (final PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException(e);
                }
            }
            if (gState.hasLineJoin())
            {
                try
                {
                    setLineJoin(PDFLineJoin.getInstance(gState.getLineJoin()));
                }
                catch (final PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException(e);
                }
            }
            if (gState.hasMiterLimit())
            {
                setMiterLimit(gState.getMiterLimit());
            }
            if(gState.hasRenderingIntent())
            {
                // getIntentForValue yields null for an unknown value. That is reported as a
                // document error, not stored.
                final PDFRenderingIntent ri = 
                    PDFRenderingIntent.getIntentForValue(gState.getRenderingIntent());
                if(ri == null)
                {
                    throw new PDFInvalidDocumentException("unrecognized rendering intent");
                }
                setRenderingIntent(ri);
            }
            if (gState.hasOverprintStroke())
            {
                setStrokeOverprint(gState.getOverprintStroke());
            }
            // Fill overprint falls back to the stroke overprint value when only the stroke entry
            // exists. Example: a dictionary with only the stroke entry set to true turns on both
            // strokeOverprint and nonStrokeOverprint; with both entries present, each is set on
            // its own.
            if (gState.hasOverprintFill())
            {
                setNonStrokeOverprint(gState.getOverprintFill());
            }
            else if (gState.hasOverprintStroke())
            {
                setNonStrokeOverprint(gState.getOverprintStroke());
            }
            if (gState.hasOverprintMode())
            {
                setOverprintMode(gState.getOverprintMode());
            }
            if (gState.hasFlatness())
            {
                setFlatness(gState.getFlatness());
            }
            if (gState.hasSmoothness())
            {
                setSmoothness(gState.getSmoothness());
            }
            if (gState.haStrokeAdjustment())
            {
                setStrokeAdjustment(gState.getStrokeAdjustment());
            }
            if (gState.hasOpacityStroke())
            {
                setStrokeAlpha(gState.getOpacityStroke());
            }
            if (gState.hasOpacityFill())
            {
                setNonStrokeAlpha(gState.getOpacityFill());
            }
            if (gState.hasAlphaSource())
            {
                setAlphaSource(gState.getAlphaSource());
            }
            if (gState.hasTextKnockout())
            {
                setTextKnockout(gState.getTextKnockout());
            }
            if (gState.hasBlendMode())
            {
                setBlendMode(gState.getBlendMode());
            }
            if (gState.hasSoftMask())
            {
				// A dictionary value is stored. Any other value for this key, such as the
				// name None, clears the soft mask.
				final CosObject value = gState.getCosDictionary().get(ASName.k_SMask);
				if (value instanceof CosDictionary)
				{
					setSoftMask((CosDictionary)value);
				}
				else
				{
					setSoftMask(null);
				}
            }
        }
    }

    /**
     * Short-circuits on the infinite flag, so clippingArea, which may then be null, is not
     * touched. Otherwise Area.contains tests the point. Example: with the clip set to the square 0
     * to 100, (50, 50) is inside and (150, 50) is not.
     */
    public boolean pointInsideClippingPath(ASCoordinate pt)
    {
        return 
            isClipAreaInfinite||
            clippingArea.contains(pt.x(), pt.y());
    }

    // General info
    private ASMatrix ctm = ASMatrix.createIdentityMatrix();
    /**
     * Null until it is set by the rectangle constructor, initClippingArea or copying. It is
     * protected so subclasses can read and reset it alongside isClipAreaInfinite.
     */
    protected Area clippingArea;

    // Various gState attributes. Please keep in alphabetical order.    
    private double alphaConstant = 1.0;
    /**
     * These initial values, such as line width 1.0, miter limit 10 and text knockout on, are what
     * a fresh GState starts with; the copy constructor replaces every one of them.
     */
    private boolean alphaSource = false;
    private ASName[] blendMode = null;
    private PDFDashPattern dashPattern = new PDFDashPattern();
    private double flatness = 1.0;
    private PDFLineCap lineCap = PDFLineCap.BUTT_CAP;
    private PDFLineJoin lineJoin = PDFLineJoin.MITER_JOIN;
    private double lineWidth = 1.0;
    private double miterLimit = 10.0f;
    private double nonStrokeAlpha = 1.0;
    private boolean nonStrokeOverprint = false;
    private PDFOCObject ocGroup;
    private int overprintMode = 0;
    private PDFRenderingIntent renderingIntent = PDFRenderingIntent.RELATIVE_COLORIMETRIC;
    private CosDictionary softMask = null;
    private double smoothness = 0.0f;
    private boolean strokeAdjustment = false;
    private double strokeAlpha = 1.0;
    private boolean strokeOverprint = false;
    private boolean textKnockout = true;
    private TextState textState = new TextState();
    private ASName useBlackPTComp = ASName.k_Default;

    // 'Special' variables. These do not have an association with
    // graphics state parameters.
    protected boolean isClipAreaInfinite = false;
}
