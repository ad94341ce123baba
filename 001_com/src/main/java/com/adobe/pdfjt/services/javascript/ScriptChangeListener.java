package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Interface that allows the tracking of calls to JavaScript interfaces that change the object returned by it
 */
public interface ScriptChangeListener {

    /**
     * Notifies the listener that a JavaScript state change method is about to get called. The
     * state value gets passed in the method parameter. If modifying the parameter is possible it must not be modified.
     * Implementations must never modify the value.
     * 
     * @param method
     *            Name of the upcoming method call.
     * @param value
     *            Value passed into the JavaScript interface
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @advanced
     */
    void beforeChange(String method, String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    /**
     * Notifies the listener that a JavaScript state change method has been executed. The state value gets passed in the
     * method parameter. If modifying the parameter is possible it must not be modified. Implementations must never
     * modify the value.
     * 
     * @param method
     *            Name of the executed method.
     * @param value
     *            Value passed into the JavaScript interface
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @advanced
     */
    void afterChange(String method, String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;
}
