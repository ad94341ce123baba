/*
 * Describes the five settable properties of Info as single Param entries. Each entry has a script
 * name, a Param.Type and a null position, because none of them is a function parameter.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Info. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class InfoParams
{
    /**
     * The Java field names start with a capital letter, but the script name passed to Param is
     * lowercase; for example, Keywords describes keywords.
     */
    public static final Param Keywords = new Param("keywords", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * Trapped is the only entry typed Object; all the others are String.
     */
    public static final Param Trapped = new Param("trapped", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param Subject = new Param("subject", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param Title = new Param("title", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param Author = new Param("author", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
