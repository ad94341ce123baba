/*
 * Builds a constant font descriptor for a sloped face with a -12 degree italic angle, keyed by the
 * caller's base name. Compared with ItalicFontDescriptorFactory it changes only the bounding box,
 * XHeight (426 instead of 439), and StemV and StemH, which are both 51.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class ItalicNarrowFontDescriptorFactory extends FontDescriptorFactory {
    ItalicNarrowFontDescriptorFactory() {
    }

    /**
     * Only FontName takes the argument; a fresh dictionary and fresh number objects are made on
     * every call.
     */
    @Override // com.adobe.pdfjt.core.util.FontDescriptorFactory
    ASDictionary createDescriptor(ASName baseName) {
        ASDictionary fontDescriptor = new ASDictionary();
        fontDescriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
        fontDescriptor.put(ASName.k_FontName, baseName);
        fontDescriptor.put(ASName.k_Flags, new ASNumber(115));
        fontDescriptor.put(ASName.k_FontBBox, new ASRectangle(-27.0d, -250.0d, 849.0d, 805.0d));
        // Under the PDF font descriptor rules the angle is in degrees counterclockwise from
        // vertical, so -12 leans the glyphs to the right.
        fontDescriptor.put(ASName.k_ItalicAngle, new ASNumber(-12));
        fontDescriptor.put(ASName.k_Ascent, new ASNumber(629));
        fontDescriptor.put(ASName.k_Descent, new ASNumber(-157));
        fontDescriptor.put(ASName.k_CapHeight, new ASNumber(562));
        fontDescriptor.put(ASName.k_XHeight, new ASNumber(426));
        fontDescriptor.put(ASName.k_StemV, new ASNumber(51));
        fontDescriptor.put(ASName.k_StemH, new ASNumber(51));
        return fontDescriptor;
    }
}
