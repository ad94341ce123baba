// Stand-in for com.adobe.xfa.layout.AcroFormLayout (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.layout;

public class AcroFormLayout {
}
