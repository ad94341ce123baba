// Stand-in for com.adobe.xfa.ArrayNodeList (the XFA forms engine of Adobe, not served by any registry):
// a node list kept in an array.
package com.adobe.xfa;

public class ArrayNodeList extends NodeList {
}
