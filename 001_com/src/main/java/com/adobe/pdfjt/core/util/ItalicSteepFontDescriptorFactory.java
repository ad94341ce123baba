/*
 * Returns a fixed font descriptor whose italic angle, -15.5, is the only non-integer value among
 * these factories, so it is passed to ASNumber as a double. Everything but FontName is constant,
 * and the caller's base name is the only input.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicSteepFontDescriptorFactory extends FontDescriptorFactory {
    ItalicSteepFontDescriptorFactory() {
    }

    /**
     * A new dictionary is built per call; Ascent, Descent and Flags match
     * ItalicSlantedFontDescriptorFactory, while the box, CapHeight 653, XHeight 441 and the stems
     * differ.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(114));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-169.0d, -217.0d, 1010.0d, 883.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-15.5d));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(683));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-217));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(653));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(441));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(76));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(32));
        return fontDescriptor;
    }
}
