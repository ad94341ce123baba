package com.adobe.pdfjt.services.javascript.extension;

/**
 * Supplies the values of the ADBE object to scripts.
 */
public interface JSADBEProvider
{
    /**
     * The version of the viewer that the document needs, as ADBE.PMD_Need_Version reports it.
     */
    double pmdNeedVersion() throws JSExtensionException;
}
