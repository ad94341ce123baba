/*
 * Prepares password strings with a stringprep profile read from a bundled resource, and falls back
 * to NFKC normalization when no profile is loaded or the input is rejected.
 */
package com.adobe.pdfjt.services.security;

import com.adobe.agl.text.Normalizer;
import com.adobe.agl.text.StringPrep;
import com.adobe.agl.text.StringPrepParseException;
import com.adobe.agl.text.UCharacterIterator;

import java.io.IOException;
import java.io.InputStream;

public class UnicodePasswordUtilHelper
{
    StringPrep sp = null;

    public UnicodePasswordUtilHelper()
    {

        // The resource is found through the class loader of UnicodePasswordUtil. An IOException
        // while reading it leaves sp null.
        InputStream sppIn =
        UnicodePasswordUtil.class.getClassLoader().getResourceAsStream(
                "com/adobe/agl/impl/data/icudt40b/SaslPrepProfile_norm_bidi.spp");
        try
        {
            sp = new StringPrep(sppIn);
        }
        catch(IOException e)
        {

        }

    }

    /**
     * If sp is null or prepare throws StringPrepParseException, outBuf stays null and the NFKC
     * form of the input is returned.
     */
    String saslPrep(String str)
    {
        StringBuffer outBuf = null;
        if(sp != null)
        {
            UCharacterIterator iterator = UCharacterIterator.getInstance(str);
            try
            {
                outBuf = sp.prepare(iterator, 1);
            }
            catch(StringPrepParseException spe)
            {

            }
        }

        if(outBuf != null)
            return outBuf.toString();
        else
            return Normalizer.normalize(str, Normalizer.NFKC);
    }
}
