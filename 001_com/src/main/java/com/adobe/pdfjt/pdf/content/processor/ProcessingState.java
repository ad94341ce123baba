/*
 * Lists the content contexts a low-level content parser can be in, each carrying a readable label
 * that toString returns instead of the constant name.
 */
package com.adobe.pdfjt.pdf.content.processor;

/**
 * This is an enumeration class used in low level content parsing
 */
public enum ProcessingState
{
    PAGE_DESCRIPTION_LEVEL         ("Page Description Level"),
    PATH_OBJECT                    ("Path Object"),
    TEXT_OBJECT                    ("Text Object"),
    INLINE_IMAGE_OBJECT            ("Inline Image Object"),
    CLIPPING_PATH_OBJECT           ("Clipping Path Object"),
    MARKED_CONTENT_OBJECT          ("Marked Content Object");

    private String state = null;

    private ProcessingState(String state) { this.state = state; }

    /**
     * Returns the label, for example "Path Object" for PATH_OBJECT.
     */
    public String toString() { return this.state; }
}
