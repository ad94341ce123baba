package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TextState;

/**
 * Text state for raster output. Writing it to the display area draws nothing.
 */
public class RasterTextState extends TextState {
    /**
     * Writes the text state to display area
     *
     * @param p_context context object containing all the information necessary
     *                  to write the text state to display area
     */
    @Override
    public void writeToDisplayArea(DocumentContext p_context) {
    }
}
