// Stand-in for com.adobe.xfa.formcalc.CalcException (the XFA forms engine of Adobe, not served by any
// registry): an error raised while evaluating FormCalc.
package com.adobe.xfa.formcalc;

public class CalcException extends Exception {
    private static final long serialVersionUID = 1L;

    public CalcException(String message) {
        super(message);
    }
}
