/*
 * Describes the nine settable properties of SigInfo. There are no function lists, only single
 * Param entries, each typed Object with a null position and the remaining arguments null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of SigInfo. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class SigInfoParams
{
    /**
     * Every SigInfo property is typed Object, so this description fixes no narrower type for any
     * of them.
     */
    public static final Param reason = new Param("reason", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param appearance = new Param("appearance", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param contactInfo = new Param("contactInfo", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * password here is typed Object, while Field's password property is Boolean. Each class holds
     * its own entry for a name, so a name shared by two classes can carry different types.
     */
    public static final Param password = new Param("password", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param digestMethod = new Param("digestMethod", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param subFilter = new Param("subFilter", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param mdp = new Param("mdp", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param timeStamp = new Param("timeStamp", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * location ends the list. A new property takes one more constant of the same shape: a name,
     * Param.Type.Object and fourteen nulls.
     */
    public static final Param location = new Param("location", Param.Type.Object, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
