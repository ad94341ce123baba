/*
 * Builds a constant descriptor for an unslanted face that matches ItalicFontDescriptorFactory in
 * Ascent 629, Descent -157, CapHeight, XHeight and both stems. It differs from that factory in
 * Flags (51 against 115), in the bounding box and in its ItalicAngle of 0.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class UprightFontDescriptorFactory extends FontDescriptorFactory {
    UprightFontDescriptorFactory() {
    }

    /**
     * Only baseName varies, and a new dictionary is returned on every call.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(51));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-113.0d, -250.0d, 749.0d, 801.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(629));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-157));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(562));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(439));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(106));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(84));
        return fontDescriptor;
    }
}
