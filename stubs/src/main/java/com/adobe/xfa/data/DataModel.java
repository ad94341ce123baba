// Stand-in for com.adobe.xfa.data.DataModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "datasets" packet.
package com.adobe.xfa.data;

import com.adobe.xfa.Model;

public class DataModel extends Model {

    @Override
    protected com.adobe.xfa.Element newElement(String className) {
        DataNode node = new DataNode(null, null, "dataGroup");
        node.setName(className);
        return node;
    }

    public DataModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "datasets");
    }

    /** The DataModel below appModel; made when create is true and there is none. */
    public static DataModel getDataModel(com.adobe.xfa.AppModel appModel, boolean create) {
        DataModel m = find(appModel, DataModel.class);
        return m == null && create && appModel != null ? new DataModel(appModel) : m;
    }

    public static DataModel getDataModel(com.adobe.xfa.AppModel appModel, boolean create, boolean reset) {
        return getDataModel(appModel, create);
    }
    public com.adobe.xfa.Node getAliasNode() { return null; }
    private DataWindow dataWindow;

    public DataWindow getDataWindow() {
        if (dataWindow == null)
            dataWindow = new DataWindow();
        return dataWindow;
    }
    public boolean checkPerms() { return false; }
    /** Loads XML data into the datasets below the data model (replacing them when replace is set). */
    public void loadXML(java.io.InputStream in, Boolean replace, boolean ignoreRoot) {
        if (replace == null || replace.booleanValue()) {
            while (getFirstXMLChild() != null)
                removeChild(getFirstXMLChild());
        }
        com.adobe.xfa.service.storage.XMLStorage.loadInto(this, in);
    }
    public void disableSchemaValidation(boolean a0) { }
}
