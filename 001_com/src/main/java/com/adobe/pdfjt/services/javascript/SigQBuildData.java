package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFSigQBuildData;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Read-only script view of build data for a signature. Every property below has a null setter, so
 * scripts can read these values but never assign them.
 */
public class SigQBuildData extends BuildData {

    /**
     * Method for retrieving the property of the object
     *
     * @param name the property name
     * @param start the object
     *
     * Return the property object
     */
    @Override public Object get(String name, Scriptable start) {
        // Only delegates; property lookup goes through the script table below.
        return super.get(name, start);
    }

    protected static final ScriptTable scriptTable =
        new ScriptTable("SigQBuildData.class",
            new HashMap<String, Function>(0) {
                private static final long serialVersionUID = 1L;},
                new HashMap<String, Property>() {
                    private static final long serialVersionUID = 1L;
                    
                    {
                        // No setter name and no parameter descriptor are given, so each of these
                        // properties is read-only.
                        put("v", new Property(SigQBuildData.class, "v",
                            "getV", null, null, false, false));
                        put("name", new Property(SigQBuildData.class, "name",
                            "getName", null, null, false, false));
                        put("preview", new Property(SigQBuildData.class, "preview",
                            "getPreview", null, null, false, false));
                        put("trustedMode", new Property(SigQBuildData.class, "trustedMode",
                            "getTrustedMode", null, null, false, false));
                        put("oS", new Property(SigQBuildData.class, "oS",
                            "getOS", null, null, false, false));
                        put("date", new Property(SigQBuildData.class, "date",
                            "getDate", null, null, false, false));
                        put("nonEFontNoWarn", new Property(SigQBuildData.class, "nonEFontNoWarn",
                            "getNonEFontNoWarn", null, null, false, false));
                        put("r", new Property(SigQBuildData.class, "r",
                            "getR", null, null, false, false));
                        put("preRelease", new Property(SigQBuildData.class, "preRelease",
                            "getPreRelease", null, null, false, false));
                    }
                });

    /**
     * Method for returning script table of the object
     */
    @Override 
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    @Override
    public String getClassName() {
        return "SigQBuildData";
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getName() {
        // Only delegates; the value comes from BuildData unchanged.
        return super.getName();
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getDate() {
        return super.getDate();
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getPreRelease() {
        return super.getPreRelease();
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getOS() {
        return super.getOS();
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getR() {
        return super.getR();
    }

    /**
     * get Acrobat specific logic of the JS method   
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getNonEFontNoWarn() {
        return super.getNonEFontNoWarn();
    }

    /**
     * get Acrobat specific logic of the JS method    
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getTrustedMode() {
        return super.getTrustedMode();
    }

    /**
     * get Acrobat specific logic of the JS method    
     * <br>
     * see Acrobat JS docs for details.
     */
    @Override 
    public Object getV() {
        return super.getV();
    }

    /**
     * get Acrobat specific logic of the JS method    
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getPreview() {
        try {
            // The cast requires the build data dictionary to be a PDFSigQBuildData. Any other type
            // throws ClassCastException here. Invalid documents surface as
            // IllegalArgumentException, and IO and security failures are rethrown unchecked.
            return ((PDFSigQBuildData) getBuildDataDict()).getPreview();
        } catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        } catch (PDFIOException e) {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static final long serialVersionUID = -1364004480132134347L;
}
