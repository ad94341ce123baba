/*
 * Declares the parameter descriptions for the XFAField script class: arrays for its functions, one
 * Param per argument, and one Param per settable property. Every entry, argument or property, is
 * typed Object, so this table records names and positions but no narrower types. The fourth
 * constructor argument is the 1-based position in function lists and null for properties.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of XFAField. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class XFAFieldParams
{
    /**
     * clear, clearItems and setFocus take no arguments and share the null marker, so callers test
     * for null before reading a length.
     */
    public static final Param[] clear = null;
    public static final Param[] clearItems = null;
    /**
     * deleteItemAt takes a single nIdx at position 1; this Param is a separate instance from the
     * nIdx entries of the other lists, though built with the same arguments.
     */
    public static final Param[] deleteItemAt = new Param[]
    {
        new Param("nIdx", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Two positions: a call getItemAt(3, true) binds 3 to nIdx and true to exportValue; whether
     * exportValue may be left out depends on the function's required count, kept outside these
     * Param entries.
     */
    public static final Param[] getItemAt = new Param[]
    {
        new Param("nIdx", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("exportValue", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Three positions in call order, so insertItemAt("Red", "R", 0) binds "Red" to cName, "R" to
     * cExport and 0 to nIdx; nIdx here sits at position 3, not 1 as in the other lists.
     */
    public static final Param[] insertItemAt = new Param[]
    {
        new Param("cName", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("cExport", Param.Type.Object, null, 2, null, null, null, null, null, null, null, null, null, null, null, null),
        new Param("nIdx", Param.Type.Object, null, 3, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * isBoxChecked and isDefaultChecked each take one nIdx at position 1, the same shape as
     * deleteItemAt.
     */
    public static final Param[] isBoxChecked = new Param[]
    {
        new Param("nIdx", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] isDefaultChecked = new Param[]
    {
        new Param("nIdx", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] setFocus = null;
    /**
     * setItems takes one argument, sArray at position 1; its Object type leaves the layout of the
     * elements undescribed.
     */
    public static final Param[] setItems = new Param[]
    {
        new Param("sArray", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * From here each field is a property setter; all are Object-typed, so for instance print is
     * Object here while AnnotationParams declares its print as Boolean.
     */
    public static final Param rotation = new Param("rotation", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param alignment = new Param("alignment", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param strokeColor = new Param("strokeColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param multiline = new Param("multiline", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param comb = new Param("comb", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param lineWidth = new Param("lineWidth", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param multipleSelection = new Param("multipleSelection", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param commitOnSelChange = new Param("commitOnSelChange", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fgColor = new Param("fgColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param highlight = new Param("highlight", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * textSize, textFont and textColor repeat names used in AnnotationParams but with Object type
     * throughout, so the same script name does not imply the same declared type across classes.
     */
    public static final Param textSize = new Param("textSize", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textFont = new Param("textFont", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param editable = new Param("editable", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderStyle = new Param("borderStyle", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param print = new Param("print", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param charLimit = new Param("charLimit", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textColor = new Param("textColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * readonly is all lower case, unlike readOnly in AnnotationParams; since the first argument is
     * the script name, the two are distinct names.
     */
    public static final Param readonly = new Param("readonly", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param bgColor = new Param("bgColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param display = new Param("display", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * currentValueIndices, like every other entry here, is looked up by its exact script name,
     * which the first constructor argument and the field name both spell the same way.
     */
    public static final Param currentValueIndices = new Param("currentValueIndices", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param hidden = new Param("hidden", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param richText = new Param("richText", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param required = new Param("required", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param style = new Param("style", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderWidth = new Param("borderWidth", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param doNotScroll = new Param("doNotScroll", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderColor = new Param("borderColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fillColor = new Param("fillColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
