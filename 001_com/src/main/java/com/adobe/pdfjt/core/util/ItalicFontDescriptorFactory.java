/*
 * Supplies a fixed font descriptor for a sloped face: every entry except the font name is a
 * constant, so two descriptors built here differ only in FontName. Its Ascent, Descent, CapHeight,
 * XHeight and stem widths match UprightFontDescriptorFactory, while the flags, bounding box and
 * italic angle differ.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicFontDescriptorFactory extends FontDescriptorFactory {
    ItalicFontDescriptorFactory() {
    }

    /**
     * Builds a new dictionary on each call, so a caller that adds or replaces entries in one
     * result does not affect later results.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(115));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-57.0d, -250.0d, 869.0d, 801.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-12));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(629));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-157));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(562));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(439));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(106));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(84));
        return fontDescriptor;
    }
}
