// Stand-in for com.adobe.xfa.template.TemplateModelFactory (the XFA forms engine of Adobe, not served by any registry):
// makes the TemplateModel for the "template" packet.
package com.adobe.xfa.template;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;

public class TemplateModelFactory extends ModelFactory {

    public TemplateModelFactory() {
        super("template");
    }

    @Override
    public Model createModel(AppModel appModel) {
        return new TemplateModel(appModel);
    }

}
