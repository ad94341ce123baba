/*
 * Produces a constant font descriptor for a face leaning at -15 degrees, taking only the font name
 * from the caller. Its Ascent 683 and Descent -217 match UprightCompactFontDescriptorFactory and
 * UprightSlantedFontDescriptorFactory, and its Flags value is 114, one less than the 115 in
 * ItalicFontDescriptorFactory.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicSlantedFontDescriptorFactory extends FontDescriptorFactory {
    ItalicSlantedFontDescriptorFactory() {
    }

    /**
     * Each call allocates a new dictionary, so results can be changed independently of one
     * another.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(114));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-200.0d, -218.0d, 996.0d, 921.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-15));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(683));
        // The span from Descent to Ascent is 683 - (-217) = 900 units.
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-217));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(669));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(462));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(121));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(42));
        return fontDescriptor;
    }
}
