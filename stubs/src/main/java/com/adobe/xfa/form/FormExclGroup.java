// Stand-in for com.adobe.xfa.form.FormExclGroup (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.form;

import com.adobe.xfa.template.containers.ExclGroup;

public class FormExclGroup extends ExclGroup {

    public FormExclGroup() {
        this(null, null, "exclGroup");
    }

    public FormExclGroup(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    private Object cpdField;

    /** The AcroForm field the application paired with this group. */
    public Object getCPDField() {
        return cpdField;
    }

    public void setCPDField(Object cpdField) {
        this.cpdField = cpdField;
    }
}
