/*
 * Gives the Event script class one Param per settable property, each pairing the script name with
 * a declared Param.Type; no function lists appear.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of Event. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class EventParams
{
    /**
     * value is Object, so the descriptor puts no type limit on what a script assigns to it.
     */
    public static final Param value = new Param("value", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * change is the only String entry and rc the only Boolean; value, name, source and willCommit
     * are typed Object.
     */
    public static final Param change = new Param("change", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param name = new Param("name", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param source = new Param("source", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param willCommit = new Param("willCommit", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param rc = new Param("rc", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
