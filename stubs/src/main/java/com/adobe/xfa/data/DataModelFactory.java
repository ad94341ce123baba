// Stand-in for com.adobe.xfa.data.DataModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the DataModel for the "datasets" packet.
package com.adobe.xfa.data;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;

public class DataModelFactory extends ModelFactory {

    public DataModelFactory() {
        super("datasets");
    }

    @Override
    public Model createModel(AppModel appModel) {
        return new DataModel(appModel);
    }


    private final java.util.Map<String, String> options = new java.util.HashMap<String, String>();

    /** Records a data loading option (record, startNode, excludeNS, ...); they are not applied here. */
    public void setOption(String name, String value, boolean append) {
        String old = options.get(name);
        options.put(name, append && old != null ? old + " " + value : value);
    }

    public String getOption(String name) {
        return options.get(name);
    }
    public void attributesAreValues(boolean a0) { }
}
