package com.adobe.pdfjt.services.textextraction.impl;

/**
 * Carries no state and is used only as a type marker.
 */
class EmptyTextMarker {
	// nothing other than a marker
}
