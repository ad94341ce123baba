package com.adobe.pdfjt.core.filter;

class DecoderContext
{
    /** Huffman decoder table for literal/length codes. */
    HuffmanTable literalTable;
    /** Huffman decoder table for distance codes. */
    HuffmanTable distanceTable;
    /**
     * state and both tables start null until assigned.
     */
    InflateState state = null;
    /** 32-bit buffer of pending data from the input stream */
    int bitBuffer;
    /** Number of valid bits in bitBuffer */
    int count;
    int flags;
}
