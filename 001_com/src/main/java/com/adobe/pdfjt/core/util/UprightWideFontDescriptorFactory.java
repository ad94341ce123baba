/*
 * Returns a constant descriptor with ItalicAngle 0 and Flags 48, keyed by the caller's base name.
 * It differs from UprightWideAltFontDescriptorFactory in the bounding box, in XHeight 532 and in
 * wider stems: StemV 140 and StemH 118 against 88 and 76.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightWideFontDescriptorFactory extends FontDescriptorFactory {
    UprightWideFontDescriptorFactory() {
    }

    /**
     * Every call allocates a fresh dictionary.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(48));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-170.0d, -228.0d, 1003.0d, 962.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(718));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-207));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(718));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(532));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(140));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(118));
        return fontDescriptor;
    }
}
