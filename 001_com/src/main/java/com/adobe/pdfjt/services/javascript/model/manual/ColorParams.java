/*
 * Builds two fixed Param tables, convert and equal, each with two entries made from a name, a
 * Param.Type, an optional second type and a number in the fourth argument, with every later
 * argument left null.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

public class ColorParams
{
    /**
     * The entries are listed out of numeric order: cColorspace comes first but carries 2 in the
     * fourth argument and true in the fifth, while colorArray comes second and carries 1 with a
     * null fifth argument.
     */
    public static final Param[] convert = new Param[]
    {
        new Param("cColorspace", Param.Type.Object, null, 2, true, null, null, null, null, null, null, null, null, null, null, null), new Param("colorArray", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Unlike convert, both entries here set the third argument to Param.Type.Object, and only
     * colorArray2 sets the fifth argument to true.
     */
    public static final Param[] equal = new Param[]
    {
        new Param("colorArray1", Param.Type.Object, Param.Type.Object, 1, null, null, null, null, null, null, null, null, null, null, null, null), new Param("colorArray2", Param.Type.Object, Param.Type.Object, 2, true, null, null, null, null, null, null, null, null, null, null, null)
    };
}
