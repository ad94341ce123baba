/*
 * Builds a constant descriptor for a face sloping at -12 degrees, with XHeight 523 against
 * CapHeight 718. It differs from ItalicWideFontDescriptorFactory only in its bounding box and its
 * XHeight, 523 instead of 532.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicWideAltFontDescriptorFactory extends FontDescriptorFactory {
    ItalicWideAltFontDescriptorFactory() {
    }

    /**
     * Only FontName depends on baseName; every call creates a new dictionary.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(112));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-170.0d, -225.0d, 1116.0d, 931.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-12));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(718));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-207));
        // CapHeight equals Ascent here, both 718, and with Descent -207 the vertical span is 925
        // units.
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(718));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(523));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(88));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(76));
        return fontDescriptor;
    }
}
