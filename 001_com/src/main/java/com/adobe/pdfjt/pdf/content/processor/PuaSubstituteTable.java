/*
 * Maps a run of private-use codes to substitute characters when they appear with a base character
 * in a given range. For example, the code puaStart + 2 stands for substitutes[2]. The array is
 * stored as passed in.
 */
package com.adobe.pdfjt.pdf.content.processor;

/**
 * A table of corrected characters for a range of private use codes: a code in puaStart..puaEnd
 * shown with a base character in baseStart..baseEnd stands for substitutes[code - puaStart].
 */
public class PuaSubstituteTable
{
    final int baseStart;
    final int baseEnd;
    final int puaStart;
    final int puaEnd;
    final int[] substitutes;

    PuaSubstituteTable(int baseStart, int baseEnd, int puaStart, int puaEnd, int[] substitutes)
    {
        this.baseStart = baseStart;
        this.baseEnd = baseEnd;
        this.puaStart = puaStart;
        this.puaEnd = puaEnd;
        this.substitutes = substitutes;
    }
}
