/*
 * Fixes the generic content item type to RasterGraphicsState for rasterizer use.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentItem;

public interface RasterContentItem extends ContentItem<RasterGraphicsState>
{
}
