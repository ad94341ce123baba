// Stand-in for com.adobe.xfa.SOMParser (the XFA forms engine of Adobe, not served by any registry):
// resolves SOM expressions. The stand-in handles dotted paths of names with optional [index]
// (see Node.resolveNode); wildcards, predicates and scripting are not modelled.
package com.adobe.xfa;

import java.util.List;

public class SOMParser {

    /** One result of a resolution: the object found and its value. */
    public static class SomResultInfo {
        public final Obj object;
        public final Arg value;
        public final String propertyName;

        public SomResultInfo(Obj object, Arg value, String propertyName) {
            this.object = object;
            this.value = value;
            this.propertyName = propertyName;
        }
    }

    private final DependencyTracker dependencyTracker;

    public SOMParser() {
        this(null);
    }

    public SOMParser(DependencyTracker dependencyTracker) {
        this.dependencyTracker = dependencyTracker;
    }

    /** Adds to results the nodes expression names, resolved from context. */
    public void resolve(Obj context, String expression, List<SomResultInfo> results) {
        if (!(context instanceof Node))
            return;
        Node found = ((Node) context).resolveNode(expression);
        if (found != null) {
            Arg value = new Arg();
            value.setObject(found);
            results.add(new SomResultInfo(found, value, null));
        }
    }
}
