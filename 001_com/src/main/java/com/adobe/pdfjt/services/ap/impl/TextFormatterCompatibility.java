package com.adobe.pdfjt.services.ap.impl;

/**
 * The text formatting behaviour the XFA text formatter is asked to follow. Its name
 * is handed to the formatter as the compatibility setting.
 */
public enum TextFormatterCompatibility
{
    /**
     * The behaviour of the current formatter.
     */
    LATEST
}
