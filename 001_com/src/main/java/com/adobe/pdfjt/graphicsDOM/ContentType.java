package com.adobe.pdfjt.graphicsDOM;

/**
 * Path, Image and Text are returned by the primitive item classes; importers use the type to
 * decide the cast.
 */
public enum ContentType {
    // Primitive Types
    Path, Image, Text,

    // Complex Content Items
    XObject, TilingPattern, ShadingPattern

}
