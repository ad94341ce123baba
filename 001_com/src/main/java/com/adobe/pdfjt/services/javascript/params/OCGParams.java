/*
 * Describes the OCG object: two functions, setAction and setIntent, that each take one Object
 * argument at position 1, and four properties that are all typed Object with null positions.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of OCG. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class OCGParams
{
    /**
     * The single parameter, action, is typed Object, so the description fixes no narrower type.
     */
    public static final Param[] setAction = new Param[]
    {
        new Param("action", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * setIntent has the same shape as setAction: one Object at position 1.
     */
    public static final Param[] setIntent = new Param[]
    {
        new Param("intent", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    /**
     * Every property here, including state and locked, is typed Object; none of them uses Boolean.
     */
    public static final Param state = new Param("state", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param name = new Param("name", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param locked = new Param("locked", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param initState = new Param("initState", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
