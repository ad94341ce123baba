/*
 * A Validate event of type Field that ties a field to the JavaScript action run to check its new
 * value.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public class PDFJSValidateActionEvent extends PDFJavaScriptEvent {

   private static String validateEventName = "Validate";

   public PDFJSValidateActionEvent(final PDFField parent, final PDFActionJavaScript action) {
        // Fixes the name to Validate and the type to Field for every instance.
        super(parent, validateEventName, "Field", action);
    }
}
