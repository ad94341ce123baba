// Stand-in for com.adobe.xfa.AppModel (the XFA forms engine of Adobe, not served by any registry):
// the root "xfa" node holding the packet models, the model factories, pseudo models ($host,
// $event), script handlers, legacy settings and the list of errors met while processing.
package com.adobe.xfa;

import com.adobe.xfa.ut.ExFull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppModel extends Element {
    public static final int XFA_LEGACY_POSITIONING = 1;
    public static final int XFA_LEGACY_EVENTMODEL = 2;
    public static final int XFA_LEGACY_PERMISSIONS = 3;
    public static final int XFA_LEGACY_RENDERING = 4;
    public static final int XFA_LEGACY_V27_EVENTMODEL = 5;
    public static final int XFA_LEGACY_V27_SCRIPTING = 6;
    public static final int XFA_LEGACY_V29_FIELDPRESENCE = 7;
    public static final int XFA_LEGACY_V30_SCRIPTING = 8;
    public static final int XFA_LEGACY_V32_CANONICALIZATION = 9;
    public static final int XFA_LEGACY_V32_SCRIPTING = 10;
    public static final int XFA_PATCH_B_02518 = 11;

    private final List<ModelFactory> factories = new ArrayList<ModelFactory>();
    private final Map<String, Obj> pseudoModels = new HashMap<String, Obj>();
    private final List<ScriptHandler> scriptHandlers = new ArrayList<ScriptHandler>();
    private final Set<Integer> legacySettings = new HashSet<Integer>();
    private final List<ExFull> errors = new ArrayList<ExFull>();
    private Document document;
    private Obj context;
    private int sourceBelow;
    private int sourceAbove;
    private int versionRestriction;
    private int versionRestrictionSource;

    public AppModel(Element parent) {
        super(parent, null, "xfa");
        context = this;
    }

    /** True when the element is the root of an XFA DOM. */
    public static boolean isXFANode(Element element) {
        return element instanceof AppModel || element != null && "xfa".equals(element.getClassName()) && element.getXFAParent() == null;
    }

    @Override
    public AppModel getAppModel() {
        return this;
    }

    public Document getDocument() {
        return document;
    }

    void setDocument(Document document) {
        this.document = document;
    }

    /** Drops all packets, keeping factories and handlers. */
    public void newDOM() {
        while (getFirstXMLChild() != null)
            removeChild(getFirstXMLChild());
    }

    public void cleanDirtyFlags() {
        cleanDirty();
    }

    // --- factories ---

    public void addFactory(ModelFactory factory) {
        factories.add(factory);
    }

    public List<ModelFactory> factories() {
        return factories;
    }

    ModelFactory factoryFor(String packetName) {
        for (ModelFactory f : factories) {
            if (f.getRootName().equals(packetName))
                return f;
        }
        return null;
    }

    // --- pseudo models and scripting ---

    public void addPseudoModel(String name, Obj model) {
        pseudoModels.put(name, model);
    }

    public void removePseudoModel(String name) {
        pseudoModels.remove(name);
    }

    public Obj lookupPseudoModel(String name) {
        return pseudoModels.get(name);
    }

    public void addScriptHandler(ScriptHandler handler) {
        scriptHandlers.add(handler);
    }

    public List<ScriptHandler> getScriptHandlers() {
        return scriptHandlers;
    }

    /** The object scripts currently run against ("this"). */
    public Obj getContext() {
        return context;
    }

    public void setContext(Obj context) {
        this.context = context != null ? context : this;
    }

    public void clearScriptingContexts() {
        context = this;
    }

    // --- settings ---

    public boolean getLegacySetting(int setting) {
        return legacySettings.contains(setting);
    }

    public void setLegacySetting(int setting, boolean value) {
        if (value)
            legacySettings.add(setting);
        else
            legacySettings.remove(setting);
    }

    public int getSourceBelow() {
        return sourceBelow;
    }

    public void setSourceBelow(int value) {
        sourceBelow = value;
    }

    public int getSourceAbove() {
        return sourceAbove;
    }

    public void setSourceAbove(int value) {
        sourceAbove = value;
    }

    public int getVersionRestriction() {
        return versionRestriction;
    }

    public void setVersionRestriction(int version, int source) {
        versionRestriction = version;
        versionRestrictionSource = source;
    }

    // --- errors ---

    public void addError(ExFull error) {
        errors.add(error);
    }

    public List<ExFull> getErrorList() {
        return errors;
    }

    public void clearErrorList() {
        errors.clear();
    }
    /** The tracker of the calculation running now; dependencies are not tracked here, so null. */
    public DependencyTracker dependencyTracker() {
        return null;
    }
}
