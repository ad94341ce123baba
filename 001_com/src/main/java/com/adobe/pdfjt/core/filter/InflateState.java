package com.adobe.pdfjt.core.filter;

/**
 * A plain holder with no behavior; window, codeLengths and trees start null, and the numeric
 * fields zero, until the decoder assigns them.
 */
class InflateState
{
    /** Stream transition state */
    int mode;
    /** Input stream we are flateinflating */
    Object stream;
    /** Vertical sampling factor of the component (DCTInputStream) */
    int lastBlock;
    /** true when the component's coefficients are kept in bytes (its quantization table fits 8 bits) */
    boolean eof;
    /** Sliding window of decoded data */
    short[] window;
    /** Amount of available data in self.window */
    int available;
    /** Number of remaining bytes in block */
    int length;
    /** Distance from the current self.windex to the beginning of LZ77 copy */
    int distance;
    /** True if input stream is finished */
    boolean finished;
    /** Current window index self.window[self.windex] */
    int windowIndex;
    /** Temp variable to keep track of how many codeLengths we have already read */
    int outputPos;
    /** Temp variable to keep track code lengths */
    int[] codeLengths;
    /** Lit + dist code lengths. This is where the newly built trees are
     * temporarily stored.
     */
    CodeEntry[] trees;
    /** Number of valid bits in bit buffer */
    int bitsUsed;
}
