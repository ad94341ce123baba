/*
 * A Calculate event of type Field that ties a field to the JavaScript action run when its value is
 * recalculated.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public class PDFJSCalculateActionEvent extends PDFJavaScriptEvent {

   private static String calculateEventName = "Calculate";

   public PDFJSCalculateActionEvent(final PDFField parent, final PDFActionJavaScript action) {
        // Fixes the name to Calculate and the type to Field for every instance.
        super(parent, calculateEventName, "Field", action);
    }
}
