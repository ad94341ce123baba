/*
 * Declares two single Param fields, action and fields, both null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class LockParams
{
    public static final Param action = null;
    public static final Param fields = null;
}
