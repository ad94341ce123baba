/*
 * Supplies a constant font descriptor for a face sloping at -12 degrees with Flags 112, taking
 * just the caller's base name. Its entries match UprightWideFontDescriptorFactory except for the
 * flags, the bounding box, the italic angle and the stem widths (88 and 76 here against 140 and
 * 118).
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicWideFontDescriptorFactory extends FontDescriptorFactory {
    ItalicWideFontDescriptorFactory() {
    }

    /**
     * Creates a new dictionary per call, so callers may alter one result without touching others.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(112));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-174.0d, -228.0d, 1114.0d, 962.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-12));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(718));
        // Ascent 718 and Descent -207 give a vertical span of 718 - (-207) = 925 units.
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-207));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(718));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(532));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(88));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(76));
        return fontDescriptor;
    }
}
