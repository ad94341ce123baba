package com.adobe.pdfjt.core.filter;

/**
 * One component of a JPEG scan in DCTInputStream: the frame component it refers to and the
 * Huffman tables its blocks are coded with. A plain holder; DCTInputStream sets every field.
 */
class KeyDerivation
{
    /** The frame component of this scan component (from the SOS marker). */
    InflateState state;
    /** DC table number (high nibble of the table selector). */
    int count;
    /** AC table number (low nibble of the table selector). */
    int flags;
    /** The DC table selected by count. */
    HuffmanTable distanceTable;
    /** The AC table selected by flags. */
    HuffmanTable literalTable;
    /** The DC predictor: the DC value of the last block decoded; reset to 0 at restarts. */
    int bitBuffer;
}
