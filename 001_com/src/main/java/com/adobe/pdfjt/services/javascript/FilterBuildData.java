/*
 * Exposes build information to scripts under the class name FilterBuildData. Each getter forwards
 * unchanged to the BuildData base class. The static table maps eight script names to those getters
 * and names no setters, and getScriptTable hands that table to the base lookup used by get.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

@SuppressWarnings("serial")
public class FilterBuildData extends BuildData
{
    private static final long serialVersionUID = -7377397512548611240L;

    @Override
    public Object get(java.lang.String name, Scriptable start)
    {
        return super.get(name, start);
    }

    /**
     * The base lookup resolves names against this class's own table, so only the eight names
     * listed in scriptTable are reachable here.
     */
    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }

    @Override
    public String getClassName() {
        return "FilterBuildData";
    }
    
    /**
     * Like every getter below, this only forwards to BuildData. The table refers to these methods
     * by their string names.
     */
    public Object getName()
    {
        return super.getName();
    }

    public Object getDate()
    {
        return super.getDate();
    }

    public Object getPreRelease()
    {
        return super.getPreRelease();
    }

    public Object getOS()
    {
        return super.getOS();
    }

    public Object getR()
    {
        return super.getR();
    }
    public Object getNonEFontNoWarn()
    {
        return super.getNonEFontNoWarn();
    }

    public Object getTrustedMode()
    {
        return super.getTrustedMode();
    }

    public Object getV()
    {
        return super.getV();
    }

    /**
     * No entry gives a setter name. Script keys lower-case only the first letter of the getter
     * suffix, so "oS" maps to getOS and "nonEFontNoWarn" maps to getNonEFontNoWarn; a script must
     * use those exact spellings.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
        "FilterBuildData.class",
        new HashMap<String, Function>(0), 
        new HashMap<String, Property>(8) {
            { 
                put("v", new Property(FilterBuildData.class, "v", "getV", null, null, false, false));
                put("name", new Property(FilterBuildData.class, "name", "getName", null, null, false, false));
                put("trustedMode", new Property(FilterBuildData.class, "trustedMode", "getTrustedMode", null, null, false, false));
                put("oS", new Property(FilterBuildData.class, "oS", "getOS", null, null, false, false));
                put("date", new Property(FilterBuildData.class, "date", "getDate", null, null, false, false));
                put("nonEFontNoWarn", new Property(FilterBuildData.class, "nonEFontNoWarn", "getNonEFontNoWarn", null, null, false, false));
                put("r", new Property(FilterBuildData.class, "r", "getR", null, null, false, false));
                put("preRelease", new Property(FilterBuildData.class, "preRelease", "getPreRelease", null, null, false, false));
            } } );
}
