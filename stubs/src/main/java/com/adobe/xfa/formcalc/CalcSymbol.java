// Stand-in for com.adobe.xfa.formcalc.CalcSymbol (the XFA forms engine of Adobe, not served by any
// registry): a FormCalc value; here a string value or an error text.
package com.adobe.xfa.formcalc;

public class CalcSymbol {
    private final String value;
    private final boolean error;

    /**
     * @param value the text
     * @param error whether the text is an error
     * @param line the script line the symbol stems from
     * @param column the column
     */
    public CalcSymbol(String value, boolean error, int line, int column) {
        this.value = value;
        this.error = error;
    }

    public String getStringValue() {
        return value;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return value;
    }
}
