package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.EScriptStringParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Answers a few app.eScript string IDs and keeps a counter that advances on every read.
 */
public class EScriptString extends ESObject {

    /** Custom serial id */
    private static final long serialVersionUID = -3367694295940638420L;

    /** Internal JS mapping table */
    protected static final ScriptTable scriptTable = new ScriptTable(
            "EScriptString.class", new HashMap(1) {

                /**
                 * Custom serial id
                 */
                private static final long serialVersionUID = 1L;

                /**
                 * This javascript object function map consists of alias names
                 * and respective Function descriptor
                 */
                {
                    put("resetCount", new Function(EScriptString.class, "resetCount",
                            Param.Type.Object, EScriptStringParams.resetCount,
                            0, false, false));
                }

            }, new HashMap(1) { /* properties */

                /** Custom serial id */
                private static final long serialVersionUID = 1L;

                {
                    put("count", new Property(EScriptString.class, "count",
                            "getCount", null, null, false, false));
                }

            });

    private int count;

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * A new instance's counter starts at 10.
     */
    public EScriptString() {
        super();
        count = 10;
    }

    /**
     * Starts the counter at the given value.
     */
    public EScriptString(int i) {
        count = i;
    }

    /**
     * The argument is ignored; the counter always restarts at 10.
     */
    public void jsConstructor(int i) {
        count = 10;
    }

    public String getClassName() {
        return "EScriptString";
    }

    public int getCount() {
        // Post-increment: each read returns the current value, then advances it. After resetCount,
        // reads give 0, 1, 2...
        return count++;
    }

    public void resetCount() {
        // The next read of count returns 0.
        count = 0;
    }

    /**
     * There are JavaScript calls like app.eScript.IDS_MONTH_INFO that need to
     * be handled properly. Otherwise, some JavaScript will stop executing.
     */
    public Object get(String propName, Scriptable start) {
        // Names are matched ignoring case. Any other name is looked up through super.get.
        if (propName.equalsIgnoreCase("IDS_MONTH_INFO")) {
            // Full month names, then abbreviations, each followed by its 1-based month number in
            // brackets. Both "Sept" and "Sep" map to 9.
            return "January[1]February[2]March[3]April[4]"
                    + "May[5]June[6]July[7]August[8]September[9]"
                    + "October[10]November[11]December[12]"
                    + "Sept[9]Jan[1]Feb[2]Mar[3]Apr[4]Jun[6]Jul[7]Aug[8]Sep[9]Oct[10]Nov[11]Dec[12]";
        } else if (propName.equalsIgnoreCase("IDS_PM")) {
            return "PM";
        } else if (propName.equalsIgnoreCase("IDS_AM")) {
            return "AM";
        }
        return super.get(propName, start);
    }
}
