package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.shading.RadialShadingPattern;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handle Radial Shadings
 */
class RasterRadialShading extends RadialShadingPattern<RasterGraphicsState, RasterTextState, RasterContentItem>  {
    
    private static Method writeMethod = null;
    
    private static Constructor<RasterRadialShading> implConstructor = null;
    
    private static Method postProcessMethod = null;
    
    /**
     * sizeValue, graphicsState and implInstance belong to each instance, so every shading uses
     * the values it was built with.
     */
    private Integer sizeValue;
    
    private RasterGraphicsState graphicsState;
    
    private RasterRadialShading implInstance;
    
    // The implementation class is chosen by whether java.awt.RadialGradientPaint is available.
    static {
        // The presence of RadialGradientPaint decides whether n's methods are looked up.
        try {
            Class.forName("java.awt.RadialGradientPaint");
            // Any Throwable from here on, including a failed probe, falls back to looking up m.
            Class radialShading = Class.forName("com.adobe.pdfjt.services.rasterizer.impl.n");
            writeMethod = radialShading.getDeclaredMethod("writeToDisplayArea", new Class[] {RasterDocumentContext.class});
            implConstructor = radialShading.getConstructor(new Class[] {RasterGraphicsState.class, Integer.class, RasterRadialShading.class});
            postProcessMethod = radialShading.getDeclaredMethod("postProcessing", new Class[] {Integer.class, Integer.class, Graphics2D.class, GeneralPath.class, AffineTransform.class, Integer.class, Integer.class, Integer.class, Boolean.class});
        }catch (Throwable e1) {
            try {
                // If this lookup also fails, the three fields stay null. Later calls then throw
                // inside their try and end in handleReflectionError's last branch.
                Class radialShading = Class.forName("com.adobe.pdfjt.services.rasterizer.impl.m");
                writeMethod = radialShading.getDeclaredMethod("writeToDisplayArea", new Class[] {RasterDocumentContext.class});
                implConstructor = radialShading.getConstructor(new Class[] {RasterGraphicsState.class, Integer.class, RasterRadialShading.class});
                postProcessMethod = radialShading.getDeclaredMethod("postProcessing", new Class[] {Integer.class, Integer.class, Graphics2D.class, GeneralPath.class, AffineTransform.class, Integer.class, Integer.class, Integer.class, Boolean.class});
            } catch (Exception e2) {}
        } 
    }
    
    
    public RasterRadialShading(RasterGraphicsState gstate, int shadingType)
    {
        super(gstate, shadingType);
        // Boxed because the reflective constructor takes an Integer.
        this.sizeValue = new Integer(shadingType);
        this.graphicsState = gstate;
    }
    
    /**
     * Rasterize radial shading based on java dependency
     */
    @Override
    public void writeToDisplayArea(DocumentContext dContext) {
        final RasterDocumentContext rcontext = (RasterDocumentContext) dContext;
        try {
            // Each call builds a fresh implementation instance and passes this as its last
            // argument.
            implInstance = implConstructor.newInstance(new Object[] {graphicsState, sizeValue, this});
            writeMethod.invoke(implInstance, new Object[] {rcontext});
        }catch (Exception e) {
           handleReflectionError(e, "RasterRadialShading.writeToDisplayArea");
        }
    }
    
    /**
     * Calls the post processing of the implementation class.
     * @param height
     * @param width
     * @param g
     * @param shadingPath
     * @param currentTransform
     * @param yTrans
     * @param pageHeight
     * @param pageEnd
     * @param isShFill
     * @return the graphics returned by the implementation, or null if the call failed
     */
    Graphics2D postProcessing(int height, int width, Graphics2D g, GeneralPath shadingPath, AffineTransform currentTransform, int yTrans, int pageHeight, int pageEnd, boolean isShFill) {
        try {
            implInstance = implConstructor.newInstance(new Object[] {graphicsState, sizeValue, this});
          // Arguments are boxed to match the Integer and Boolean parameter types the method was
          // looked up with.
          return (Graphics2D)postProcessMethod.invoke(implInstance, new Object[] {new Integer(height),new Integer( width), g, shadingPath, currentTransform, new Integer(yTrans), new Integer(pageHeight), new Integer(pageEnd), new Boolean(isShFill)});
        }catch (Exception e) {
            handleReflectionError(e, "RasterRadialShading.postProcessing");
            // handleReflectionError always throws, so null is never actually returned. The line
            // only satisfies Java's return rule.
            return null;
        }
    }
    
    /** Matrix3 that will transform the shading into default user space */
    protected ASMatrix shadingMatrix;
    
    /** Set the transform Matrix for the shading into default user space. */
    void setMatrix3(ASMatrix inMatrix)
    {
        this.shadingMatrix = inMatrix;
    }
    
    /** Path that bounds the area that the shading will be rendered into, in default user space( lower left)*/
    protected GeneralPath shadingPath = null;
    
    protected int sampleCount = 10;
    
    /**
     * Always throws PDFRuntimeException with e as the cause. An InvocationTargetException wraps
     * what the implementation itself threw.
     */
    private void handleReflectionError(Exception e, String str) {
        if (e instanceof SecurityException)
            throw new PDFRuntimeException("SecurityException while calling " + str + " method.", e);
        else if (e instanceof IllegalArgumentException)
            throw new PDFRuntimeException("IllegalArgumentException while calling " + str + " method.", e);
        else if (e instanceof IllegalAccessException)
            throw new PDFRuntimeException("IllegalAccessException while calling " + str + " method.", e);
        else if (e instanceof InvocationTargetException)
            throw new PDFRuntimeException("InvocationTargetException while calling " + str + " method.", e);
        else
            throw new PDFRuntimeException("Unexpected exception while calling " + str + " method.", e);
    }
}
