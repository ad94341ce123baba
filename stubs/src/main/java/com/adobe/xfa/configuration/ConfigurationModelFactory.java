// Stand-in for com.adobe.xfa.configuration.ConfigurationModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the ConfigurationModel for the "config" packet.
package com.adobe.xfa.configuration;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;

public class ConfigurationModelFactory extends ModelFactory {

    public ConfigurationModelFactory() {
        super("config");
    }

    @Override
    public Model createModel(AppModel appModel) {
        return new ConfigurationModel(appModel);
    }

}
