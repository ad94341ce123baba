package com.adobe.pdfjt.services.portfolio;

/**
 * Constant values the navigator exporters may use.
 */
class NavigatorConstants {

    /**
     * File containing the navigation mime type.
     */
    protected static final String mimeFile = "mimetype";

    /**
     * The navigation mime type.
     */
    protected static final String mimeType = "application/vnd.adobe.pdf-navigator";

    /**
     * The navigator's general information file.
     */
    protected static final String navigatorXML = "navigator.xml";

    /**
     * The folder where navigator resources are placed in the UCF container.
     */
    protected static final String navigatorResurcesDir = "";
}
