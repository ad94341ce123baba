// Stand-in for com.adobe.xfa.template.TemplateModel (the XFA forms engine of Adobe, not served by any registry):
// the model of the "template" packet.
package com.adobe.xfa.template;

import com.adobe.xfa.Model;

public class TemplateModel extends Model {

    @Override
    protected com.adobe.xfa.Element newElement(String className) {
        if (className == null)
            return super.newElement(null);
        switch (className) {
        case "field": return new com.adobe.xfa.template.containers.Field(null, null, className);
        case "subform": return new com.adobe.xfa.template.containers.Subform(null, null, className);
        case "exclGroup": return new com.adobe.xfa.template.containers.ExclGroup(null, null, className);
        case "draw": return new com.adobe.xfa.template.containers.Draw(null, null, className);
        case "pageArea": return new com.adobe.xfa.template.containers.PageArea(null, null, className);
        case "pageSet": return new com.adobe.xfa.template.containers.PageSet(null, null, className);
        case "contentArea": return new com.adobe.xfa.template.containers.ContentArea(null, null, className);
        default: return newProperty(className);
        }
    }

    /** The element classes of properties shared by the template and the form. */
    public static com.adobe.xfa.Element newProperty(String className) {
        switch (className) {
        case "ui": return new com.adobe.xfa.template.ui.UI(null, null, className);
        case "textEdit": return new com.adobe.xfa.template.ui.TextEdit(null, null, className);
        case "dateTimeEdit": return new com.adobe.xfa.template.ui.DateTimeEdit(null, null, className);
        case "items": return new com.adobe.xfa.template.Items(null, null, className);
        case "value": return new com.adobe.xfa.template.Value(null, null, className);
        case "bindItems": return new com.adobe.xfa.template.binding.BindItems(null, null, className);
        case "border": return new com.adobe.xfa.template.formatting.Border(null, null, className);
        case "fill": return new com.adobe.xfa.template.formatting.Fill(null, null, className);
        case "color": return new com.adobe.xfa.template.formatting.Color(null, null, className);
        case "manifest": return new com.adobe.xfa.Manifest(null, null, className);
        case "exData": return new com.adobe.xfa.content.ExDataValue(null, null, className);
        case "text": return new com.adobe.xfa.content.TextValue(null, null, className);
        default: return new com.adobe.xfa.ProtoableNode(null, null, className);
        }
    }

    public TemplateModel(com.adobe.xfa.AppModel appModel) {
        super(appModel, "template");
    }

    /** The TemplateModel below appModel; made when create is true and there is none. */
    public static TemplateModel getTemplateModel(com.adobe.xfa.AppModel appModel, boolean create) {
        TemplateModel m = find(appModel, TemplateModel.class);
        return m == null && create && appModel != null ? new TemplateModel(appModel) : m;
    }
    /** The XFA version the template was made for; processing instructions are not kept, so the namespace's. */
    public int getOriginalXFAVersion() {
        return getNSVersion();
    }

    /** The originalXFAVersion processing instruction; not kept by the stand-in, so "". */
    public String getOriginalVersion(boolean full) {
        return "";
    }

    /** The XFA version of the template namespace (3.3 gives 33). */
    public int getCurrentVersion() {
        return getNSVersion();
    }

    /** Adds the values of the processing instructions target/name; they are not kept, so none. */
    public void getPI(String target, String name, java.util.List<String> values, boolean all) {
    }
}
