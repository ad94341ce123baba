package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFAppBuildData;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Script object for the "app" entry of the build properties. It inherits its getters from
 * BuildData and adds rEx. BuildInfo.getApp creates it and sets the dictionary before returning it.
 */
public class AppBuildData extends BuildData {

    private static final long serialVersionUID = 8683126566247720470L;
    /**
     * The <code>ScriptTable</code> for this class, which contains path references to all of the
     * methods and properties that are a part of this JavaScript class.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("AppBuildData.class",
        /* Functions */new HashMap<String, Function>(0) {
			private static final long serialVersionUID = 1L;

        },
        /* Properties */new HashMap<String, Property>() {
			private static final long serialVersionUID = 1L;

            {
                // Every entry is read-only, because the setter name and the setter params are
                // null.
                put("v", new Property(AppBuildData.class, "v", "getV", null, null, false, false));
                put("name", new Property(AppBuildData.class, "name", "getName", null, null, false, false));
                put("trustedMode", new Property(AppBuildData.class, "trustedMode", "getTrustedMode", null, null, false,
                    false));
                put("oS", new Property(AppBuildData.class, "oS", "getOS", null, null, false, false));
                put("date", new Property(AppBuildData.class, "date", "getDate", null, null, false, false));
                // Scripts find this property under the key "nonEFontNoWarn" and also under the
                // short key "nonEFontNoW". The Property itself names "nonEFontNoWarn" and the
                // getter getNonEFontNoWarn, so a change to either key changes what scripts must write.
                put("nonEFontNoWarn", new Property(AppBuildData.class, "nonEFontNoWarn", "getNonEFontNoWarn", null,
                    null, false, false));
                put("nonEFontNoW", new Property(AppBuildData.class, "nonEFontNoWarn", "getNonEFontNoWarn", null, null,
                    false, false));
                put("r", new Property(AppBuildData.class, "r", "getR", null, null, false, false));
                put("rEx", new Property(AppBuildData.class, "rEx", "getREx", null, null, false, false));
                put("preRelease", new Property(AppBuildData.class, "preRelease", "getPreRelease", null, null, false,
                    false));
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

    @Override
    public String getClassName() {
        return "AppBuildData";
    }

    /**
     * @return  The name of the viewer used to sign the document.
     */
    @Override
    public Object getName()
    {
        // The getters in BuildData are package-private. These overrides only delegate, but they
        // make the getters public on this class.
        return super.getName();
    }

    /**
     * @return  The date the viewer was built.
     *
     */
    @Override
    public Object getDate()
    {
        return super.getDate();
    }


    /**
     * @return  The status of a viewer's "preRelease" build.
     */
    @Override
    public Object getPreRelease()
    {
        return super.getPreRelease();
    }

    /**
     * @return  The operating systems on which the viewer signing the document runs.
     */
    @Override
    public Object getOS()
    {
        return super.getOS();
    }

    /**
     * @return  The viewer's revision number.
     *
     */
    @Override
    public Object getR()
    {
        return super.getR();
    }

    /**
     * @return  A Boolean indicating whether nonembedded fonts, when used by the viewer
     * signing the document, should generate a warning.
     *
     */
    @Override
    public Object getNonEFontNoWarn()
    {
        return super.getNonEFontNoWarn();
    }

    /**
     * @return  A Boolean indicating whether the viewer signing the document runs in trusted mode.
     */
    @Override
    public Object getTrustedMode()
    {
        return super.getTrustedMode();
    }

    /**
     * @return  The viewer's version number.
     */
    @Override
    public Object getV()
    {
        return super.getV();
    }

    /**
     * @return  The revision number of application extensions in the viewer used to sign the PDF document.
     *
     */
    public Object getREx()
    {
        try
        {
            // The cast holds only when the dictionary is a PDFAppBuildData, which BuildInfo.getApp
            // supplies. Any other dictionary passed to setBuildDataDict makes this getter throw
            // ClassCastException.
            String r = ( (PDFAppBuildData) getBuildDataDict() ).getREx();
            // A missing entry reaches scripts as JavaScript undefined, not null, just as the
            // inherited getters do.
            return r != null ? r : Undefined.instance;
        }
        catch ( PDFInvalidDocumentException e )
        {
            // The checked PDF exceptions become unchecked ones for the script caller. An invalid
            // document becomes IllegalArgumentException, and IO and security failures become
            // RuntimeException.
            throw new IllegalArgumentException( "PDF document is invalid", e );
        }
        catch ( PDFIOException e )
        {
            throw new RuntimeException( e );
        }
        catch ( PDFSecurityException e )
        {
            throw new RuntimeException( e );
        }
    }

}
