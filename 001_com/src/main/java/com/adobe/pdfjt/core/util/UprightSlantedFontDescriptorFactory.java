/*
 * Produces a constant descriptor with ItalicAngle 0 and Flags 50, taking only FontName from its
 * argument. Its StemV of 139 is more than three times its StemH of 44.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightSlantedFontDescriptorFactory extends FontDescriptorFactory {
    UprightSlantedFontDescriptorFactory() {
    }

    /**
     * Each call builds and returns a new dictionary.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(50));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-168.0d, -218.0d, 1000.0d, 935.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(683));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-217));
        // CapHeight 676 sits 7 units below Ascent 683.
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(676));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(461));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(139));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(44));
        return fontDescriptor;
    }
}
