/*
 * Exposes one build-data dictionary of a signature to scripts as a read-only JavaScript object.
 * Each getter reads a single field from the wrapped PDFBuildData, returns Undefined.instance when
 * the field is absent, and turns the library's checked exceptions into unchecked ones: an invalid
 * document becomes IllegalArgumentException and I/O or security failures become RuntimeException.
 * The version and revision strings are cut at their first dot, and the OS list becomes a script
 * array. setBuildDataDict must run before any getter, because the dictionary field starts as null.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFBuildData;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Subclasses supply getClassName and a script table that maps property names to the
 * package-private getters here, as AppBuildData does for "v", "name", "oS" and the rest.
 */
public abstract class BuildData extends ESObject {

    private static final long serialVersionUID = -6248290078411296333L;
    /**
     * The <code>ScriptTable</code> for this class, which contains path references to all of the
     * methods and properties that are a part of this JavaScript class.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("BuildData.class",
        /* Functions */new HashMap<String, Function>(0) {
			private static final long serialVersionUID = 1L;

        },
        /* Properties */new HashMap<String, Property>(0) {
			// Both maps are empty, so this table on its own exposes no functions or properties to
			// scripts.
			private static final long serialVersionUID = 1L;

        });

    @Override
    public Object get(String name, Scriptable start) {
        return super.get(name, start);
    }

    @Override
    protected ScriptTable getScriptTable() {
        // Subclasses override this to return their own table, which is what makes the getters
        // below reachable from script.
        return scriptTable;
    }

    /**
     * Null until setBuildDataDict is called, so any getter that runs earlier throws
     * NullPointerException.
     */
    private PDFBuildData buildDataDict = null;

    @Override
    abstract public String getClassName();

    /**
     *
     * @return gets Information about some aspect of the viewer.
     */
    Object getName() {
        try
        {
            String s = buildDataDict.getName();
            // A missing entry reads as JavaScript undefined rather than null, so a script can tell
            // an absent key from a stored value.
            return s != null ? s : Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            // Only an invalid document maps to IllegalArgumentException; the I/O and security
            // failures below are wrapped in a plain RuntimeException with the original as cause.
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return the date the viewer was built
     */
    Object getDate() {
        try
        {
            String d = buildDataDict.getDate();
            return d != null ? d : Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return the status of a viewer’s "preRelease" build.
     */
    Object getPreRelease() {
        try
        {
            Boolean p = buildDataDict.getPreRelease();
            // A present Boolean is returned boxed as it is; only a missing one becomes undefined.
            return p != null ? p : Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return the operating systems on which the viewer runs
     */
    Object getOS() {
        try
        {
            String[] array = buildDataDict.getOS();
            // A null array and an empty array are treated alike and both read as undefined, not as
            // an empty script array.
            if (array != null && array.length > 0)
            {
                Scriptable scope = getParentScope();
                // The copy into a list only feeds toArray, which gives newArray an Object[] of the
                // names.
                List<Object> list = new ArrayList<Object>();
                list.addAll(Arrays.asList(array));
                // Context.getCurrentContext() needs a Rhino context entered on this thread, and
                // the array is created in the parent scope so that it gets the script's own Array
                // prototype.
                Scriptable a = Context.getCurrentContext().newArray(scope, list.toArray());
                return a;
            }
            else
                return Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return the viewer’s revision number
     */
    Object getR() {
        try
        {
            String s = buildDataDict.getRevNumber();
            // The null check must come first because truncateAtDot dereferences its argument; a
            // stored "9.1.2" reads as "9".
            return s == null ? Undefined.instance : BuildInfo.truncateAtDot(s);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return indicating whether nonembedded fonts, when used, should generate a warning.
     */
    Object getNonEFontNoWarn() {
        try
        {
            Boolean n = buildDataDict.getNonEFontNoWarn();
            return n != null ? n : Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return indicating whether the viewer runs in trusted mode
     */
    Object getTrustedMode() {
        try
        {
            Boolean trusted = buildDataDict.getTrustedMode();
            return trusted != null ? trusted : Undefined.instance;
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    /**
     *
     * @return the viewer’s version number
     */
    Object getV() {
        try
        {
            String s = buildDataDict.getV();
            // Same truncation as getR: "11.0" reads as "11", and a value without a dot is returned
            // unchanged.
            return s == null ? Undefined.instance : BuildInfo.truncateAtDot(s);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new IllegalArgumentException ("PDF document is invalid", e);
        }
        catch (PDFIOException e)
        {
            throw new RuntimeException (e);
        }
        catch (PDFSecurityException e)
        {
            throw new RuntimeException (e);
        }
    }

    void setBuildDataDict(PDFBuildData buildDataDict) {

        // Only the reference is stored and nothing is checked; passing null brings back the state
        // in which every getter fails.
        this.buildDataDict = buildDataDict;
    }

    PDFBuildData getBuildDataDict() {
        return buildDataDict;
    }

}
