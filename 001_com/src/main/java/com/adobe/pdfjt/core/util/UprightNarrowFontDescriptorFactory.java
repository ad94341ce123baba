/*
 * Supplies a fixed descriptor for an unslanted face, keyed by the caller's base name. It matches
 * ItalicNarrowFontDescriptorFactory in Ascent, Descent, CapHeight, XHeight 426 and its stems of
 * 51, but has Flags 51 and ItalicAngle 0.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightNarrowFontDescriptorFactory extends FontDescriptorFactory {
    UprightNarrowFontDescriptorFactory() {
    }

    /**
     * Creates a fresh dictionary on every call.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(51));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-23.0d, -250.0d, 715.0d, 805.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(629));
        // The span from Descent -157 to Ascent 629 is 786 units.
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-157));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(562));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(426));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(51));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(51));
        return fontDescriptor;
    }
}
