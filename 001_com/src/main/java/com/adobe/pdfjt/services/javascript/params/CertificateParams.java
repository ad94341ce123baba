/*
 * Declares fourteen single Param constants, every one null, and no arrays. No Param constructor
 * runs here, so none records a name or Param.Type, and each read gives null that callers must
 * check before dereferencing.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class CertificateParams
{
    public static final Param validityStart = null;
    public static final Param ubRights = null;
    public static final Param subjectDN = null;
    public static final Param issuerDN = null;
    public static final Param subjectCN = null;
    public static final Param privateKeyValidityStart = null;
    public static final Param validityEnd = null;
    public static final Param MD5Hash = null;
    public static final Param usage = null;
    public static final Param binary = null;
    public static final Param privateKeyValidityEnd = null;
    public static final Param serialNumber = null;
    public static final Param SHA1Hash = null;
    public static final Param keyUsage = null;
}
