// Stand-in for com.adobe.fontengine.font.ROS (Adobe's font engine AFE, not served by any registry):
// the registry, ordering and supplement of a CID-keyed font.
package com.adobe.fontengine.font;

public class ROS {
    public final String registry;
    public final String ordering;
    public final int supplement;

    public ROS(String registry, String ordering, int supplement) {
        this.registry = registry;
        this.ordering = ordering;
        this.supplement = supplement;
    }

    @Override
    public String toString() {
        return registry + "-" + ordering + "-" + supplement;
    }
}
