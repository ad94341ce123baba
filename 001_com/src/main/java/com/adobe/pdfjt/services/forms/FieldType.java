package com.adobe.pdfjt.services.forms;

/**
 * Indicates the type of form field
 */
public enum FieldType
{
    /**
     * A text form field that may be a single line or multi line
     */
    TEXT,

    /**
     * A group of radio buttons where only one may be selected.
     */
    RADIO_GROUP,

    /**
     * A single checkbox form field
     */
    CHECK_BOX,

    /**
     * A list of options to choose from in a scrollable list
     */
    LIST_BOX,

    /**
     * A dropdown list of options to choose from
     */
    COMBO_BOX,

    /**
     * A button in the document that may trigger an action or event
     */
    PUSH_BUTTON,

    /**
     * A signature form field
     */
    SIGNATURE
}
