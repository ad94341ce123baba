/*
 * Describes the twelve settable properties of Span as single Param entries with null positions,
 * typed String, Boolean or Object. There are no function lists.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Span. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class SpanParams
{
    /**
     * subscript is typed Object, while superscript further down is Boolean, so the two are
     * described with different types.
     */
    public static final Param subscript = new Param("subscript", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * text, alignment, fontStyle and fontStretch are the String-typed properties of this class.
     */
    public static final Param text = new Param("text", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param alignment = new Param("alignment", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textColor = new Param("textColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * The remaining font attributes, fontFamily and fontWeight, are typed Object.
     */
    public static final Param fontFamily = new Param("fontFamily", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param strikethrough = new Param("strikethrough", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fontStyle = new Param("fontStyle", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param underline = new Param("underline", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * textSize is typed Object here but Double in FieldParams. Span keeps its own entry, so
     * changing one does not change the other.
     */
    public static final Param textSize = new Param("textSize", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fontWeight = new Param("fontWeight", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * superscript is the only Boolean in this class.
     */
    public static final Param superscript = new Param("superscript", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param fontStretch = new Param("fontStretch", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
