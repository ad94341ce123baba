/*
 * Declares callbacks that receive an error and supply an event name.
 */
package com.adobe.pdfjt.graphicsDOM;

import com.adobe.pdfjt.core.types.ASName;

public interface GraphicsCallBackInterface {
    public Throwable reportError(Throwable exception);

    public ASName getOCUsageAppEvent();
}
