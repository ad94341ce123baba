/*
 * Common item type tying the dumper's path, image and text items to DumperGraphicsState.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentItem;

public interface DumperContentItem extends ContentItem<DumperGraphicsState> {
    // No implementation
}
