/*
 * Of nine fields, only description is built, as a single String entry named after the field. The
 * two arrays setFieldValue and getFieldValue and the other six single entries are null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class DataParams
{
    public static final Param[] setFieldValue = null;
    public static final Param modDate = null;
    public static final Param description = new Param("description", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    public static final Param[] getFieldValue = null;
    public static final Param creationDate = null;
    public static final Param size = null;
    public static final Param path = null;
    public static final Param name = null;
    public static final Param MIMEType = null;
}
