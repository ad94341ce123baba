/*
 * Declares fourteen single Param constants, every one initialised to null, and none of them is a
 * Param array. No Param constructor runs here, so none of these fields records a name or
 * Param.Type, and each read yields null that must be checked before use.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class ADBEParams
{
    public static final Param Viewer_string_Update_Desc = null;
    public static final Param Reader_Value_Asked = null;
    public static final Param Viewer_Value_New_Version_URL = null;
    public static final Param SYSINFO = null;
    public static final Param Reader_Value_New_Version_URL = null;
    public static final Param Viewer_string_PMD = null;
    public static final Param LANGUAGE = null;
    public static final Param Viewer_string_PMD_Old = null;
    public static final Param Viewer_string_Title = null;
    public static final Param Viewer_Need_Version = null;
    public static final Param Reader_Need_Version = null;
    public static final Param PMD_Need_Version = null;
    public static final Param Viewer_Value_Asked = null;
    public static final Param Reader_string_Need_New_Version_Msg = null;
}
