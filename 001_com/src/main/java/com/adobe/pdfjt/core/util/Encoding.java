/*
 * The two encoding schemes EncodedData can record: PDFDoc and Unicode.
 */
package com.adobe.pdfjt.core.util;

/**
 * list of available encoding scheme
 */
public enum Encoding {
    PDFDoc,
    Unicode
}
