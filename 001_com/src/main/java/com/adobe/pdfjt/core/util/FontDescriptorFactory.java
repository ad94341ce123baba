/*
 * Base type for factories that turn a base font name into a font descriptor dictionary.
 */
package com.adobe.pdfjt.core.util;

import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;

abstract class FontDescriptorFactory {
    abstract ASDictionary createDescriptor(ASName baseName);

    FontDescriptorFactory() {
    }
}
