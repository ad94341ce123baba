/*
 * Describes the two settable properties of the Annot3D script class, one Boolean and one Object,
 * with no function lists.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Annot3D. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class Annot3DParams
{
    public static final Param activated = new Param("activated", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * rect is Object here, as in AnnotationParams, while activated above is the Boolean.
     */
    public static final Param rect = new Param("rect", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
