/*
 * Declares five single Param fields, from certified through version, every one null, so none
 * records a name or Param.Type.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class PlugInParams
{
    public static final Param certified = null;
    public static final Param loaded = null;
    public static final Param path = null;
    public static final Param name = null;
    public static final Param version = null;
}
