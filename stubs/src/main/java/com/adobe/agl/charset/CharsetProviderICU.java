// Stand-in for com.adobe.agl.charset.CharsetProviderICU (Adobe's AGL text library, its repackaging of ICU, not served by any registry):
// icu4j's charset provider lives in the separate icu4j-charset jar, so charsets are taken from the JDK.
package com.adobe.agl.charset;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.charset.spi.CharsetProvider;
import java.util.Iterator;

public class CharsetProviderICU extends CharsetProvider {

    @Override
    public Charset charsetForName(String charsetName) {
        try {
            return Charset.forName(charsetName);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            return null;
        }
    }

    @Override
    public Iterator<Charset> charsets() {
        return Charset.availableCharsets().values().iterator();
    }
}
