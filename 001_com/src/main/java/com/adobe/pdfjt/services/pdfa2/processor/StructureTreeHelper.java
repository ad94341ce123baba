/*
 * Keeps a single flag object, built once with a null first argument and zero, and getFlags always
 * returns that same instance to every caller.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

/**
 * Collects, while content is validated, which Default colour spaces the content
 * would need (DefaultRGB for fills, DefaultCMYK for strokes, DefaultGray for what
 * is visible) in place of reporting them as errors.
 */
class StructureTreeHelper
{
    private final GState flags = new GState(null, 0);

    /**
     * The flags that record the Default colour spaces needed.
     */
    GState getFlags()
    {
        return flags;
    }
}
