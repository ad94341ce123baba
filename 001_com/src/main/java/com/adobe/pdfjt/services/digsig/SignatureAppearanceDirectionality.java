/*
 * Three constants whose declaration order fixes their ordinal values as 0, 1 and 2.
 */
package com.adobe.pdfjt.services.digsig;

/**
 * The writing direction of the text of a signature appearance: left-to-right,
 * right-to-left, or chosen from the text itself.
 */
public enum SignatureAppearanceDirectionality
{
    LTR,
    RTL,
    Auto
}
