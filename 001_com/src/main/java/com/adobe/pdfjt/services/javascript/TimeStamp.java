/*
 * Presents a PDFTimeStampSeed to scripts through two properties, url and flags, each read and
 * written straight through to the seed. No seed is created here, so setTimeStamp must run before
 * either property is used. Flags is an integer view of the seed's requires-timestamp boolean: 1
 * for required, 0 otherwise.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFTimeStampSeed;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.TimeStampParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

@SuppressWarnings("serial")
public class TimeStamp extends ESObject {

    private static final long serialVersionUID = -1986543037643527847L;

    @Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	/**
	 * Declares the two script properties and no script-callable functions.
	 */
	protected static final ScriptTable scriptTable = new ScriptTable("TimeStamp.class",
		    new HashMap<String, Function>(0) {
        	private static final long serialVersionUID = 1L;
    	},
    	new HashMap<String, Property>(2) {
	private static final long serialVersionUID = 1L;
	{
    	    put("flags", new Property(TimeStamp.class,
                    "flags",
                    "getFlags",
                    "setFlags",
                    TimeStampParams.flags,
                    false, 
                    false));
    	    put("url", new Property(TimeStamp.class,
                    "url",
                    "getUrl",
                    "setUrl",
                    TimeStampParams.url,
                    false, 
                    false));
		}
    });

    private PDFTimeStampSeed timeStamp;
    
    /**
     * Holds only the last value computed by getFlags; setFlags does not update it.
     */
    private int flags;

    @Override
    public String getClassName()
    {
        return "TimeStamp";
    }

    public PDFTimeStampSeed getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(PDFTimeStampSeed ts)
    {
        timeStamp = ts;
    }

    /**
     * A seed without a URL reports Undefined to scripts rather than null.
     */
    public Object getUrl() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String url = timeStamp.getURL();
        if (url != null)
        {
            return url;
        }
        else
            return Undefined.instance;
    }

    public void setUrl(String url) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        timeStamp.setURL(url);
    }

    public int getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean flag = timeStamp.requiresTimeStamp();

        if (flag)
            flags = 1;
        else
            flags = 0;

        return flags;
    }

    public void setFlags(Integer i) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Only exactly 1 turns the requirement on; any other value, such as 0 or 2, turns it off.
        if (i.intValue() == 1)
            timeStamp.setRequiresTimeStamp(true);
        else
            timeStamp.setRequiresTimeStamp(false);
    }
}
