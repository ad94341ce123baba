/*
 * Holds one script-visible color as a list whose first element is a color-space name and whose
 * other elements are Double components. It exposes that color to the JavaScript engine through a
 * ScriptTable. Callers fill it with one of the two setValue overloads: the first builds a
 * ColorValues from a raw JavaScript-style array, the second from a PDF operator name plus a
 * component array. The getters then read that same ColorValues back as the list itself, as a PDF
 * color-operator ASName, or as a double[] of components. A stroke flag decides whether stroking
 * (uppercase) or non-stroking (lowercase) operator names come back. equal compares two script
 * arrays, and getOperatorName derives an operator from a component count alone.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.ColorParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * A Color instance holds one ColorValues in the field color, replaced on each setValue call and
 * shared by every getter.
 */
public class Color extends ESObject {

    /** Custom serial id */
    private static final long serialVersionUID = 5715008858755620123L;

    /** The supported color spaces, sorted for binary search */
    static final class ColorSpaces {
        /**
         * The array must stay in ascending String order ("CMYK" < "G" < "RGB" < "T") because the
         * second ColorValues constructor looks names up with Arrays.binarySearch; a new name has
         * to go in at its sorted position.
         */
        public static final String[] spaceNames = new String[] { "CMYK", "G",
                "RGB", "T" };
    }

    /**
     * The class representing the color information of the scriptable color
     * object
     */
    static class ColorValues {
        /**
         * The internal values of the color. Represents the JS Array format of
         * the color
         */
        List values = null;

        /**
         * Indicates the operator(s) need to alter the stroke color(TRUE) or the
         * non-stroke color
         */
        boolean stroke = false;

        /**
         * Builds the list straight from a JavaScript-style array such as ["RGB", 1.0, 0.0, 0.0];
         * forStroke decides later whether getSpaceName returns the stroking or non-stroking
         * operator.
         */
        ColorValues(Object[] srcColor, boolean forStroke)
                throws PDFInvalidDocumentException, IllegalAccessException,
                NoSuchFieldException {
            stroke = forStroke;
            // Null or empty input throws PDFInvalidDocumentException before any list is created.
            if (srcColor == null || srcColor.length == 0) {
                throw new PDFInvalidDocumentException(
                        "Cannot create color array.");
            }

            values = new ArrayList();
            // Only a String first element is copied as the space name; if element 0 is anything
            // else it is not added, and the loop below still starts at index 1.
            if (srcColor[0] instanceof String) {
                values.add(0, srcColor[0]);
            }

            for (int i = 1; i < srcColor.length; i++) {
                // Every element after the first must be a Double; an Integer or a String there
                // throws PDFInvalidDocumentException.
                if (!(srcColor[i] instanceof Double)) {
                    throw new PDFInvalidDocumentException(
                            "Cannot create color array. Invalid color data type.");
                }
                values.add(srcColor[i]);
            }

        }

        /**
         * Maps to the space and components passed. Validates the color space as
         * well as the number of components
         **/
        ColorValues(String space, double[] components)
                throws PDFInvalidParameterException,
                PDFInvalidDocumentException,
                PDFUnableToCompleteOperationException, IllegalAccessException,
                NoSuchFieldException {
            // The space argument is a PDF color-operator name rather than a space name: "rg" or
            // "RG" becomes "RGB", and an unknown name throws UnsupportedJavaScriptFeatureException
            // before any lookup. This constructor never assigns stroke, so it stays false and
            // getSpaceName returns the lowercase non-stroking names.
            String miClrSpace = toColorSpace(space);
            int fnd = -1;
            fnd = Arrays.binarySearch(ColorSpaces.spaceNames, miClrSpace);
            if (fnd == -1) {
                throw new PDFInvalidParameterException("Color space " + space
                        + " is not supported.");
            }

            /* Do proper validation of different color spaces */
            if (miClrSpace.equals("T")) {
                if (components != null) {
                    throw new PDFInvalidParameterException(
                            "Transparent color space doesn't take any color array.");
                }
            } else if (miClrSpace.equals("G")) {
                // Component counts are fixed per space: G takes 1, RGB 3 and CMYK 4; null or any
                // other length throws PDFInvalidParameterException and leaves values unset.
                if (components == null || components.length != 1) {
                    throw new PDFInvalidParameterException(
                            "Device grey color space takes 1 element color array.");
                }

                fillValues(miClrSpace, components);
            } else if (miClrSpace.equals("RGB")) {
                if (components == null || components.length != 3) {
                    throw new PDFInvalidParameterException(
                            "RGB color space takes 3 element color array.");
                }

                // For space "rg" and components {1.0, 0.5, 0.0}, values becomes ["RGB", 1.0, 0.5,
                // 0.0].
                fillValues(miClrSpace, components);
            } else if (miClrSpace.equals("CMYK")) {
                if (components == null || components.length != 4) {
                    throw new PDFInvalidParameterException(
                            "CMYK color space takes 4 element color array.");
                }

                fillValues(miClrSpace, components);
            }
        }

        /**
         * Returns the ASName representation of the color space
         * 
         * @return The current color space in ASName format
         */
        ASName getSpaceName() {
            // Element 0 is cast to String, so this relies on the list starting with a space name;
            // an empty or null list returns null.
            if (values != null && values.size() > 0) {
                return toAsName((String) values.get(0), stroke);
            }

            return null;
        }

        /**
         * Skips the space name at index 0 and unboxes the rest, so ["CMYK", 0.0, 0.0, 0.0, 1.0]
         * gives {0.0, 0.0, 0.0, 1.0}; an empty list returns null rather than an empty array.
         */
        double[] getComponents() {
            if (values.size() == 0) {
                return null;
            }

            double[] colorVal = new double[values.size() - 1];
            for (int i = 1; i < values.size(); i++) {
                colorVal[i - 1] = ((Double) values.get(i)).doubleValue();
            }

            return colorVal;
        }

        Object getValues() {
            return values;
        }

        /**
         * Converts a colorspace to the related ASName representation, choosing
         * the stroke or non-stroke operator name.
         */
        private ASName toAsName(String miClrSpace, boolean stroke) {
            // Uppercase G, RG and K are the PDF stroking color operators and lowercase g, rg and k
            // the non-stroking ones, so stroke picks the case.
            if ("G".equals(miClrSpace)) {
                if (stroke)
                    return ASName.k_G;
                else
                    return ASName.k_g;
            } else if ("RGB".equals(miClrSpace)) {
                if (stroke)
                    return ASName.k_RG;
                else
                    return ASName.k_rg;
            } else if ("CMYK".equals(miClrSpace)) {
                if (stroke)
                    return ASName.k_K;
                else
                    return ASName.k_k;
            } else {
                // Any other name, including "T", throws UnsupportedJavaScriptFeatureException.
                throw new UnsupportedJavaScriptFeatureException(
                        "Colorspace is not supported.");
            }
        }

        private Object fillValues(String miClrSpace, double[] components)
                throws IllegalAccessException, NoSuchFieldException,
                PDFInvalidDocumentException,
                PDFUnableToCompleteOperationException {
            // Rebuilds values from scratch: the space name first, then each component boxed as a
            // Double, in the layout getSpaceName and getComponents read. Capacity is one more than
            // the component count.
            values = new ArrayList(components.length + 1);
            values.add(0, miClrSpace);

            for (int i = 0; i < components.length; i++) {
                values.add(new Double(components[i]));
            }

            return values;
        }

        private String toColorSpace(String space)
                throws PDFUnableToCompleteOperationException,
                UnsupportedJavaScriptFeatureException {
            /* Depending on the operator operand, return a different color space */
            if ("g".equals(space) || "G".equals(space)) {
                // Each of the three spaces accepts both the lowercase and the uppercase operator
                // spelling.
                return "G";
            } else if ("rg".equals(space) || "RG".equals(space)) {
                return "RGB";
            } else if ("k".equals(space) || "K".equals(space)) {
                return "CMYK";
            } else {
                throw new UnsupportedJavaScriptFeatureException(
                        "Colorspace is not supported.");
            }
        }

    } // end of ColorValues static class

    /** Internal JS mapping table */
    protected static final ScriptTable scriptTable = new ScriptTable(
            "Color.class", new HashMap(2) {
                /**
                 * Custom serial id
				 */
				private static final long serialVersionUID = 1L;

				{
                    // The table binds the JavaScript names convert and equal to the Java methods
                    // of the same names in this class; the properties map is empty, so Color
                    // exposes no script properties.
                    put("convert", new Function(Color.class, "convert",
                            Param.Type.Object, ColorParams.convert, 2, false,
                            false));
                    put("equal", new Function(Color.class, "equal",
                            Param.Type.Boolean, ColorParams.equal, 2, false,
                            false));
                }

            }, new HashMap(0) { /** Custom serial id */
				private static final long serialVersionUID = 1L;

			} // properties
    );

    /**
     * Null until a setValue overload runs; getValue, getColorSpace and getColorValue dereference
     * it, so calling any of them first throws NullPointerException.
     */
    private ColorValues color = null;

    public Object get(String aPropertyAlias, Scriptable aScope) {
        return super.get(aPropertyAlias, aScope);
    }

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * Replaces the held color with one built from a JavaScript-style array; if validation throws,
     * the previous color stays in place.
     */
    public void setValue(Object[] srcColor, boolean stroke)
            throws PDFInvalidDocumentException, IllegalAccessException,
            NoSuchFieldException {
        color = new ColorValues(srcColor, stroke);
    }

    /**
     * Takes an operator name ("g", "rg" or "k", in either case) with its components; the result is
     * always non-stroking because this path never sets the stroke flag.
     */
    public void setValue(String space, double[] colorVal)
            throws PDFInvalidDocumentException, IllegalAccessException,
            NoSuchFieldException, PDFInvalidParameterException,
            PDFUnableToCompleteOperationException {
        color = new ColorValues(space, colorVal);
    }

    /**
     * Returns a Java Object representation of a JS [] containing the color
     * information
     */
    public Object getValue() throws PDFUnableToCompleteOperationException {
        // Returns the internal list itself rather than a copy, so changes the caller makes show up
        // in later getColorSpace and getColorValue results.
        return color.getValues();
    }

    public ASName getColorSpace() {
        return color.getSpaceName();
    }

    public double[] getColorValue() {
        return color.getComponents();
    }

    public String getClassName() {
        return "color";
    }

    public void convert(Object value, Object value2) {

    }

    /**
     * Both arguments must be script arrays. Each is converted to a Java Object[] with
     * JSUtils.scriptableToJava and compared with Arrays.equals, which needs the same length and
     * pairwise-equal elements in the same order.
     */
    public Boolean equal(Object clr, Object clr2) {
        Object first, second = null;
        try {
            if ((clr2 instanceof NativeArray) && (clr instanceof NativeArray)) {
                first = (Object[]) JSUtils.scriptableToJava((NativeArray) clr2,
                        Context.getCurrentContext());

                second = (Object[]) JSUtils.scriptableToJava((NativeArray) clr,
                        Context.getCurrentContext());

                return Boolean.valueOf(Arrays.equals((Object[]) first,
                        (Object[]) second));
            }
        } catch (IllegalAccessException sdx) {
            // The reflection exceptions from the conversion are rethrown unchecked because this
            // method declares no checked exceptions.
            throw new RuntimeException(sdx);
        } catch (NoSuchFieldException sdx) {
            throw new RuntimeException(sdx);
        }

        // Any call where either argument is not a NativeArray ends here, so mixed or non-array
        // input compares as false.
        return false;
    }

    /**
     * Converts a <cs> value supported in JS to the PDF's corresponding
     * operator.
     * 
     * @param cs
     *            The array of color components.
     * @param stroke
     *            Indicates if the current color operation will be either on the
     *            stroke or non-stroke color.
     */
    String getOperatorName(double[] cs, boolean stroke)
            throws PDFInvalidDocumentException,
            PDFUnableToCompleteOperationException {

        if (cs != null && cs.length != 0) {
            // The operator is chosen only from the component count: 1 is grey, 3 is RGB and 4 is
            // CMYK. For example, {0.0, 0.0, 0.0, 1.0} with stroke false gives "k".
            if (cs.length == 1) {
                /* Device grey color space */
                if (stroke) {
                    return "G";
                } else {
                    return "g";
                }
            } else if (cs.length == 3) {
                /* Device RGB color space */
                if (stroke) {
                    return "RG";
                } else {
                    return "rg";
                }
            } else if (cs.length == 4) {
                /* Device CMYK color space */
                if (stroke) {
                    return "K";
                } else {
                    return "k";
                }
            } else {
                // A count of 2, or of more than 4, is rejected here.
                throw new PDFInvalidDocumentException(
                        "Color array is incorrect.");
            }
        } else {
            // Null or empty arrays throw before any count is checked.
            throw new PDFInvalidDocumentException(
                    "Color space is not supported.");
        }
    }

} // End of Color class
