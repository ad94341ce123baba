package com.adobe.pdfjt.services.pdfa.error;

/**
 * Implemented by every enum of PDF/A error codes, so that an error set can hold
 * the codes of its own area and methods can pass any code along.
 */
public interface PDFAErrorCode {
}
