// Stand-in for com.adobe.xfa.configuration.ConfigurationModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "config" packet.
package com.adobe.xfa.configuration;

import com.adobe.xfa.Model;

public class ConfigurationModel extends Model {

    public ConfigurationModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "config");
    }

    /** The ConfigurationModel below appModel; made when create is true and there is none. */
    public static ConfigurationModel getConfigurationModel(com.adobe.xfa.AppModel appModel, boolean create) {
        ConfigurationModel m = find(appModel, ConfigurationModel.class);
        return m == null && create && appModel != null ? new ConfigurationModel(appModel) : m;
    }
    /** Appends to result the text of the configuration element at the dotted path, if there is one. */
    public void getConfigValue(String path, StringBuilder result) {
        com.adobe.xfa.Node n = this;
        for (String part : path.split("\\.")) {
            com.adobe.xfa.Node next = null;
            for (com.adobe.xfa.Node c = n.getFirstXMLChild(); c != null && next == null; c = c.getNextXMLSibling()) {
                if (part.equals(c.getClassName()) || part.equals(c.getName()))
                    next = c;
            }
            if (next == null)
                return;
            n = next;
        }
        if (n instanceof com.adobe.xfa.Element) {
            com.adobe.xfa.TextNode t = ((com.adobe.xfa.Element) n).getText(true, false, false);
            if (t != null)
                result.append(t.getValue().trim());
        }
    }
}
