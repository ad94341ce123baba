// Stand-in for com.adobe.pdfjt.agm.AGMColorSpace (Adobe's AGM renderer interface, not served by any registry; kept in the toolkit's module because AGMText hands out the toolkit's ASMatrix):
// the device colour spaces a colour is given in.
package com.adobe.pdfjt.agm;

/**
 * Device spaces only; AGMColor does not check its number of colorants against the space.
 */
public enum AGMColorSpace {
    DeviceGray, DeviceRGB, DeviceCMYK
}
