/*
 * Declares one Param table, resetCount, set to null, so reading it gives null rather than an empty
 * array.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

public class EScriptStringParams
{
    public static final Param[] resetCount = null;
}
