/*
 * Builds a font descriptor dictionary for the given font name. Every entry besides FontName gets
 * the same fixed values, so descriptors from different calls differ only in that name.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;

final class StandardFontDescriptorBuilder extends FontDescriptorFactory {
  @Override
  ASDictionary createDescriptor(final ASName fontname) {
    final ASDictionary descriptor = new ASDictionary();

    descriptor.put(ASName.k_Type, ASName.k_FontDescriptor);
    descriptor.put(ASName.k_FontName, fontname);
    descriptor.put(ASName.k_Flags, new ASNumber(20));
    descriptor.put(ASName.k_FontBBox, new ASRectangle(-1.0, -143.0, 981.0, 820.0));
    // Italic angle, ascent, descent, cap height and x-height are all zero, whatever font name is
    // passed.
    descriptor.put(ASName.k_ItalicAngle, new ASNumber(0));
    descriptor.put(ASName.k_Ascent, new ASNumber(0));
    descriptor.put(ASName.k_Descent, new ASNumber(0));
    descriptor.put(ASName.k_CapHeight, new ASNumber(0));
    descriptor.put(ASName.k_XHeight, new ASNumber(0));
    descriptor.put(ASName.k_StemV, new ASNumber(90));
    descriptor.put(ASName.k_StemH, new ASNumber(28));

    return descriptor;
  }
}
