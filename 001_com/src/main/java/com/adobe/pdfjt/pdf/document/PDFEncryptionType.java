package com.adobe.pdfjt.pdf.document;

/**
 * The kind of security a document is encrypted with, named after what opens it.
 */
public enum PDFEncryptionType
{
    /** Not encrypted. */
    None,
    /** The standard security handler (Filter Standard): a user or owner password. */
    Password,
    /** The public-key security handler (Filter Adobe.PubSec): a recipient's certificate and private key. */
    Certificate,
    /** Any other security handler. */
    Unknown
}
