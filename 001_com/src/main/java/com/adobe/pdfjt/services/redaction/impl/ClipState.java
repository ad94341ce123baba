/*
 * Three mutable flags that all start false, since no constructor sets them; hasClip and reset look
 * only at the two pending rules, never at clipEmpty.
 */
package com.adobe.pdfjt.services.redaction.impl;

/**
 * The clipping state of the path being redacted: whether W or W* is pending for
 * the next painting operator, and whether the current clip leaves nothing visible.
 */
class ClipState
{
    /** W was seen: the pending clip uses the non-zero winding rule. */
    boolean nonZero;
    /** W* was seen: the pending clip uses the even-odd rule. */
    boolean evenOdd;
    /** The clip in force leaves nothing visible, so painting is skipped until Q. */
    boolean clipEmpty;

    /**
     * Whether a clip is pending for the next painting operator.
     */
    boolean hasClip()
    {
        // Both rules can be set together; either one counts as a pending clip.
        return nonZero || evenOdd;
    }

    /**
     * Clears the pending clip; clipEmpty stays, as it belongs to the graphics state.
     */
    void reset()
    {
        nonZero = false;
        evenOdd = false;
    }
}
