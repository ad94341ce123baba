/*
 * Gives scripts the build-properties dictionary of a signature, with one read-only property for
 * each of its four sub-dictionaries. Each getter asks the wrapped PDFBuildProp for its
 * sub-dictionary, returns undefined when it is absent, and otherwise creates a new script object
 * of the matching build-data class and hands it that dictionary through setBuildDataDict. A new
 * wrapper is built on every read. setBuildPropDict must be called before any getter, because the
 * field starts as null. The class also holds the dot-truncation helper that BuildData uses for its
 * version strings.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFAppBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFBuildProp;
import com.adobe.pdfjt.pdf.digsig.PDFFilterBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFPubSecBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFSigQBuildData;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class BuildInfo extends ESObject {

    private static final long serialVersionUID = -978907976968885542L;
    /**
     * The <code>ScriptTable</code> for this class, which contains path references to all of the
     * methods and properties that are a part of this JavaScript class.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("BuildInfo.class",
        /* Functions */new HashMap<String, Function>(0) {
			private static final long serialVersionUID = 1L;

        },
        /* Properties */new HashMap<String, Property>(4) {
			private static final long serialVersionUID = 1L;

            {
                // The key that scripts write is also the property name, and the third argument
                // names the getter below that is invoked for it.
                put("sigQ", new Property(BuildInfo.class, "sigQ", "getSigQ", null, null, false, false));
                put("pubSec", new Property(BuildInfo.class, "pubSec", "getPubSec", null, null, false, false));
                put("filter", new Property(BuildInfo.class, "filter", "getFilter", null, null, false, false));
                put("app", new Property(BuildInfo.class, "app", "getApp", null, null, false, false));
            }
        });

    @Override
    public Object get(String name, Scriptable start) {
        return super.get(name, start);
    }

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /**
     * Null until setBuildPropDict is called, so each getter throws NullPointerException if it is
     * read before that.
     */
    private PDFBuildProp buildPropDict = null;

    @Override
    public String getClassName() {
        return "BuildInfo";
    }

    /**
     *
     * @return filter dictionary.
     */
    public Object getFilter() {
        try
        {
            // An absent filter sub-dictionary reads as undefined, so a script sees the property as
            // missing rather than as an empty object.
            PDFFilterBuildData filterDict = buildPropDict.getFilterDict();
            if (filterDict == null)
            {
                return Undefined.instance;
            } else
            {
                // The object is created through ESObject.create in this object's parent scope
                // rather than with new, so it is set up under the registered class name
                // "FilterBuildData".
                FilterBuildData bd = (FilterBuildData) ESObject.create(getParentScope(), true, "FilterBuildData", false, null);
                // The new wrapper has no dictionary until this call, and its getters would fail
                // without it.
                bd.setBuildDataDict(filterDict);
                return bd;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // The exceptions are mapped as in BuildData: an invalid document becomes
            // IllegalArgumentException, while I/O and security failures become RuntimeException.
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
     * @return pubSec dictionary.
     */
    public Object getPubSec() {
        try
        {
            PDFPubSecBuildData psDict = buildPropDict.getPubSecDict();
            if (psDict == null)
            {
                return Undefined.instance;
            } else
            {
                PubSecBuildData bd = (PubSecBuildData) ESObject.create(getParentScope(), true, "PubSecBuildData", false, null);
                bd.setBuildDataDict(psDict);
                return bd;
            }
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
     * @return appDict dictionary.
     */
    public Object getApp() {
        try
        {
            // An absent app sub-dictionary yields undefined, as the other three do.
            PDFAppBuildData appDict = buildPropDict.getAppDict();
            if (appDict == null)
            {
                return Undefined.instance;
            } else
            {
                // The app wrapper is AppBuildData, which adds an rEx property that reads through
                // the same dictionary cast to PDFAppBuildData.
                AppBuildData bd = (AppBuildData) ESObject.create(getParentScope(), true, "AppBuildData", false, null);
                bd.setBuildDataDict(appDict);
                return bd;
            }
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
     * @return sigQ dictionary
     */
    public Object getSigQ() {
        try
        {
            PDFSigQBuildData sigQD = buildPropDict.getSigQDict();
            if (sigQD == null)
            {
                return Undefined.instance;
            } else
            {
                SigQBuildData bd = (SigQBuildData) ESObject.create(getParentScope(), true, "SigQBuildData", false, null);
                bd.setBuildDataDict(sigQD);
                return bd;
            }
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

    void setBuildPropDict(PDFBuildProp buildPropDict) {
        // Only the reference is stored, and each later property read goes back to this dictionary.
        this.buildPropDict = buildPropDict;
    }

    /**
     * The caller must pass a non-null string, since indexOf is called on it; both BuildData
     * getters check for null before calling this.
     */
    static String truncateAtDot(String revNumber) {
        final int index = revNumber.indexOf('.');
        // With no dot the string comes back unchanged. Otherwise everything from the first dot is
        // cut: "10.2.3" gives "10", and ".5" gives an empty string.
        if (index != -1)
            revNumber = revNumber.substring(0, index);
        return revNumber;
    }

}
