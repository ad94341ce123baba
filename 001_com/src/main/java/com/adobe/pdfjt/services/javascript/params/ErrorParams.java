/*
 * Declares eight fields, all null: Error and toString are typed as Param arrays, and the other six
 * are single Param entries.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class ErrorParams
{
    public static final Param[] Error = null;
    public static final Param fileName = null;
    public static final Param extMessage = null;
    public static final Param[] toString = null;
    public static final Param message = null;
    public static final Param stack = null;
    public static final Param name = null;
    public static final Param lineNumber = null;
}
