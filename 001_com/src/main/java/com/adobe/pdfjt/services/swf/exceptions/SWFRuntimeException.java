/*
 * Unchecked exception for SWF conversion failures, made from a message or by wrapping another
 * exception.
 */
package com.adobe.pdfjt.services.swf.exceptions;

/**
 * A means to throw critical unhandled exception.
 */
public class SWFRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -1129137584220838022L;

    /**
     * Kept private so the exception cannot be created without a message or cause.
     */
    @SuppressWarnings("unused")
    private SWFRuntimeException() {

    }

    public SWFRuntimeException(String message) {
        super(message);
    }

    public SWFRuntimeException(Exception e) {
        super(e);
    }

}
