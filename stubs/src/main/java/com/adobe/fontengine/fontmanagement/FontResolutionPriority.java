// Stand-in for com.adobe.fontengine.fontmanagement.FontResolutionPriority (Adobe's font engine AFE, not served by any registry):
// which font a font set gives when several fonts answer to the same name: the first added, or an
// intelligent choice (the stand-in prefers a font with a program it can embed, then the first added or,
// for INTELLIGENT_LAST, the last added).
package com.adobe.fontengine.fontmanagement;

public enum FontResolutionPriority {
    FIRST, INTELLIGENT, INTELLIGENT_LAST
}
