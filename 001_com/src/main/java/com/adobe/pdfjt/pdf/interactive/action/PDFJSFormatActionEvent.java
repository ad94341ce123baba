/*
 * Wraps a JavaScript action as a field event with the fixed name Format and type Field.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public class PDFJSFormatActionEvent extends PDFJavaScriptEvent {

   private static String formatEventName = "Format";

   public PDFJSFormatActionEvent(final PDFField parent, final PDFActionJavaScript action) {
        super(parent, formatEventName, "Field", action);
    }    
}
