package com.adobe.pdfjt.services.javascript.extension;

import java.util.List;

/**
 * Supplies the values of the app object that describe the viewing application.
 */
public interface JSAppProvider
{
    /**
     * The version number of the viewer.
     */
    double viewerVersion() throws JSExtensionException;

    /**
     * The version number of the forms support.
     */
    double formsVersion() throws JSExtensionException;

    /**
     * The number of plug-ins; it should equal the size of the list plugIns returns.
     */
    int numPlugIns() throws JSExtensionException;

    /**
     * The installed plug-ins.
     */
    List<JSPlugInProvider> plugIns() throws JSExtensionException;
}
