/*
 * Reads and writes the entries of a 3D cross section dictionary, filling in defaults on read when
 * a key is absent. newInstance sets Type and the orientation, and the other keys are optional.
 * Colours go through one private pair, setColor and getColor, which store them as an array led by
 * /DeviceRGB. setPlaneVisible swaps the plane colour for [/None] instead. isNoneColor is the
 * single test that both the colour getter and the visibility methods use to spot that form.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A 3D cross section dictionary: a cutting plane through the centre C, its orientation O (three
 * angles, the one of the plane's axis null), the plane's colour PC and opacity PO, whether the
 * intersections are drawn (IV) and in which colour (IC), and whether transparent parts are shown
 * (ST). A colour array starts with its colour space name; /None for the plane colour hides the
 * plane.
 */
public class PDF3DCrossSection extends PDFCosDictionary
{
    /**
     * Type value written by newInstance; k_None marks a hidden plane, and the other names are
     * dictionary keys.
     */
    public static final ASName k_3DCrossSection = ASName.create("3DCrossSection");
    public static final ASName k_C = ASName.create("C");
    public static final ASName k_O = ASName.create("O");
    public static final ASName k_PO = ASName.create("PO");
    public static final ASName k_PC = ASName.create("PC");
    public static final ASName k_IV = ASName.create("IV");
    public static final ASName k_IC = ASName.create("IC");
    public static final ASName k_ST = ASName.create("ST");
    public static final ASName k_None = ASName.create("None");

    /**
     * Shared white default. getColor returns a clone and setPlaneVisible copies its values into a
     * new array, so this array itself is never handed out.
     */
    private static final double[] DEFAULT_PLANE_COLOR = { 1.0, 1.0, 1.0 };

    private PDF3DCrossSection(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Null gives null; otherwise the wrapper cached for this object is returned, or a new one when
     * none is cached.
     */
    public static PDF3DCrossSection getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDF3DCrossSection instance = PDFCosObject.getCachedInstance(cosObject, PDF3DCrossSection.class);
        if (instance == null)
        {
            instance = new PDF3DCrossSection(cosObject);
        }
        return instance;
    }

    /**
     * A new cross section with the given orientation: three elements, each a Double angle or a
     * CosNull for the plane's axis.
     */
    public static PDF3DCrossSection newInstance(PDFDocument pdfDocument, Object[] orientation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDF3DCrossSection section = new PDF3DCrossSection(dict);
        // Type is set before O, so a section built here always carries both.
        section.setDictionaryNameValue(ASName.k_Type, k_3DCrossSection);
        section.setOrientation(orientation);
        return section;
    }

    // O

    /**
     * The three orientation angles as Doubles, the axis slot null; [null 0 0] when absent.
     */
    public Object[] getOrientation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Slot 0 defaults to null and the others to 0. A short array such as [30] gives {30.0,
        // 0.0, 0.0}, and an absent O gives {null, 0.0, 0.0}.
        Object[] result = { null, Double.valueOf(0.0), Double.valueOf(0.0) };
        CosArray array = getDictionaryArrayValue(k_O);
        if (array != null)
        {
            // At most three elements are read; any further ones are ignored.
            for (int i = 0; i < 3 && i < array.size(); i++)
            {
                CosObject element = array.get(i);
                // Anything that is not a number, a CosNull or otherwise, becomes null: [0 null 45]
                // gives {0.0, null, 45.0}.
                result[i] = element instanceof CosNumeric ? Double.valueOf(array.getDouble(i)) : null;
            }
        }
        return result;
    }

    /**
     * Builds a new array and replaces O with it, keeping the input's length and order; orientation
     * must not be null, since the loop reads it directly.
     */
    public void setOrientation(Object[] orientation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(getPDFDocument());
        for (Object element : orientation)
        {
            if (element instanceof Number)
            {
                // Any Number is stored through its double value, so an Integer and a Double of the
                // same value are written alike.
                array.addDouble(((Number)element).doubleValue());
            }
            else
            {
                // A CosNull passed in is added as it is; anything else, a Java null included,
                // becomes a fresh CosNull from the document.
                array.add(element instanceof CosNull ? (CosNull)element
                          : getPDFDocument().getCosDocument().createCosNull());
            }
        }
        setDictionaryArrayValue(k_O, array);
    }

    public boolean hasOrientation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_O);
    }

    // C

    /**
     * The centre; [0 0 0] when absent.
     */
    public double[] getCenter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDictionaryArrayValue(k_C);
        // new double[3] is all zeros; when C exists, every element is converted, whatever the
        // array's length.
        return array == null ? new double[3] : array.getArrayDouble();
    }

    public void setCenter(double[] center) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryArrayValue(k_C, center);
    }

    public boolean hasCenter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_C);
    }

    // PC, PO

    /**
     * The plane colour's RGB components; white when absent, null when the plane is hidden.
     */
    public double[] getPlaneColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getColor(k_PC, DEFAULT_PLANE_COLOR);
    }

    public void setPlaneColor(double[] rgb) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setColor(k_PC, rgb);
    }

    public boolean hasPlaneColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_PC);
    }

    /**
     * False when the plane colour is /None.
     */
    public boolean getPlaneVisible() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return !isNoneColor(k_PC);
    }

    /**
     * Hiding writes /None as the plane colour; showing a hidden plane gives it the default white.
     */
    public void setPlaneVisible(boolean visible) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Hiding overwrites any colour already in PC, so showing the plane again later gives
        // white, not the earlier colour.
        if (!visible)
        {
            CosArray array = PDFCosObject.newCosArray(getPDFDocument());
            array.addName(k_None);
            setDictionaryArrayValue(k_PC, array);
        }
        else if (isNoneColor(k_PC))
        {
            // Reached only for visible = true with PC set to [/None]; when PC is absent or already
            // holds a colour, nothing is written.
            setColor(k_PC, DEFAULT_PLANE_COLOR);
        }
    }

    /**
     * 0.5 when absent.
     */
    public double getPlaneOpacity() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The contains check keeps a missing key from being read, so absence maps to the 0.5
        // default.
        return dictionaryContains(k_PO) ? getDictionaryDoubleValue(k_PO) : 0.5;
    }

    public void setPlaneOpacity(double opacity) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(k_PO, opacity);
    }

    public boolean hasPlaneOpacity() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_PO);
    }

    // IV, IC

    /**
     * False when absent.
     */
    public boolean getIntersectionVisibility() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // && reads IV only when the key exists, so a missing IV gives false without a lookup of
        // its value.
        return dictionaryContains(k_IV) && getDictionaryBooleanValue(k_IV);
    }

    public void setIntersectionVisibility(boolean visible)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(k_IV, Boolean.valueOf(visible));
    }

    public boolean hasIntersectionVisibility() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_IV);
    }

    /**
     * The intersection colour's RGB components; green when absent.
     */
    public double[] getInteresectionColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getColor(k_IC, new double[] { 0.0, 1.0, 0.0 });
    }

    public void setInteresectionColor(double[] rgb) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setColor(k_IC, rgb);
    }

    public boolean hasInteresectionColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_IC);
    }

    // ST

    /**
     * False when absent.
     */
    public boolean getShowTransparent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(k_ST) && getDictionaryBooleanValue(k_ST);
    }

    /**
     * Writes ST, the key getShowTransparent reads.
     */
    public void setgetShowTransparent(boolean show) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(k_ST, Boolean.valueOf(show));
    }

    // colours, stored as [/DeviceRGB r g b] or [/None]

    private boolean isNoneColor(ASName key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDictionaryArrayValue(key);
        // The type test comes before getName, so an array whose first element is a number is not
        // None; an empty or missing array is not None either.
        return array != null && array.size() > 0 && array.get(0) instanceof CosName && array.getName(0) == k_None;
    }

    private double[] getColor(ASName key, double[] defaultColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDictionaryArrayValue(key);
        if (array == null)
        {
            // A copy is returned, so a caller that changes it cannot alter the shared default.
            return defaultColor.clone();
        }
        // [/None] reads as null, which is how getPlaneColor reports a hidden plane.
        if (isNoneColor(key))
        {
            return null;
        }
        // Skips the colour space name at index 0 and takes the rest: [/DeviceRGB 1 0.5 0] gives
        // {1.0, 0.5, 0.0}.
        return array.getArrayDouble(1, array.size() - 1);
    }

    private void setColor(ASName key, double[] rgb) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = PDFCosObject.newCosArray(getPDFDocument());
        // The name always goes first, whatever the length of rgb. The new array replaces any
        // earlier value, [/None] included, so setPlaneColor also makes a hidden plane visible
        // again.
        array.addName(ASName.k_DeviceRGB);
        for (double component : rgb)
        {
            array.addDouble(component);
        }
        setDictionaryArrayValue(key, array);
    }
}
