// Stand-in for com.adobe.xfa.localeset.LocaleSetModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the LocaleSetModel for the "localeSet" packet.
package com.adobe.xfa.localeset;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;

public class LocaleSetModelFactory extends ModelFactory {

    public LocaleSetModelFactory() {
        super("localeSet");
    }

    @Override
    public Model createModel(AppModel appModel) {
        return new LocaleSetModel(appModel);
    }

}
