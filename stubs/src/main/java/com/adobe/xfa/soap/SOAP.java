// Stand-in for com.adobe.xfa.soap.SOAP (the XFA forms engine of Adobe, not served by any registry):
// the SOAP exchange of a web service connection and the fault it returned, if any.
package com.adobe.xfa.soap;

import com.adobe.xfa.Node;

public class SOAP {
    private Node faultNode;
    private String faultCode = "";
    private String faultString = "";

    public Node getFaultNode() {
        return faultNode;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public void setFault(Node faultNode, String faultCode, String faultString) {
        this.faultNode = faultNode;
        this.faultCode = faultCode;
        this.faultString = faultString;
    }
}
