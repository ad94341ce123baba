package com.adobe.pdfjt.core.filter;

/**
 * Holds the per-code fields used during the decoding of a Flate-compressed
 * stream.
 *
 */
class CodeEntry
{
    /** number of bits in code  */
    int bits;
    /** decoded symbol */
    int value;
}
