// Stand-in for com.adobe.fontengine.font.SWFFont4Description (Adobe's font engine AFE, not served by any registry):
// the toolkit only passes it through; the stand-in engine has none to give, so fonts return null for it.
package com.adobe.fontengine.font;

public abstract class SWFFont4Description {
}
