/*
 * Text state whose writeToDisplayArea does nothing, so text state changes add no SWF output.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TextState;

class EmptyTextState extends TextState {
    @Override
    public void writeToDisplayArea(DocumentContext context) {

    }
}
