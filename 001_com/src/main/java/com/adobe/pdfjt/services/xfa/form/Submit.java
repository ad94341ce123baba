/*
 * Connects the XFA form model's submit hook to a DocumentContext: clone returns a new instance
 * that shares the same context, and setPacketToIgnore passes the node on to the context when there
 * is one.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.Node;
import com.adobe.xfa.form.FormModel;

public class Submit extends FormModel.Submit {
    private DocumentContext documentContext;

    public Submit(DocumentContext documentContext) {
        this.documentContext = documentContext;
    }

    @Override
    public Object clone() {
        return new Submit(documentContext);
    }

    @Override
    public void submit(SubmitParams params) {

    }

    @Override
    public void setPacketToIgnore(final Node node) {
        if (documentContext != null) {
            documentContext.setPacketToIgnore(node);
        }
    }
}
