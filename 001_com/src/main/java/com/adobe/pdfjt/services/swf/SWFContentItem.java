/*
 * Binds the shared content item contract to ClipGraphicsState for SWF output items.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentItem;

interface SWFContentItem extends ContentItem<ClipGraphicsState> {

}
