/*
 * Decodes a deployment-data byte array into a mode bit and a list of named rights, and exposes
 * them to scripts as "mode" and "rights". parseDeploymentData reads tagged records. It keeps the
 * deployment-mode bytes in deploymentMode and passes the last rights-flag bytes to addRightFlags,
 * which adds names to valList. getMode and getRights read that state, so they should run after
 * parsing; before any parse, mode reads "Evaluation" and rights is an empty array.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Rights extends ESObject {

    /**
     * @exclude from public doc
     */
    private static final long serialVersionUID = -2117863893708325589L;

    /**
     * Only bit 0 is read, by isEvaluation and isProduction.
     */
    private int deploymentMode = 0;
    /**
     * Only addRightFlags adds to this list, and nothing clears it, so each parse adds to what
     * earlier parses left.
     */
    private List<String> valList = new ArrayList<String>();

    @Override
    public String getClassName() {
        return "Rights";
    }

    /**
     * The low bit of deploymentMode decides the result: 1 gives "Production" and 0 gives
     * "Evaluation". For example, a mode record holding 0x01 yields "Production".
     */
    public Object getMode() {
        if (isEvaluation())
            return "Evaluation";
        else if (isProduction())
            return "Production";
        else
            return Undefined.instance;

    }

    /**
     * Builds a new script array from valList on every read, in the current Rhino Context and this
     * object's parent scope. It therefore has to run on a thread that has entered a Context.
     */
    public Object getRights() {
        Context ctx = Context.getCurrentContext();
        Scriptable parentScope = this.getParentScope();
        return ctx.newArray(parentScope, valList.toArray());
    }

    protected static final ScriptTable scriptTable = new ScriptTable(Rights.class.getSimpleName() + ".class",

    new HashMap<String, Function>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    }, new HashMap<String, Property>(2) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;

        {
            // Both properties are read-only and have getters only.
            put("mode", new Property(Rights.class, "mode", "getMode", null, null, false, false));
            put("rights", new Property(Rights.class, "rights", "getRights", null, null, false, false));
        }
    });

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * @exclude from public doc
     */
    @Override
    public Object get(java.lang.String name, Scriptable start) {
        return super.get(name, start);
    }

    /**
     * @exclude from public doc
     */
    void parseDeploymentData(byte[] deployData) {
        // The mode resets here, so a parse of null data leaves mode at 0 ("Evaluation") and adds
        // no rights.
        int index = 0, len;
        byte[] rightsFlags = null;
        deploymentMode = 0;

        if (deployData == null)
            return;
        // Records start at offset 4. Each record is a tag byte, then an unsigned length byte, then
        // that many value bytes. The loop condition makes sure the length byte exists. Each case
        // moves index to the record's last byte, and the loop's increment then lands on the next
        // tag. Any other tag matches no case, so scanning moves forward one byte and treats that
        // byte as a tag.
        parse:
        for (index = 4; index + 1 < deployData.length; index++) {
            len = Certificate.toUnsigned(deployData[index + 1]);
            switch (deployData[index]) {
                // Skips the record. With a tag at t and length len, index becomes t+len+1, and the
                // increment moves it to the next tag at t+len+2.
                case 2: {
                    index += len + 1;
                    break;
                }
                case 3: // rightsIfSigned
                {
                    // An empty record, or one whose last value byte at t+1+len is past the end,
                    // stops the whole parse. Any earlier rightsFlags are kept.
                    if (len < 1 || index + len + 1 >= deployData.length)
                        break parse;
                    // Takes len-1 bytes, leaving out the first value byte. With the tag at t,
                    // index becomes t+2 and the copy reads t+3 through t+1+len.
                    rightsFlags = new byte[len - 1];
                    index += 2;
                    for (int i = 0; i < rightsFlags.length; i++) {
                        rightsFlags[i] = deployData[index + i + 1];
                    }
                    // Moves index to t+1+len, the record's last byte. If there are several tag-3
                    // records, the last one's flags win.
                    index += rightsFlags.length;
                    break;

                }
                case 10: // deploymentMode [evaluation / production]
                {
                    if (index + len >= deployData.length)
                        break parse;
                    for (int i = 0; i < len; i++) {
                        // Joins the value bytes big-endian. For example, the two bytes 0x00 0x01
                        // give 1.
                        deploymentMode = deploymentMode << 8 | deployData[index + i + 1];
                    }
                    // Moves index to the record's last byte at t+1+len, ready for the increment.
                    index += len + 1;
                    break;
                }
            }
        }
        // Runs once, after the whole scan, and with null when no rights record was found.
        addRightFlags(rightsFlags);
    }

    /**
     * Maps bits to right names. All eight bits of the first byte count, from 0x80 down to 0x01,
     * and only the top four bits of the second byte. BarcodePlaintext also implies
     * FormFillInAndSave, which is added only if the first byte did not already add it. For
     * example, {0x84, 0x80} gives FormFillInAndSave, Signing and BarcodePlaintext, while {0x00,
     * 0x80} gives BarcodePlaintext and FormFillInAndSave.
     */
    private void addRightFlags(byte[] flags) {
        if (flags == null || flags.length == 0)
            return;
        boolean fillInForm = false;
        if ((flags[0] & 0x80) != 0) {
            valList.add("FormFillInAndSave");
            fillInForm = true;
        }
        if ((flags[0] & 0x40) != 0) {
            valList.add("FormImportExport");
        }
        if ((flags[0] & 0x20) != 0) {
            valList.add("FormAddDelete");
        }
        if ((flags[0] & 0x10) != 0) {
            valList.add("SubmitStandalone");
        }
        if ((flags[0] & 0x08) != 0) {
            valList.add("SpawnTemplate");
        }
        if ((flags[0] & 0x04) != 0) {
            valList.add("Signing");
        }
        if ((flags[0] & 0x02) != 0) {
            valList.add("AnnotModify");
        }
        if ((flags[0] & 0x01) != 0) {
            valList.add("AnnotImportExport");
        }
        if (flags.length > 1) {
            if ((flags[1] & 0x80) != 0) {
                valList.add("BarcodePlaintext");
                if (!fillInForm)
                    valList.add("FormFillInAndSave");
            }
            if ((flags[1] & 0x40) != 0) {
                valList.add("AnnotOnline");
            }
            if ((flags[1] & 0x20) != 0) {
                valList.add("FormOnline");
            }
            if ((flags[1] & 0x10) != 0) {
                valList.add("EFModify");
            }
        }
    }

    /**
     * This check and isProduction are exact opposites on bit 0, so each mode value makes exactly
     * one of them true.
     */
    private boolean isEvaluation() {
        return ((deploymentMode & 1) != 1);
    }

    private boolean isProduction() {
        return ((deploymentMode & 1) == 1);
    }

} //public class Rights
