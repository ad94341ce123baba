/*
 * Exposes a plug-in description to scripts as five read-only properties: name, loaded, version,
 * path and certified. Each getter reads its value from a JSPlugInProvider at the moment the
 * property is read, and turns a JSExtensionException into a JavaScriptException. The static
 * scriptTable ties each property name to its getter, and getScriptTable hands that table to the
 * ESObject base. A provider has to be set, through the one-argument constructor or
 * setExtensionPlugIn, before any property is read.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.extension.JSExtensionException;
import com.adobe.pdfjt.services.javascript.extension.JSPlugInProvider;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class PlugIn extends ESObject {

    /**
     * @exclude from public doc
     */
    private static final long serialVersionUID = 1L;

    private JSPlugInProvider extensionPlugIn;

    boolean certified, loaded;
    String path, name;
    double version;

    public PlugIn() {
    }

    /**
     * Replaces the provider that every getter below delegates to, so later property reads reflect
     * the new provider.
     */
    public void setExtensionPlugIn(JSPlugInProvider plugIn) {
        extensionPlugIn = plugIn;
    }

    /**
     * Only an argument that is a JSPlugInProvider is kept; any other object, or null, leaves the
     * provider unset.
     */
    public PlugIn(Object ext_plugin) {
        if (ext_plugin instanceof JSPlugInProvider) {
            extensionPlugIn = (JSPlugInProvider) ext_plugin;
        }
    }

    @Override
    public String getClassName() {
        return "PlugIn";
    }

    /**
     * Like the four getters after it, this asks the provider on every read and keeps no copy, so
     * scripts always see the provider's current answer; a provider failure reaches the script as a
     * JavaScriptException.
     */
    public boolean getCertified() throws JavaScriptException {
        try {
            return extensionPlugIn.certified();
        } catch (JSExtensionException e) {
            throw new JavaScriptException(e);
        }
    }

    public boolean getLoaded() throws JavaScriptException {
        try {
            return extensionPlugIn.loaded();
        } catch (JSExtensionException e) {
            throw new JavaScriptException(e);
        }
    }

    public String getPath() throws JavaScriptException {
        try {
            return extensionPlugIn.path();
        } catch (JSExtensionException e) {
            throw new JavaScriptException(e);
        }
    }

    public String getName() throws JavaScriptException {
        try {
            return extensionPlugIn.name();
        } catch (JSExtensionException e) {
            throw new JavaScriptException(e);
        }
    }

    public double getVersion() throws JavaScriptException {
        try {
            return extensionPlugIn.version();
        } catch (JSExtensionException e) {
            throw new JavaScriptException(e);
        }
    }

    /**
     * Registers no functions and five properties. The third Property argument names the getter
     * method as a string, so it must stay in step with the method names above.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(PlugIn.class.getSimpleName() + ".class",

    new HashMap<String, Function>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    }, new HashMap<String, Property>(5) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;

        {
            put("name", new Property(PlugIn.class, "name", "getName", null, null, false, false));
            put("loaded", new Property(PlugIn.class, "loaded", "getLoaded", null, null, false, false));
            put("version", new Property(PlugIn.class, "version", "getVersion", null, null, false, false));
            put("path", new Property(PlugIn.class, "path", "getPath", null, null, false, false));
            put("certified", new Property(PlugIn.class, "certified", "getCertified", null, null, false, false));
        }
    });

    /**
     * Gives the ESObject base the table it uses to resolve this class's script properties.
     */
    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * @exclude from public doc
     */
    @Override
    public Object get(java.lang.String name, Scriptable start) {
        // Adds nothing to the base lookup, so property reads resolve through ESObject and the
        // table above.
        return super.get(name, start);
    }
} //public class PlugIn
