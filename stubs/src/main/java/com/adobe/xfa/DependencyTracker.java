// Stand-in for com.adobe.xfa.DependencyTracker (the XFA forms engine of Adobe, not served by any
// registry): records what a calculation read, so it can be run again on change. Not modelled.
package com.adobe.xfa;

public class DependencyTracker {
}
