/*
 * Describes the Link object: one function, setAction, as a one-entry array, and four properties as
 * single Param objects with null positions.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Link. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class LinkParams
{
    /**
     * Unlike Field's setAction, which takes two Strings, this one takes a single String named val
     * at position 1.
     */
    public static final Param[] setAction = new Param[]
    {
        new Param("val", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * highlightMode is a String. borderColor, borderWidth and rect below use the same types as
     * Field's properties with those names.
     */
    public static final Param highlightMode = new Param("highlightMode", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderColor = new Param("borderColor", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param borderWidth = new Param("borderWidth", Param.Type.Double, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param rect = new Param("rect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
