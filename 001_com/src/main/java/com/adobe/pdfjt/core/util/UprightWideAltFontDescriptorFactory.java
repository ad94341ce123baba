/*
 * Builds a fixed descriptor with ItalicAngle 0 and Flags 48, setting FontName from the caller. It
 * matches ItalicWideAltFontDescriptorFactory in Ascent, Descent, CapHeight, XHeight 523 and both
 * stems; only Flags, the bounding box and the angle differ.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightWideAltFontDescriptorFactory extends FontDescriptorFactory {
    UprightWideAltFontDescriptorFactory() {
    }

    /**
     * A new dictionary is built on each call.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(48));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-166.0d, -225.0d, 1000.0d, 931.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(718));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-207));
        // CapHeight equals Ascent, both 718, and Descent -207 gives a 925-unit span.
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(718));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(523));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(88));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(76));
        return fontDescriptor;
    }
}
