/*
 * Declares toString and valueOf as null Param arrays and name as a null single Param.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class IconParams
{
    public static final Param[] toString = null;
    public static final Param[] valueOf = null;
    public static final Param name = null;
}
