// Stand-in for com.adobe.xfa.localeset.LocaleSetModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "localeSet" packet.
package com.adobe.xfa.localeset;

import com.adobe.xfa.Model;

public class LocaleSetModel extends Model {

    public LocaleSetModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "localeSet");
    }

    /** The LocaleSetModel below appModel; made when create is true and there is none. */
    public static LocaleSetModel getLocaleSetModel(com.adobe.xfa.AppModel appModel, boolean create) {
        LocaleSetModel m = find(appModel, LocaleSetModel.class);
        return m == null && create && appModel != null ? new LocaleSetModel(appModel) : m;
    }
}
