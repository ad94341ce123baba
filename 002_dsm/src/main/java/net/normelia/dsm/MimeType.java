/*
 * Has a single constant, PKCS7; no other document type can be expressed.
 */
package net.normelia.dsm;

/**
 * Mime types of the documents the library produces. PKCS7 is application/pkcs7-signature.
 */
public enum MimeType {

    PKCS7
}
