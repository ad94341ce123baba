/*
 * Wraps a PDFSound as a JavaScript Sound object whose scriptTable declares play, pause and stop
 * functions and a name property. Java code attaches and reads the PDFSound through setSound and
 * getSound. Reading name from script reaches getName, which throws
 * UnsupportedJavaScriptFeatureException.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.pdf.multimedia.PDFSound;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.SoundParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * 
 * Sound element
 *
 */
public class Sound extends ESObject
{
    /**
     * The three functions take parameter specifications from SoundParams. The name property lists
     * getName as its getter and no setter, so setName is not reached through this table.
     */
    protected static final  ScriptTable scriptTable = 
            new ScriptTable("Sound.class",
            //FUNCTIONS--------------------------------------------------------
            new HashMap<String, Function>(3) {
                private static final long serialVersionUID = 1L;
{
    put("play",  new Function(Sound.class, "play",  Param.Type.Object, SoundParams.play,  5, true, false));
    put("pause", new Function(Sound.class, "pause", Param.Type.Object, SoundParams.pause, 0, true, false));
    put("stop",  new Function(Sound.class, "stop",  Param.Type.Object, SoundParams.stop,  5, true, false));
}
},
        //PROPERTIES-------------------------------------------------------
new HashMap<String, Property>(1) {
    private static final long serialVersionUID = 1L;
{
    put("name", new Property(Sound.class, "name", "getName", null, SoundParams.name, true, true));
}
}
        );
    
    private static final long serialVersionUID = 2337821270474949107L;

    /* (non-Javadoc)
     * @see org.mozilla.javascript.ScriptableObject#get(java.lang.String, org.mozilla.javascript.Scriptable)
     */
    @Override
    public Object get(final String propName, Scriptable start)
    {
        return super.get(propName, start);
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getScriptTable()
     */
	@Override
	protected ScriptTable getScriptTable()
    {
        return Sound.scriptTable;
    }
    
    public PDFSound getSound() {
        return sound;
    }
    
    /**
     * Replaces the PDFSound this object stands for; no check is made on null.
     */
    public void setSound(PDFSound sound) {
        this.sound = sound;
    }

    /* (non-Javadoc)
     * @see org.mozilla.javascript.ScriptableObject#getClassName()
     */
    @Override
    public String getClassName()
    {
        return "Sound";
    }
    
    /*
     * Implementation
     */
    private PDFSound sound;

    public Object getName()
    {
    	// Every read of the script property name ends here and fails.
    	throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }
    
    /**
     * Not referenced by scriptTable, and it throws like getName.
     */
    @SuppressWarnings("unused")
	public Object setName(Object ignore)
    {
    	throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }
}
