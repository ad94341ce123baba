// Stand-in for com.adobe.xfa.form.FormSubform (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.form;

import com.adobe.xfa.template.containers.Subform;

public class FormSubform extends Subform {

    public FormSubform() {
        this(null, null, "subform");
    }

    public FormSubform(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
