/*
 * Converts parsed PDF objects into the values the graphics model uses. Line caps, line joins and
 * rendering intents map from one enum to another, inline image color space entries resolve to
 * ColorSpaceCache objects, and clip rectangles become device-space paths. The shading methods read
 * a shading's Coords, Domain, Extend, Function and Decode entries and push precomputed colors,
 * fractions, circle data or raw mesh bytes into the matching pattern object. Color spaces are
 * shared through a map of ColorSpaceCacheImpl keyed by name string; callers may pass null for it
 * to get fresh instances instead. All methods are static and keep no state between calls, and each
 * shading method fills its pattern in a single call.
 */
package com.adobe.pdfjt.services.pdfParser;

import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.LineCap;
import com.adobe.pdfjt.graphicsDOM.LineJoint;
import com.adobe.pdfjt.graphicsDOM.TextState;
import com.adobe.pdfjt.graphicsDOM.shading.AxialShadingPattern;
import com.adobe.pdfjt.graphicsDOM.shading.CoonsPatchMeshesShading;
import com.adobe.pdfjt.graphicsDOM.shading.FunctionBasedShadingPattern;
import com.adobe.pdfjt.graphicsDOM.shading.RadialShadingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.impl.ColorSpaceCacheImpl;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingAxial;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingCoons;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingFunction;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingRadial;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Holds only static helpers and no fields; the private methods serve the color space and shading
 * methods and are not called from outside.
 */
public class ParserUtils {
    /**
     * Butt becomes NONE, round becomes ROUND and projecting square becomes SQUARE; any other
     * constant falls back to NONE, the same as butt. A null cap throws NullPointerException, as
     * any switch on a null enum does.
     */
    static LineCap convertLineCap(PDFLineCap cap) {
        switch (cap) {
            case BUTT_CAP:
                return LineCap.NONE;
            case ROUND_CAP:
                return LineCap.ROUND;
            case PROJECTING_SQUARE_CAP:
                return LineCap.SQUARE;
            default:
                return LineCap.NONE;
        }
    }

    /**
     * An unlisted join falls back to ROUND rather than MITER, so the fallback differs from the
     * default chosen in convertLineCap.
     */
    static LineJoint convertLineJoin(PDFLineJoin join) {
        switch (join) {
            case MITER_JOIN:
                return LineJoint.MITER;
            case ROUND_JOIN:
                return LineJoint.ROUND;
            case BEVEL_JOIN:
                return LineJoint.BEVEL;
            default:
                return LineJoint.ROUND;
        }
    }

    /**
     * Compares by identity, so a null or unlisted intent ends at RELATIVE_COLORIMETRIC, which is
     * also the result for RELATIVE_COLORIMETRIC itself.
     */
    static GraphicsState.RenderingIntent convertRenderingIntent(PDFRenderingIntent intent) {
        if (intent == PDFRenderingIntent.ABSOLUTE_COLORIMETRIC)
            return GraphicsState.RenderingIntent.ABSOLUTE_COLORIMETRIC;
        else if (intent == PDFRenderingIntent.PERCEPTUAL)
            return GraphicsState.RenderingIntent.PERCEPTUAL;
        else if (intent == PDFRenderingIntent.RELATIVE_COLORIMETRIC)
            return GraphicsState.RenderingIntent.RELATIVE_COLORIMETRIC;
        else if (intent == PDFRenderingIntent.SATURATION)
            return GraphicsState.RenderingIntent.SATURATION;
        else
            return GraphicsState.RenderingIntent.RELATIVE_COLORIMETRIC;
    }

    /**
     * Returns null when the dictionary has no color space entry, or when the entry is an array
     * that is not the four-element Indexed form; a name always yields a result, from the device
     * families, the cache or the page resources.
     */
    public static ColorSpaceCache createPDFColorSpaceForInlineImage(ASDictionary imageDict,
                                                                    PDFResources resources,
                                                                    Map<String, ColorSpaceCacheImpl> colorSpaceCache,
                                                                    boolean forceDeviceGray,
                                                                    double[] decodeArray)
            throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException {
        // When forceDeviceGray is set the image dictionary is ignored; with a cache the shared
        // DeviceGray entry is returned, otherwise a new gray space is built around decodeArray.
        if (forceDeviceGray) {
            if (colorSpaceCache != null) {
                return colorSpaceCache.get(GraphicsUtils.DeviceGray);
            } else {
                PDFColorSpace colorSpace = PDFColorSpaceDeviceGray
                        .newInstance(
                                resources.getPDFDocument());
                return ColorSpaceCacheImpl.newInstance(
                        colorSpace, null,
                        null, decodeArray);
            }

        }

        ColorSpaceCache colorSpaceCacheEntry = null;
        ASObject object = imageDict.get(ASName.k_ColorSpace);
        // Inline images may use the abbreviated key CS; the full ColorSpace key is checked first,
        // so it wins when both are present.
        if (object == null) object = imageDict.get(ASName.k_CS);
        if (object instanceof ASName) {
            ASName name = (ASName) object;
            // Cached names and the device families, including their inline abbreviations, are
            // tried before the resources are consulted.
            colorSpaceCacheEntry = getColorSpaceForName(name,
                    colorSpaceCache, resources.getPDFDocument(),
                    decodeArray);
            if (colorSpaceCacheEntry != null) {
                return colorSpaceCacheEntry;
            } else {
                // A name that is neither cached nor a device family is looked up as a named
                // resource, and both the cache and the name are handed to
                // ColorSpaceCacheImpl.newInstance.
                PDFColorSpace colorSpace = resources.getColorSpace(name);
                return ColorSpaceCacheImpl.newInstance(colorSpace,
                        colorSpaceCache, name, decodeArray);
            }
        } else if (object instanceof ASArray) {
            ASArray cspaceArray = (ASArray) object;
            if ((cspaceArray.get(0) == ASName.k_Indexed || cspaceArray
                    .get(0) == ASName.k_I) && cspaceArray.size() == 4) {
                PDFColorSpaceIndexed indexed = PDFColorSpaceIndexed
                        .newInstance(resources.getPDFDocument());
                // The base is read as a name and resolved through getColorSpaceForName, so it gets
                // a base only when it is a cached key or a device RGB, Gray or CMYK name.
                ASName baseName = cspaceArray.getName(1);
                indexed.setBaseColorSpace((PDFColorSpace) getColorSpaceForName(
                        baseName, colorSpaceCache, resources.getPDFDocument(),
                        decodeArray).getUnderlyingColorspace());
                // Element 2 is the highest index value and element 3 is a string whose bytes
                // become the lookup table.
                indexed.setHighValue(cspaceArray.getNumber(2).intValue());
                indexed.setLookupData(cspaceArray.getString(3).getBytes());
                // No name is passed, so the indexed space is wrapped without being tied to a cache
                // key.
                return ColorSpaceCacheImpl.newInstance(indexed,
                        colorSpaceCache, null, decodeArray);
            }
        }

        return null;
    }

    /**
     * The cache is checked by name string first, so an entry stored under a name such as "RGB" is
     * returned before the device checks run. Full device names and their inline abbreviations RGB,
     * G and CMYK map onto the same three families. With a cache, a device family comes from the
     * cache's DeviceRGB, DeviceGray or DeviceCMYK key and no instance is created; without one,
     * every call builds a fresh device space carrying decodeArray.
     */
    private static ColorSpaceCache getColorSpaceForName(ASName name,
                                                        Map<String, ColorSpaceCacheImpl> colorSpaceCache, PDFDocument doc,
                                                        double[] decodeArray)
            throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        if ((colorSpaceCache != null)
                && (colorSpaceCache.containsKey(name.asString())))
            return colorSpaceCache.get(name.asString());
        if ((name == ASName.k_RGB) || (name == ASName.k_DeviceRGB)) {
            if (colorSpaceCache != null)
                return colorSpaceCache
                        .get(GraphicsUtils.DeviceRGB);
            PDFColorSpace colorSpace = PDFColorSpaceDeviceRGB
                    .newInstance(doc);
            return ColorSpaceCacheImpl.newInstance(colorSpace, null,
                    null, decodeArray);
        }
        if ((name == ASName.k_G) || (name == ASName.k_DeviceGray)) {
            if (colorSpaceCache != null)
                return colorSpaceCache
                        .get(GraphicsUtils.DeviceGray);
            PDFColorSpace colorSpace = PDFColorSpaceDeviceGray
                    .newInstance(doc);
            return ColorSpaceCacheImpl.newInstance(colorSpace, null,
                    null, decodeArray);
        }
        if ((name == ASName.k_CMYK) || (name == ASName.k_DeviceCMYK)) {
            if (colorSpaceCache != null)
                return colorSpaceCache
                        .get(GraphicsUtils.DeviceCMYK);
            PDFColorSpace colorSpace = PDFColorSpaceDeviceCMYK
                    .newInstance(doc);
            return ColorSpaceCacheImpl.newInstance(colorSpace, null,
                    null, decodeArray);
        }
        // Null tells createPDFColorSpaceForInlineImage to fall back to the page resources.
        return null;
    }

    /**
     * Creates a GeneralPath representing a rectangular clipping path. The corners of the normalized
     * rectangle are transformed by the given matrix.
     *
     * @param ctm  current transformation matrix
     * @param clip clip rectangle
     * @return path which needs to be clipped
     */
    static GeneralPath createRectanglePath(ASMatrix ctm, PDFRectangle clip) throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException {
        GeneralPath clipShape = new GeneralPath();
        // Corners are read from the normalized copy rather than from the raw clip rectangle.
        PDFRectangle normRec = clip.normalized(clip.getPDFDocument());
        ASCoordinate pdfCoord = new ASCoordinate(normRec.left(), normRec
                .bottom());

        // Transformed point
        ASCoordinate trPoint = pdfCoord.transform(ctm);

        // The path starts at the lower-left corner and runs up the left edge, across the top and
        // down the right; each corner is transformed by ctm before the float cast, so with a ctm
        // scaling by 2 the corner (10,20) is placed at (20,40).
        clipShape.moveTo((float) trPoint.x(), (float) trPoint.y());

        pdfCoord = new ASCoordinate(normRec.left(), normRec.top());
        trPoint = pdfCoord.transform(ctm);
        clipShape.lineTo((float) trPoint.x(), (float) trPoint.y());

        pdfCoord = new ASCoordinate(normRec.right(), normRec.top());
        trPoint = pdfCoord.transform(ctm);
        clipShape.lineTo((float) trPoint.x(), (float) trPoint.y());

        pdfCoord = new ASCoordinate(normRec.right(), normRec.bottom());
        trPoint = pdfCoord.transform(ctm);
        clipShape.lineTo((float) trPoint.x(), (float) trPoint.y());

        // Closing adds the bottom edge back to the starting corner, so the result is a single
        // closed quadrilateral.
        clipShape.closePath();
        return clipShape;
    }


    /**
     * Reads the Extend flags, which stay false when the entry is absent, resolves the shading's
     * color space through the cache, samples the function along the axis with computeAxialSamples
     * and turns each sample into an RGB Color. The number of samples depends on defaultMatrix and
     * boundingRect, not on the matrix set on the pattern.
     */
    static void applyAxialShading(PDFShadingAxial shading, AxialShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>> pattern,
                                  PDFRectangle boundingRect, Map<String, ColorSpaceCacheImpl> colorSpaceCache,
                                  double[] decodeArray, ASMatrix defaultMatrix) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        double[][] colorComponentsArr;
        CosArray coordArr = shading.getCoords();
        CosArray domArr = shading.getDomain();
        boolean extendBegin = false, extendEnd = false;
        int i;
        CosArray tmpArr = shading.getExtend();

        if (tmpArr != null) {
            extendBegin = tmpArr.getBoolean(0);
            extendEnd = tmpArr.getBoolean(1);
        }

        // The pattern's matrix comes from decodeArray, while defaultMatrix is used only to size
        // the sampling.
        pattern.setMatrix(decodeArray);

        ColorSpaceCacheImpl pdfColorSpace = ColorSpaceCacheImpl.newInstance(shading.getColorSpace(), colorSpaceCache, null);
        int nComp = pdfColorSpace.getNumberOfComponents();
        PDFFunctionsArray funcArr = shading.getFunction();
        colorComponentsArr = null;

        // Sampling runs only when there is at least one function; each returned row holds the
        // function outputs for one point along the axis.
        if (funcArr != null && !funcArr.isEmpty()) {
            colorComponentsArr = computeAxialSamples(pattern, funcArr, coordArr, domArr, nComp, extendBegin, extendEnd,
                    defaultMatrix, boundingRect);
        }

        Color[] colors = new Color[colorComponentsArr.length];
        for (i = 0; i < colorComponentsArr.length; i++) {
            // Every row goes through toRGB and then toColor, so colors has exactly one entry per
            // sample, in the order computeAxialSamples produced them.
            colors[i] = toColor(pdfColorSpace.toRGB(colorComponentsArr[i]));
        }

        pattern.setColorValues(colors);
    }

    /**
     * Clamps each channel to [0,1] because java.awt.Color's float constructor throws
     * IllegalArgumentException outside that range; for example (1.2, -0.1, 0.5) becomes (1, 0,
     * 0.5). Only the first three values are read, so values must hold at least three entries.
     */
    private static Color toColor(double[] values) {
        double red = values[0], green = values[1], blue = values[2];

        red = (red > 1) ? 1 : ((red < 0) ? 0 : red);
        green = (green > 1) ? 1 : ((green < 0) ? 0 : green);
        blue = (blue > 1) ? 1 : ((blue < 0) ? 0 : blue);
        return new Color((float) red, (float) green, (float) blue);
    }

    /**
     * Orientation is decided in device space by comparing the horizontal and vertical spans of the
     * transformed endpoints, and the pattern's vertical flag is set from that. The sample count is
     * the larger of the axis length in shading units and in device units, capped by the bounding
     * rectangle's height or width, giving size + 1 evenly spaced samples. Each point is turned
     * into a function input by interpolateAxialParameter and then evaluated.
     */
    private static double[][] computeAxialSamples(AxialShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>> pattern, PDFFunctionsArray funcArr, CosArray coordArr,
                                                  CosArray domArr, int nComp,
                                                  boolean bContinueInX, boolean bContinueInY,
                                                  ASMatrix ctm, PDFRectangle boundingRect) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        double x0 = coordArr.getDouble(0), y0 = coordArr.getDouble(1);
        double x1 = coordArr.getDouble(2), y1 = coordArr.getDouble(3);
        double[][] tempArray = null;
        double[][] colorComponentsArr = null;
        double dou;
        int i, size = 0;
        double t;
        double incr;
        boolean flag = false;
        boolean vertical = false;
        int nFunc = funcArr.size();
        PDFFunction func = null;
        // With a single function each sample needs one apply call; with several, evaluateFunctions
        // calls each one and keeps its first output.
        if (nFunc == 1) {
            flag = true;
            func = funcArr.get(0);
        }
        ASCoordinate startPoint = new ASCoordinate(x0, y0).transform(ctm);
        ASCoordinate endPoint = new ASCoordinate(x1, y1).transform(ctm);
        // Equal spans count as horizontal, so the vertical flag is set only when the vertical span
        // is strictly larger.
        if (java.lang.Math.abs(startPoint.x() - endPoint.x()) < java.lang.Math
                .abs(startPoint.y() - endPoint.y())) {
            ((AxialShadingPattern) pattern)
                    .setIsVertical(true);
            vertical = true;
        }
        int rectHeight = (int) boundingRect.height();
        int rectWidth = (int) boundingRect.width();
        // A device-vertical axis whose Coords have equal y values falls to the else branch,
        // although the pattern's vertical flag has already been set.
        if (vertical && y0 != y1) {
            // Swapping makes the walk start at the smaller y, while interpolateAxialParameter
            // still projects against the original Coords; when the axis runs downward, sample 0
            // therefore holds the value for the axis end.
            if (y1 < y0) {
                dou = y1;
                y1 = y0;
                y0 = dou;
            }

            t = 0;
            // Example: y0 = 0, y1 = 100, a device span of 200 and a rectangle height of 150 give
            // size = max(100, 200) = 200, capped to 150, so incr = 100 / 150 ≈ 0.667 and 151
            // samples run from y 0 to y 100.
            size = (int) java.lang.Math.max(y1 - y0, java.lang.Math
                    .abs(startPoint.y() - endPoint.y()));
            size = size < rectHeight ? size : rectHeight;

            // A zero size uses an increment of 1 to avoid dividing by zero; the single sample then
            // sits at y0.
            incr = (size == 0) ? 1 : (y1 - y0) / size;


            // colorComponentsArr holds the function inputs and is nFunc wide, though only column 0
            // is written; tempArray holds the outputs and is what the method returns.
            colorComponentsArr = new double[size + 1][nFunc];
            tempArray = new double[size + 1][nComp];


            for (i = 0; i <= size; i++) {
                // x stays at x0 because the projection in interpolateAxialParameter depends only
                // on the position along the axis, which for a vertical axis is set by y.
                colorComponentsArr[i][0] = ParserUtils.interpolateAxialParameter(x0, t + y0, coordArr,
                        domArr, bContinueInX,
                        bContinueInY);
                if (flag) {
                    tempArray[i] = func.apply(colorComponentsArr[i]);
                } else {
                    tempArray[i] = evaluateFunctions(funcArr,
                            colorComponentsArr[i], nFunc);
                }
                t += incr;
            }
        } else {
            // The horizontal walk likewise starts from the smaller x.
            if (x1 < x0) {
                dou = x1;
                x1 = x0;
                x0 = dou;
            }

            // Sized the same way as the vertical case, but capped by the rectangle width instead
            // of its height.
            size = (int) java.lang.Math.max(x1 - x0, java.lang.Math
                    .abs(startPoint.x() - endPoint.x()));
            size = size < rectWidth ? size : rectWidth;
            t = 0;
            colorComponentsArr = new double[size + 1][nFunc];
            tempArray = new double[size + 1][nComp];
            incr = (size == 0) ? 1 : (x1 - x0) / size;

            // Reached only when the axis looks vertical in device space but its Coords have equal
            // y values. With x0 at or above zero the array is filled from the last index down, so
            // index size holds the value at x0 and index 0 the value at x1; with a negative x0 it
            // is filled forward.
            if (vertical) {
                if (x0 >= 0) {
                    for (i = size; i >= 0; i--) {
                        colorComponentsArr[i][0] =
                                ParserUtils.interpolateAxialParameter(t + x0,
                                        y0, coordArr,
                                        domArr, bContinueInX,
                                        bContinueInY);
                        if (flag) {
                            tempArray[i] = func
                                    .apply(colorComponentsArr[i]);
                        } else {
                            tempArray[i] = evaluateFunctions(
                                    funcArr, colorComponentsArr[i],
                                    nFunc);
                        }
                        t += incr;
                    }
                } else {
                    for (i = 0; i <= size; i++) {
                        colorComponentsArr[i][0] =
                                ParserUtils.interpolateAxialParameter(t + x0,
                                        y0, coordArr,
                                        domArr, bContinueInX,
                                        bContinueInY);
                        if (flag) {
                            tempArray[i] = func
                                    .apply(colorComponentsArr[i]);
                        } else {
                            tempArray[i] = evaluateFunctions(
                                    funcArr, colorComponentsArr[i],
                                    nFunc);
                        }
                        t += incr;
                    }
                }
            } else {
                // Ordinary horizontal case: index i holds the value at x0 + i * incr.
                for (i = 0; i <= size; i++) {
                    colorComponentsArr[i][0] = ParserUtils.interpolateAxialParameter(t + x0, y0,
                            coordArr, domArr, bContinueInX,
                            bContinueInY);
                    if (flag) {
                        tempArray[i] = func.apply(colorComponentsArr[i]);
                    } else {
                        tempArray[i] = evaluateFunctions(funcArr,
                                colorComponentsArr[i], nFunc);
                    }
                    t += incr;
                }
            }

        }
        // Only the function outputs are returned; the input parameters in colorComponentsArr are
        // discarded.
        return tempArray;
    }

    /**
     * Calls every function with the same arguments and keeps the first output of each, so
     * output[k] comes from function k. Callers pass the function count as nComp, and a smaller
     * value would overrun output.
     */
    private static double[] evaluateFunctions(PDFFunctionsArray funcArr,
                                                          double[] args, int nComp) throws PDFCosParseException,
            PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        int i = 0;
        double[] output = new double[nComp];
        for (PDFFunction func : funcArr) {
            output[i++] = func.apply(args)[0];
        }

        return output;
    }

    /**
     * Projects (x, y) onto the axis as s = ((x1−x0)(x−x0) + (y1−y0)(y−y0)) / |axis|², which is 0
     * at the start point and 1 at the end point. Example: Coords (0,0)–(100,0) and the point
     * (25,7) give s = 2500 / 10000 = 0.25, which maps to 0.25 with Domain [0 1] or 2.5 with Domain
     * [2 4]. An s below 0 yields the domain start only when bContinueInX is set, and an s above 1
     * yields the domain end only when bContinueInY is set; otherwise d stays 0 whatever the domain
     * is.
     */
    private static double interpolateAxialParameter(double x, double y,
                                                    CosArray coords, CosArray domain, boolean bContinueInX,
                                                    boolean bContinueInY) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        double d = 0;
        double x0 = coords.getDouble(0), y0 = coords.getDouble(1);
        double x1 = coords.getDouble(2), y1 = coords.getDouble(3);
        double s = (((x1 - x0) * (x - x0) + (y1 - y0) * (y - y0)) / ((x1 - x0)
                * (x1 - x0) + (y1 - y0) * (y1 - y0)));
        double s0 = 0, s1 = 1;
        // Without a Domain entry the parameter range defaults to [0, 1].
        if (domain != null) {
            s0 = domain.getDouble(0);
            s1 = domain.getDouble(1);
        }
        if (s >= 0 && s <= 1) {
            d = s0 + (s1 - s0) * s;
        } else if (s < 0 && bContinueInX) {
            d = s0;
        } else if (s > 1 && bContinueInY) {
            d = s1;
        }
        return d;
    }

    /**
     * Samples a function-based shading on the integer grid spanned by Domain, one Color per point,
     * row by row with y outer and x inner, so the color at (x, y) lands at index (y − ymin) * w +
     * (x − xmin). Domain is read with getInt, so fractional bounds are truncated, and a missing
     * Domain gives [0 1 0 1], a 2×2 grid.
     */
    static void applyFunctionBasedShading(PDFShadingFunction shading, FunctionBasedShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>> pattern) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        int xmin = 0, xmax = 1, ymin = 0, ymax = 1;
        int x, y, w, h, index = 0;
        int i, j;
        CosArray domArr = shading.getDomain();
        ASMatrix ctm = shading.getMatrix();
        PDFFunctionsArray funcArr = shading.getFunction();

        if (domArr != null) {
            xmin = domArr.getInt(0);
            xmax = domArr.getInt(1);
            ymin = domArr.getInt(2);
            ymax = domArr.getInt(3);
        }

        // Example: Domain [0 3 0 1] gives 4 columns and 2 rows, so 8 colors. Reversed bounds give
        // zero rows or columns and an empty array, and a grid too large for an int makes
        // multiplyExact or toIntExact throw ArithmeticException instead of wrapping.
        long cols = Math.max(0L, (long) xmax - (long) xmin + 1L);
        long rows = Math.max(0L, (long) ymax - (long) ymin + 1L);
        int total = Math.toIntExact(Math.multiplyExact(cols, rows));
        w = (int) cols;
        h = (int) rows;
        Color[] colors = new Color[total];
        double[] args = new double[2];
        for (i = 0; i < h; i++) {
            y = ymin + i;
            for (j = 0; j < w; j++) {
                x = xmin + j;
                Color clr;
                args[0] = x;
                args[1] = y;

                // A single function supplies red, green and blue from its first three outputs;
                // otherwise functions 0, 1 and 2 each supply one channel. No color space
                // conversion or clamping is done, so outputs outside [0,1] make the Color
                // constructor throw IllegalArgumentException.
                if (funcArr.size() == 1) {
                    double[] color = funcArr.get(0).apply(args);
                    clr = new Color((float) color[0],
                            (float) color[1], (float) color[2]);
                } else {
                    clr = new Color((float) funcArr.get(0)
                            .apply(args)[0], (float) funcArr.get(1)
                            .apply(args)[0], (float) funcArr.get(2)
                            .apply(args)[0]
                    );
                }
                colors[index++] = clr;
            }
        }

        // The pattern receives the shading's own Matrix and its domain; when Domain is absent it
        // gets {xmin, xmax, ymin, ymax}, that is {0, 1, 0, 1}, in the same order as a Domain
        // entry.
        pattern.setMatrix(ctm.getValues());
        pattern.setColorValues(colors);
        pattern.setDomain(domArr != null ? domArr.getArrayDouble() : new double[] {xmin, xmax, ymin, ymax});
    }

    /**
     * Prepares shading type 3 (radial).
     * @param shading the PDFShadingRadial object for retrieving information about shading
     * @param pattern the pattern object to which the shading is set
     * @param decodeArray the matrix set on the pattern
     * @param colorSpaceCache the colorspace cache
     * @param currentRegion current clip region of pattern
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    static void applyRadialShading(PDFShadingRadial shading, RadialShadingPattern<? extends GraphicsState,? extends TextState,? extends ContentItem<? extends GraphicsState>> pattern,
                                   double[] decodeArray, Map<String, ColorSpaceCacheImpl> colorSpaceCache,
                                   Area currentRegion)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        CosArray extendArr = shading.getExtend(), coordArr;
        double domain_x0 = 0, domain_x1 = 1;
        boolean extendBegin = false, extendEnd = false;

        // The pattern's shading path is built from the current clip region.
        pattern.setCurrentShadingPath(new GeneralPath(currentRegion));


        if (extendArr != null) {
            extendBegin = extendArr.getBoolean(0);
            extendEnd = extendArr.getBoolean(1);
        }
        // Both flags are stored on the pattern before computeRadialColors runs, because that
        // method reads them back from the pattern to choose how many circles to build.
        pattern.setIsExtendBefore(extendBegin);
        pattern.setIsExtendAfter(extendEnd);

        coordArr = shading.getCoords();
        CosArray domArray = shading.getDomain();

        if (domArray != null) {
            domain_x0 = domArray.getDouble(0);
            domain_x1 = domArray.getDouble(1);
        }
        PDFColorSpace pdfColorSpace = shading.getColorSpace();


        // The clip region's height, truncated to an int, becomes the number of circles whenever
        // either extend flag is set.
        computeRadialColors(coordArr, domain_x0, domain_x1, extendArr,
                shading.getFunction(),
                pdfColorSpace, pattern,
                decodeArray, colorSpaceCache, (int) currentRegion.getBounds2D().getHeight(),domArray);
    }

    /**
     * Builds circles interpolated between the starting and ending circles of Coords, evaluates the
     * function at each circle's parameter, converts the result through the color space into a
     * Color and records the fraction at which each circle sits. Everything is stored on the
     * pattern at the end, even when there is no function.
     */
    private static void computeRadialColors(CosArray coordArr, double t0,
                                            double t1, CosArray extendArr, PDFFunctionsArray funcArr,
                                            PDFColorSpace pdfColorSpace,
                                            RadialShadingPattern<? extends GraphicsState,? extends TextState,? extends ContentItem<? extends GraphicsState>> pattern,
                                            double[] decodeArray,
                                            Map<String, ColorSpaceCacheImpl> colorSpaceCache, int height, CosArray domArray)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        Color[] colors;
        double x0 = coordArr.getDouble(0);
        double y0 = coordArr.getDouble(1);
        double r0 = coordArr.getDouble(2);
        double x1 = coordArr.getDouble(3);
        double y1 = coordArr.getDouble(4);
        double r1 = coordArr.getDouble(5);
        // The distance between the centers sets the number of circles; when the centers coincide,
        // the difference of the radii is used instead and the pattern is marked as concentric
        // circles.
        double distance = java.lang.Math.abs(java.lang.Math
                .sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)));
        boolean isSingleCircle = false;
        double[][] circleInfo;
        double incr;
        int i = 0;
        double t;
        ColorSpaceCacheImpl pdfCs = ColorSpaceCacheImpl.newInstance(
                pdfColorSpace, colorSpaceCache, null);

        if (distance != 0) {
            ((RadialShadingPattern) pattern).setIsCircle(false);
        } else {
            distance = r1 > r0 ? java.lang.Math.abs(r1 - r0) : java.lang.Math.abs(r0 - r1);
            ((RadialShadingPattern) pattern).setIsCircle(true);
            // With both centers and radii equal, distance 1 still gives GraphicsUtils.rint(1) + 1
            // array slots, though only one entry is filled.
            if (distance == 0) {
                // Both circles coincide: treated as a single circle.
                isSingleCircle = true;
                ((RadialShadingPattern) pattern).setIsSingleCircle(true);
                distance = 1;
            }
        }


        // The count grows with the distance; centers at (0,0) and (30,40), for example, are 50
        // apart and give GraphicsUtils.rint(50) + 1 entries.
        int n = GraphicsUtils.rint(distance) + 1;
        // Either extend flag replaces the count with the clip height and cancels the single-circle
        // case.
        if (((RadialShadingPattern) pattern).getIsExtendBefore()
                || ((RadialShadingPattern) pattern).getIsExtendAfter()) {
            n = height;
            isSingleCircle = false;
        }
        // All three arrays share length n; without a function they keep their default values, with
        // null colors and zero fractions and circles.
        colors = new Color[n];
        float[] fractions = new float[n];
        circleInfo = new double[n][3];

        if (funcArr != null && !funcArr.isEmpty()) {

            int nfn = funcArr.size();
            double[] pdfArgs;

            PDFFunction func = null;
            if (nfn == 1) func = funcArr.get(0);
            pdfArgs = new double[1];

            // The single circle is the ending circle, colored by the function at the domain end
            // t1.
            if (isSingleCircle) {
                pdfArgs[0] = t1;
                circleInfo[i][0] = x1;
                circleInfo[i][1] = y1;
                circleInfo[i][2] = r1;

                colors[i++] = toColor(pdfCs.toRGB(func != null ? func.apply(pdfArgs)
                        : evaluateFunctions(funcArr, pdfArgs, nfn)));
            } else {
                // t starts at 0 and steps by 1/n, and the loop fills entries 0 through n−2 at
                // most. Because fractions[i] is written after i advances, fractions[0] stays 0 and
                // fractions[k] = k/n; for n = 4 the circles sit at t = 0, 0.25 and 0.5, and
                // fractions become 0, 0.25, 0.5 and 0.75.
                incr = (double) 1 / n;
                for (t = 0; t < 1 && i < n - 1; t += incr) {
                    // The function input moves linearly from t0 to t1 across the Domain, while the
                    // center and radius move linearly from the first circle to the second.
                    pdfArgs[0] = t0 + t * (t1 - t0);
                    circleInfo[i][0] = x0 + t * (x1 - x0);
                    circleInfo[i][1] = y0 + t * (y1 - y0);
                    circleInfo[i][2] = r0 + t * (r1 - r0);

                    double[] tempDouble = func != null ? func.apply(pdfArgs)
                            : evaluateFunctions(funcArr, pdfArgs, nfn);
                    // The first component is made non-negative before the color space conversion.
                    tempDouble[0] = java.lang.Math.abs(tempDouble[0]);
                    Color tmpCol = toColor(pdfCs.toRGB(tempDouble));
                    colors[i++] = tmpCol;
                    fractions[i] = (float) (fractions[i - 1] + incr);
                }

            }
        }
        ((RadialShadingPattern) pattern).setFractions(fractions);
        ((RadialShadingPattern) pattern).setMatrix(decodeArray);
        ((RadialShadingPattern) pattern).setColors(colors);
        ((RadialShadingPattern) pattern).setCircleInfo(circleInfo);
    }


    /**
     * Does not decode the patches: it gathers bit widths, decode ranges, the component count, the
     * matrix, the color space and the raw stream bytes so that the pattern can parse the mesh
     * itself.
     */
    static void applyCoonsShading(PDFShadingCoons shading, CoonsPatchMeshesShading<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>> pattern,
                                  double[] decodeArray, Map<String, ColorSpaceCacheImpl> colorSpaceCache, int height) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {

        int bitsPerCoord = shading.getBitsPerCoordinate();
        int bitsPerComp = shading.getBitsPerComponent();
        int bitsPerFlag = shading.getBitsPerFlag();
        int nCompLocal;
        int tempInt1, tempInt2, j = 0;
        final int MAXDECODEPARAM = 32;
        CosArray decArr = shading.getDecode();
        double x1, y1;
        Point2D.Double[] positionDecode = new Point2D.Double[2];
        Point2D.Double[] colorDecode = new Point2D.Double[MAXDECODEPARAM];
        PDFFunctionsArray funcArr = null;
        if ((shading).hasFunction()) {
            funcArr = shading.getFunction();
        }
        PDFColorSpace cSpace = shading.getColorSpace();
        // When a Function is present each vertex carries a single parametric value, so only one
        // color decode pair is read.
        int nCompColor = cSpace.getNumberOfComponents();
        if (funcArr != null && funcArr.size() > 0) {
            nCompColor = 1;
        }

        // Decode is laid out as [xmin xmax ymin ymax c1min c1max ...]; positionDecode[0] holds
        // (xmin, xmax) and positionDecode[1] holds (ymin, ymax), each Point2D keeping the minimum
        // in x and the maximum in y.
        if (decArr != null && !decArr.isEmpty()) {
            for (tempInt1 = 0, tempInt2 = 0; tempInt2 < 2; tempInt2++) {
                positionDecode[tempInt2] = new Point2D.Double();
                x1 = decArr.getDouble(j++);
                y1 = decArr.getDouble(j++);
                positionDecode[tempInt2].setLocation(x1, y1);
            }
            int decSize = decArr.size();
            // Color pairs start at index 4 and are limited both by the component count and by the
            // pairs present; a 10-entry Decode with DeviceRGB gives decSize / 2 − 2 = 3 pairs. The
            // remaining slots of the 32-entry array stay null, and a missing Decode leaves both
            // arrays without points.
            for (tempInt1 = 4, tempInt2 = 0; tempInt2 < nCompColor
                    && tempInt2 < decSize / 2 - 2; tempInt2++) {
                colorDecode[tempInt2] = new Point2D.Double();
                x1 = decArr.getDouble(tempInt1++);
                y1 = decArr.getDouble(tempInt1++);
                colorDecode[tempInt2].setLocation(x1, y1);
            }
        }


        // Repeats the nCompColor rule: one component per vertex when a function is present,
        // otherwise the color space's component count.
        if (funcArr != null && !funcArr.isEmpty()) {
            nCompLocal = 1;
        } else {
            nCompLocal = nCompColor;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The whole stream is copied into memory before the pattern is configured.
        shading.getStreamData(baos);
        pattern.setBitsPerComponent(bitsPerComp);
        pattern.setBitsPerCoordinate(bitsPerCoord);
        pattern.setBitsPerFlag(bitsPerFlag);
        pattern.setNCompLocal(nCompLocal);
        pattern.setColorDecode(colorDecode);
        pattern.setCoordDecode(positionDecode);
        pattern.setMatrix(decodeArray);
        // The pattern receives the shading's color space through the cache even when a function is
        // present.
        pattern.setColorSpace(ColorSpaceCacheImpl.newInstance(cSpace, colorSpaceCache, null));
        try {

            pattern.setCoonsShadingStream(baos.toByteArray());
        } finally {
            // Close the stream
            try {
                // Closing a ByteArrayOutputStream has no effect, and any IOException raised here
                // is swallowed so that it cannot hide an exception from the try block.
                baos.flush();
                baos.close();
            } catch (IOException e) {
            }

        }
    }
}
