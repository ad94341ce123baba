// Stand-in for com.adobe.fontengine.fontmanagement.Platform (Adobe's font engine AFE, not served by any registry):
// the operating system whose font naming rules apply.
package com.adobe.fontengine.fontmanagement;

public enum Platform {
    WINDOWS, MAC_OSX, UNIX
}
