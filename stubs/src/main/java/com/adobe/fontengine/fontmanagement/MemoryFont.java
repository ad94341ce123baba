// Stand-in for com.adobe.fontengine.fontmanagement.MemoryFont (Adobe's font engine AFE, not served by any registry):
// a font whose data was loaded into memory by FontLoader.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;

public class MemoryFont extends FontImpl {
    private static final long serialVersionUID = 1L;

    private final transient FontData data;
    private final boolean embedded;

    MemoryFont(FontData data, boolean embedded) {
        this.data = data;
        this.embedded = embedded;
    }

    @Override
    protected FontData retrieveFontData() {
        return data;
    }

    @Override
    public boolean wasEmbedded() {
        return embedded;
    }
}
