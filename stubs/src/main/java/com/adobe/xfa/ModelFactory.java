// Stand-in for com.adobe.xfa.ModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the model for packets of one root name.
package com.adobe.xfa;

public abstract class ModelFactory {
    private final String rootName;

    protected ModelFactory(String rootName) {
        this.rootName = rootName;
    }

    public String getRootName() {
        return rootName;
    }

    /** Makes the model below appModel. */
    public abstract Model createModel(AppModel appModel);
}
