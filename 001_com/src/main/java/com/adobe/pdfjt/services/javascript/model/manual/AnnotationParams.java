/*
 * Declares, as static constants, the parameter descriptions for the Annotation script class: short
 * arrays for its functions and one Param per settable property. Each Param gets its script-visible
 * name as the first argument, matching the field name, and a Param.Type as the second. The other
 * arguments stay null except the fourth, which in function lists holds the 1-based position. The
 * constants are built once at class load and shared by every reader, so changing one affects every
 * lookup that reaches it.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Annotation. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class AnnotationParams
{
    /**
     * Readers must check for null before iterating or taking a length, since no empty array stands
     * in for the no-argument case.
     */
    public static final Param[] destroy = null;
    /**
     * getProps follows the same null convention as destroy; the setProps entry below is its
     * one-argument counterpart.
     */
    public static final Param[] getProps = null;
    /**
     * One entry, val at position 1, typed Object so the descriptor places no narrower type on it;
     * a call such as setProps(x) binds x to val.
     */
    public static final Param[] setProps = new Param[]
    {
        new Param("val", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * From here each field describes one property setter: a single Param rather than an array,
     * with the position argument left null.
     */
    public static final Param soundIcon = new Param("soundIcon", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param arrowBegin = new Param("arrowBegin", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * quads, like rect, points, vertices, gestures and callout, is typed only as Object, so this
     * table records no finer shape for it such as an element count.
     */
    public static final Param quads = new Param("quads", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param author = new Param("author", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param rect = new Param("rect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * rotate, alignment and page are the only Integer-typed properties in this class; the rest are
     * String, Double, Boolean or Object.
     */
    public static final Param rotate = new Param("rotate", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * toggleNoView is one of several Boolean entries here, alongside readOnly, lock, delay,
     * popupOpen, doCaption, print, hidden and noView.
     */
    public static final Param toggleNoView = new Param("toggleNoView", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param refType = new Param("refType", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param inReplyTo = new Param("inReplyTo", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * leaderLength, like leaderExtend, opacity, textSize, width and borderEffectIntensity, is
     * typed Double, so a fractional value such as 0.5 fits its declared type, unlike the Integer
     * entries.
     */
    public static final Param leaderLength = new Param("leaderLength", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param readOnly = new Param("readOnly", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param subject = new Param("subject", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param gestures = new Param("gestures", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textColor = new Param("textColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textSize = new Param("textSize", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param lock = new Param("lock", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * richContents and richDefaults are Object-typed, whereas contents further down is plain
     * String; the two forms of the text are described as separate entries.
     */
    public static final Param richContents = new Param("richContents", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param arrowEnd = new Param("arrowEnd", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * modDate is typed Object rather than String, so a date value is not declared as text here.
     */
    public static final Param modDate = new Param("modDate", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param delay = new Param("delay", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderEffectStyle = new Param("borderEffectStyle", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param points = new Param("points", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param opacity = new Param("opacity", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param leaderExtend = new Param("leaderExtend", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param noteIcon = new Param("noteIcon", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param caretSymbol = new Param("caretSymbol", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param vertices = new Param("vertices", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param state = new Param("state", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param lineEnding = new Param("lineEnding", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param name = new Param("name", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param callout = new Param("callout", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param width = new Param("width", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param alignment = new Param("alignment", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param strokeColor = new Param("strokeColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param point = new Param("point", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param popupOpen = new Param("popupOpen", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param doCaption = new Param("doCaption", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * intent, state, stateModel, style and the icon and arrow entries are String-typed; the table
     * fixes only the type, not which strings are accepted.
     */
    public static final Param intent = new Param("intent", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * aP keeps the exact casing of its script name, since in this file the first argument and the
     * field name always match.
     */
    public static final Param aP = new Param("aP", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * page is Integer, like rotate and alignment, so a value such as 2.5 falls outside its
     * declared type.
     */
    public static final Param page = new Param("page", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param textFont = new Param("textFont", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param print = new Param("print", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param attachIcon = new Param("attachIcon", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param dash = new Param("dash", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param contents = new Param("contents", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderEffectIntensity = new Param("borderEffectIntensity", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param stateModel = new Param("stateModel", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * hidden and noView are separate Boolean entries, and toggleNoView a third, so each is
     * described under its own name.
     */
    public static final Param hidden = new Param("hidden", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param noView = new Param("noView", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param richDefaults = new Param("richDefaults", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param style = new Param("style", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param popupRect = new Param("popupRect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * fillColor, like strokeColor and textColor, is typed Object, so colour values are not pinned
     * to a single primitive type here.
     */
    public static final Param fillColor = new Param("fillColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
