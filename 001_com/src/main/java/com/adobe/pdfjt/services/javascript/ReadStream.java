/*
 * Carries a ByteArrayInputStream for package code and presents it to scripts as an object with
 * class name ReadStream. Both script tables are empty, so scripts can see no properties or
 * functions on it. The stream is set through the one-argument constructor or setReadstream, and
 * read back with getReadstream.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class ReadStream extends ESObject {

    /**
     * @exclude from public doc
     */
    private static final long serialVersionUID = 1L;

    private ByteArrayInputStream readstream;

    public ReadStream() {
    }

    /**
     * Keeps the argument only if it is a ByteArrayInputStream; otherwise the stream stays null.
     */
    public ReadStream(Object byteInputStream) {
        if (byteInputStream instanceof ByteArrayInputStream) {
            readstream = (ByteArrayInputStream) byteInputStream;
        }
    }

    @Override
    public String getClassName() {
        return "ReadStream";
    }

    /**
     * @exclude from public doc
     */
    ByteArrayInputStream getReadstream() {
        // Returns the held stream itself, so its read position is shared with every other holder.
        return readstream;
    }

    /**
     * @exclude from public doc
     */
    void setReadstream(ByteArrayInputStream readstream) {
        // Replaces the held stream; the earlier one is not closed or reset here.
        this.readstream = readstream;
    }

    /**
     * Both maps are empty, so no function or property is registered for scripts.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(ReadStream.class.getSimpleName() + ".class",

    new HashMap<String, Function>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    },

    new HashMap<String, Property>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    });

    @Override
    protected ScriptTable getScriptTable() {
        // Gives the ESObject base the empty table above.
        return scriptTable;
    }

    /**
     * @exclude from public doc
     */
    @Override
    public Object get(java.lang.String name, Scriptable start) {
        // Only delegates to the base lookup.
        return super.get(name, start);
    }

} //public class ReadStream
