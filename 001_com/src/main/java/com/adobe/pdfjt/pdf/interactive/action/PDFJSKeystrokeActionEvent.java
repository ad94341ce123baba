/*
 * A Keystroke event of type Field that ties a field to the JavaScript action run as the user types
 * into it.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public class PDFJSKeystrokeActionEvent extends PDFJavaScriptEvent {

   private static String keystrokeEventName = "Keystroke";

   public PDFJSKeystrokeActionEvent(final PDFField parent, final PDFActionJavaScript action) {
        // Fixes the name to Keystroke and the type to Field for every instance.
        super(parent, keystrokeEventName, "Field", action);
    }
}
