/*
 * Lists the two settable properties of the TimeStamp script class, which SeedValueParams refers to
 * through its TimeStamp-typed timeStampspec entry.
 */
package com.adobe.pdfjt.services.javascript.model.manual;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Parameter descriptions for the script functions and property setters of TimeStamp. Function
 * lists follow the order of the Java method parameters, numbered from 1; parameters past the
 * function's required count are optional. A function without parameters has a null list.
 */
public class TimeStampParams
{
    public static final Param flags = new Param("flags", Param.Type.Integer, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    /**
     * url is typed String here, unlike the Object-typed url of CertificateSpecifier.
     */
    public static final Param url = new Param("url", Param.Type.String, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
}
