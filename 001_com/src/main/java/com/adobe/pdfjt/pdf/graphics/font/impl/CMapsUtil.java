/*
 * Answers whether a CMap name is in one fixed set of predefined names. Both overloads do a null
 * check and then an exact lookup in a static set built when the class loads. The ASName form is
 * converted to a string first.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.pdfjt.core.types.ASName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The predefined CMaps the PDF reference lists (Identity-H and -V and the Chinese, Japanese and
 * Korean ones); other CMaps must be embedded.
 */
public final class CMapsUtil
{
    /**
     * Nothing in the class changes this set after it is built. Lookups are exact and
     * case-sensitive, so "identity-h" is not found.
     */
    private static final Set<String> PREDEFINED = new HashSet<String>(Arrays.asList(
        "GB-EUC-H", "GB-EUC-V", "GBpc-EUC-H", "GBpc-EUC-V", "GBK-EUC-H", "GBK-EUC-V", "GBKp-EUC-H",
        "GBKp-EUC-V", "GBK2K-H", "GBK2K-V", "UniGB-UCS2-H", "UniGB-UCS2-V", "UniGB-UTF16-H", "UniGB-UTF16-V",
        "B5pc-H", "B5pc-V", "HKscs-B5-H", "HKscs-B5-V", "ETen-B5-H", "ETen-B5-V", "ETenms-B5-H", "ETenms-B5-V",
        "CNS-EUC-H", "CNS-EUC-V", "UniCNS-UCS2-H", "UniCNS-UCS2-V", "UniCNS-UTF16-H", "UniCNS-UTF16-V",
        "83pv-RKSJ-H", "90ms-RKSJ-H", "90ms-RKSJ-V", "90msp-RKSJ-H", "90msp-RKSJ-V", "90pv-RKSJ-H",
        "Add-RKSJ-H", "Add-RKSJ-V", "EUC-H", "EUC-V", "Ext-RKSJ-H", "Ext-RKSJ-V", "H", "V",
        "UniJIS-UCS2-H", "UniJIS-UCS2-V", "UniJIS-UCS2-HW-H", "UniJIS-UCS2-HW-V", "UniJIS-UTF16-H",
        "UniJIS-UTF16-V", "KSC-EUC-H", "KSC-EUC-V", "KSCms-UHC-H", "KSCms-UHC-V", "KSCms-UHC-HW-H",
        "KSCms-UHC-HW-V", "KSCpc-EUC-H", "UniKS-UCS2-H", "UniKS-UCS2-V", "UniKS-UTF16-H", "UniKS-UTF16-V",
        "Identity-H", "Identity-V"));

    private CMapsUtil()
    {
    }

    /**
     * Whether the CMap name is one of the predefined CMaps.
     */
    public static boolean isPredefinedCmapPermitted(String cmapName)
    {
        // A null name yields false rather than an exception.
        return cmapName != null && PREDEFINED.contains(cmapName);
    }

    public static boolean isPredefinedCmapPermitted(ASName cmapName)
    {
        // Delegates to the string overload so both forms agree; a null ASName is false.
        return cmapName != null && isPredefinedCmapPermitted(cmapName.asString());
    }
}
