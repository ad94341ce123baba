// Stand-in for com.adobe.xfa.form.FormManifest (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.form;

import com.adobe.xfa.Manifest;

public class FormManifest extends Manifest {

    public FormManifest() {
        this(null, null, "manifest");
    }

    public FormManifest(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
