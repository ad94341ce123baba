/*
 * Fills a single table, println, whose only entry, cMessage, is a String at position 1; show,
 * clear and hide are null arrays and stderrOutput is a null single entry.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class ConsoleParams
{
    public static final Param[] println = new Param[]
    {
        new Param("cMessage", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null)
    };
    public static final Param[] show = null;
    public static final Param[] clear = null;
    public static final Param stderrOutput = null;
    public static final Param[] hide = null;
}
