// Stand-in for com.adobe.xfa.form.FormField (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.form;

import com.adobe.xfa.template.containers.Field;

public class FormField extends Field {

    public FormField() {
        this(null, null, "field");
    }

    public FormField(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    private Object cpdField;

    /** The AcroForm field the application paired with this form field. */
    public Object getCPDField() {
        return cpdField;
    }

    public void setCPDField(Object cpdField) {
        this.cpdField = cpdField;
    }

    /** The value as shown; picture clauses are not applied, so it is the raw value. */
    public String getFormattedValue() {
        return getRawValue();
    }
}
