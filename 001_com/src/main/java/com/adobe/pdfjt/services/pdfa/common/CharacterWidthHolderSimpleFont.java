package com.adobe.pdfjt.services.pdfa.common;

/**
 * Stores information about the width of the character and its difference from the font's width in 'Widths' array.
 */
public class CharacterWidthHolderSimpleFont implements CharacterWidthHolder {
    // First char of the PDFFont
    private int initialFirstChar;
    // Last char of the PDFFont
    private int initialLastChar;
    // Array with the width of each character present in the initial Font
    private int[] initialWidthsArray;
    // When subsetting, first char of the font subset, otherwise value same as 'firstChar'
    private int finalFirstChar;
    // When subsetting, last char of the font subset, otherwise value same as 'LastChar'
    private int finalLastChar;
    // When subsetting, array with the width of each character present in font subset, otherwise value same as 'Widths'
    private int[] finalWidthsArray;

    /**
     * Null means not yet computed; a Boolean is used so a cached false can be told apart from no
     * result.
     */
    private Boolean widthChangedCache = null;

    public void setInitialFirstChar(int initialFirstChar) {
        this.initialFirstChar = initialFirstChar;
    }

    public void setInitialLastChar(int initialLastChar) {
        this.initialLastChar = initialLastChar;
    }

    public void setInitialWidthsArray(int[] initialWidthsArray) {
        this.initialWidthsArray = initialWidthsArray;
    }

    public void setFinalFirstChar(int finalFirstChar) {
        this.finalFirstChar = finalFirstChar;
    }

    public void setFinalLastChar(int finalLastChar) {
        this.finalLastChar = finalLastChar;
    }

    public void setFinalWidthsArray(int[] finalWidthsArray) {
        this.finalWidthsArray = finalWidthsArray;
    }

    /**
     * Calculates the difference between the initial width and the final width of the passed charcode
     * @param charCode charcode for which calculation to be done.
     * @return difference
     */
    @Override
    public int getWidthDifference(int charCode) {
        // If width is not present, we will not report any error
        if (initialFirstChar > charCode || charCode > initialLastChar) {
            // If charcode is not present in FontDict, this can be skipped, no errors will be reported
            return 0;
        }
        // Both ranges are inclusive, and a charcode must lie in the initial range and the final
        // range to be compared.
        if (finalFirstChar > charCode || charCode > finalLastChar) {
            //If charcode is not present in font subset, we don't care.
            return 0;
        }

        if (initialWidthsArray == null || finalWidthsArray == null) {
            return 0;
        }
        // Each array is indexed from its own first char. Example: initialFirstChar 32,
        // finalFirstChar 65, charCode 65 gives initial index 33 and final index 0; a positive
        // result means the subset glyph is narrower.
        return (initialWidthsArray[charCode - initialFirstChar] - finalWidthsArray[charCode - finalFirstChar]);
    }

    /**
     * verifies if the actual width is same as value in Width array.
     *
     * @return true if width is different.
     */
    public boolean widthChanged() {
        // Computed on the first call and kept; setter calls made afterwards do not reset the
        // cached value.
        if (widthChangedCache == null) {
            widthChangedCache = false;
            // Only the final range is scanned, and the loop stops at the first nonzero difference.
            for (int i = finalFirstChar; i <= finalLastChar; i++) {
                if (getWidthDifference(i) != 0) {
                    widthChangedCache = true;
                    break;
                }
            }
        }
        return widthChangedCache;
    }
}
