/*
 * Returns a fixed descriptor for an unslanted face (ItalicAngle 0) with Flags 50, taking only
 * FontName from the argument. It shares Flags, Ascent and Descent with
 * UprightSlantedFontDescriptorFactory but has a lower CapHeight, 662 against 676.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightCompactFontDescriptorFactory extends FontDescriptorFactory {
    UprightCompactFontDescriptorFactory() {
    }

    /**
     * Each call builds a new dictionary and new number objects.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(50));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-168.0d, -218.0d, 1000.0d, 898.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(683));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-217));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(662));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(450));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(84));
        // At 28, StemH is the smallest horizontal stem among these factories.
        fontDescriptor.put(ASName.k_StemH, new ASNumber(28));
        return fontDescriptor;
    }
}
