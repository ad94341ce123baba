/*
 * Makes a constant font descriptor with a zero italic angle and zero Ascent, Descent, CapHeight
 * and XHeight, so only the stem widths and the bounding box carry nonzero metrics. The caller's
 * base name becomes FontName, and Flags is 20, outside the 48 to 115 range the other factories
 * use.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class SymbolicFontDescriptorFactory extends FontDescriptorFactory {
    SymbolicFontDescriptorFactory() {
    }

    /**
     * A fresh dictionary is returned on each call, and the four zero metrics are stored as
     * explicit entries rather than left out.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(20));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-180.0d, -293.0d, 1090.0d, 1010.0d));
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(0));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(0));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(0));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(0));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(85));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(92));
        return fontDescriptor;
    }
}
