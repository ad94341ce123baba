/*
 * Presents build data to scripts under the class name PubSecBuildData, with eight read-only
 * properties. Each getter forwards to the matching BuildData getter without changing the result.
 * The static scriptTable maps each property name to one of these getters, and getScriptTable hands
 * that table to the ESObject machinery in place of the parent's.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class PubSecBuildData extends BuildData {

    /**
     * @exclude from public doc
     */
    private static final long serialVersionUID = 7079281536552373370L;

    @Override
    public String getClassName() {
        return "PubSecBuildData";
    }

    /**
     * Like the seven getters after it, this only forwards to BuildData. Declaring it here makes it
     * a method of this class, which is the class the Property entries below name.
     */
    public Object getDate() {
        return super.getDate();
    }

    public Object getName() {
        return super.getName();
    }

    public Object getNonEFontNoWarn() {
        return super.getNonEFontNoWarn();
    }

    public Object getOS() {
        return super.getOS();
    }

    public Object getPreRelease() {
        return super.getPreRelease();
    }

    public Object getR() {
        return super.getR();
    }

    public Object getTrustedMode() {
        return super.getTrustedMode();
    }

    public Object getV() {
        return super.getV();
    }

    /**
     * Registers no functions and eight read-only properties. The script name "oS" maps to getOS,
     * so scripts must use that exact spelling.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(PubSecBuildData.class.getSimpleName() + ".class",

    new HashMap<String, Function>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    }, new HashMap<String, Property>(8) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;

        {
            put("v", new Property(PubSecBuildData.class, "v", "getV", null, null, false, false));
            put("name", new Property(PubSecBuildData.class, "name", "getName", null, null, false, false));
            put("trustedMode", new Property(PubSecBuildData.class, "trustedMode", "getTrustedMode", null, null, false, false));
            put("oS", new Property(PubSecBuildData.class, "oS", "getOS", null, null, false, false));
            put("date", new Property(PubSecBuildData.class, "date", "getDate", null, null, false, false));
            put("nonEFontNoWarn", new Property(PubSecBuildData.class, "nonEFontNoWarn", "getNonEFontNoWarn", null, null, false, false));
            put("r", new Property(PubSecBuildData.class, "r", "getR", null, null, false, false));
            put("preRelease", new Property(PubSecBuildData.class, "preRelease", "getPreRelease", null, null, false, false));
        }
    });

    /**
     * Overrides the parent's table, so scripts see the property set registered in this class.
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
        // Only delegates, so lookups go through the base class and the table above.
        return super.get(name, start);
    }
} //public class PubSecBuildData
