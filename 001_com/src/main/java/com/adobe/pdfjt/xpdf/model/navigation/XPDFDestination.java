package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

/**
 * Support fo PDF Destinations.
 */
public abstract class XPDFDestination
extends XPDFCosObject
{
}
