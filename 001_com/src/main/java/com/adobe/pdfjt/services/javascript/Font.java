/*
 * Supplies scripts with the names of the fourteen standard PDF base fonts as read-only properties.
 * Each short script name, such as Helv or CourBI, is mapped in the static table to a getter that
 * returns the full font name; for example, HelvBI yields "Helvetica-BoldOblique". No state is
 * kept, so every instance returns the same strings.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

@SuppressWarnings("serial")
public class Font extends ESObject
{
    private static final long serialVersionUID = -3183426224252421612L;

    @Override
    public Object get(java.lang.String name, Scriptable start)
    {
        return super.get(name, start);
    }

    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }

    @Override
    public String getClassName() {
        return "Font";
    }

   /**
    * The Times getters spell the slanted styles "Italic", while the Helvetica and Courier getters
    * use "Oblique". The strings are returned as-is, so they must match the standard font names
    * exactly.
    */
   public String getTimes() {
        return "Times-Roman";
    }

    public String getTimesB() {
        return "Times-Bold";
    }

    public String getTimesI() {
        return "Times-Italic";
    }

    public String getTimesBI() {
        return "Times-BoldItalic";
    }

    public String getHelv() {
        return "Helvetica";
    }

    public String getHelvB() {
        return "Helvetica-Bold";
    }

    public String getHelvI() {
        return "Helvetica-Oblique";
    }

    public String getHelvBI() {
        return "Helvetica-BoldOblique";
    }

    public String getCour() {
        return "Courier";
    }

    public String getCourB() {
        return "Courier-Bold";
    }

    public String getCourI() {
        return "Courier-Oblique";
    }
    public String getCourBI() {
        return "Courier-BoldOblique";
    }

    /**
     * Symbol and ZapfD have no bold or italic variants, so each has a single getter.
     */
    public String getSymbol() {
        return "Symbol";
    }
  
    public String getZapfD() {
        return "ZapfDingbats";
    }

    /**
     * Unlike the other tables, these keys start with an uppercase letter and equal the getter
     * suffix, for example "TimesB" maps to getTimesB. None names a setter, and all pass true as
     * the last flag. The initial capacity of 0 only sizes the map, which grows to hold the
     * fourteen entries.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
        "Font.class",
        new HashMap<String, Function>(0), 
        new HashMap<String, Property>(0) {
            { 
                put("Times", new Property(Font.class, "Times", "getTimes", null, null, false, true));
                put("TimesB", new Property(Font.class, "TimesB", "getTimesB", null, null, false, true));
                put("TimesI", new Property(Font.class, "TimesI", "getTimesI", null, null, false, true));
                put("TimesBI", new Property(Font.class, "TimesBI", "getTimesBI", null, null, false, true));
                put("Helv", new Property(Font.class, "Helv", "getHelv", null, null, false, true));
                put("HelvB", new Property(Font.class, "HelvB", "getHelvB", null, null, false, true));
                put("HelvI", new Property(Font.class, "HelvI", "getHelvI", null, null, false, true));
                put("HelvBI", new Property(Font.class, "HelvBI", "getHelvBI", null, null, false, true));
                put("Cour", new Property(Font.class, "Cour", "getCour", null, null, false, true));
                put("CourB", new Property(Font.class, "CourB", "getCourB", null, null, false, true));
                put("CourI", new Property(Font.class, "CourI", "getCourI", null, null, false, true));
                put("CourBI", new Property(Font.class, "CourBI", "getCourBI", null, null, false, true));
                put("Symbol", new Property(Font.class, "Symbol", "getSymbol", null, null, false, true));
                put("ZapfD", new Property(Font.class, "ZapfD", "getZapfD", null, null, false, true));
            } } );
}
