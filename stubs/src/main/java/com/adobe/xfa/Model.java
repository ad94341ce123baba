// Stand-in for com.adobe.xfa.Model (the XFA forms engine of Adobe, not served by any registry):
// the root of one XFA packet (template, form, datasets, config, ...) below the AppModel. It makes
// the elements of its packet; the classes it knows are given by classFor.
package com.adobe.xfa;

public abstract class Model extends Element {
    private AppModel appModel;

    protected Model(AppModel appModel, String packetName) {
        super(null, null, packetName);
        this.appModel = appModel;
        if (appModel != null)
            appModel.appendChild(this, false);
    }

    /** The model of the given class below appModel; created when create is true and there is none. */
    protected static <T extends Model> T find(AppModel appModel, Class<T> type) {
        if (appModel == null)
            return null;
        for (Node c = appModel.getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (type.isInstance(c))
                return type.cast(c);
        }
        return null;
    }

    @Override
    public AppModel getAppModel() {
        return appModel != null ? appModel : super.getAppModel();
    }

    void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public Model getModel() {
        return this;
    }

    private String namespace = "";

    /** The namespace URI of the packet, such as "http://www.xfa.org/schema/xfa-template/3.3/". */
    @Override
    public String getNS() {
        return namespace;
    }

    public void setNS(String namespace) {
        this.namespace = namespace != null ? namespace : "";
    }

    /** The XFA version the namespace names, as major * 10 + minor (3.3 gives 33); 0 when it names none. */
    public int getNSVersion() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(\\d+)\\.(\\d+)/?$").matcher(namespace);
        return m.find() ? Integer.parseInt(m.group(1)) * 10 + Integer.parseInt(m.group(2)) : 0;
    }

    public Schema getSchema() {
        return Schema.INSTANCE;
    }

    /** Makes the element of the given class name; subclasses map names to their element classes. */
    protected Element newElement(String className) {
        return new Element(null, null, className);
    }

    public Element createElement(String className) {
        return newElement(className);
    }

    public Element createElement(int tag, String name) {
        Element e = newElement(XFA.getString(tag));
        if (name != null)
            e.setName(name);
        return e;
    }

    /** Makes an element and inserts it into parent after prevSibling (first when prevSibling is null). */
    public Element createElement(Element parent, Node prevSibling, String uri, String name) {
        Element e = newElement(name);
        if (parent != null)
            parent.insertChild(e, prevSibling == null ? parent.getFirstXMLChild() : prevSibling.getNextXMLSibling(), false);
        return e;
    }

    /** Makes a text node named name with the given text at the end of parent. */
    public TextNode createTextNode(Element parent, String name, String text) {
        TextNode t = new TextNode(parent, parent != null ? parent.getLastXMLChild() : null, text);
        if (name != null)
            t.setName(name);
        return t;
    }

    public void cleanDirtyFlags() {
        cleanDirty();
    }

    public boolean getLegacySetting(int setting) {
        return appModel != null && appModel.getLegacySetting(setting);
    }

    public void setLegacySetting(int setting, boolean value) {
        if (appModel != null)
            appModel.setLegacySetting(setting, value);
    }
}
