/*
 * Unchecked exception whose message names the unsupported element, such as the Class.name text
 * that Property builds.
 */
package com.adobe.pdfjt.services.javascript;

/**
 * Thrown when a script uses a part of the Acrobat JavaScript API that is not
 * supported here.
 */
public class UnsupportedJavaScriptFeatureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message Names the unsupported feature.
     */
    public UnsupportedJavaScriptFeatureException(final String message) {
        super(message);
    }
}
