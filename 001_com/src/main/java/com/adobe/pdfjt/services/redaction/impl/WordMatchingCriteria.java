/*
 * Lists three word-matching choices as bare constants with no data or behavior.
 */
package com.adobe.pdfjt.services.redaction.impl;

public enum WordMatchingCriteria {
    MARKWHOLEWORD,
    MATCHPARTIALWORD_MARKWHOLEWORD,
    MATCHPARTIALWORD_MARKPARTIALWORD;

}
