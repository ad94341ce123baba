// Stand-in for com.adobe.xfa.pmp.common.BarcodeType (the XFA forms engine of Adobe, not served by any
// registry): the two-dimensional symbologies of PDF barcode fields.
package com.adobe.xfa.pmp.common;

public enum BarcodeType {
    PDF417, QRCODE, DATAMATRIX;

    /** The type named by a symbology name such as "PDF417", "QRCode" or "DataMatrix", or null. */
    public static BarcodeType getInstance(String symbology) {
        if (symbology == null)
            return null;
        for (BarcodeType t : values()) {
            if (t.name().equalsIgnoreCase(symbology.trim()))
                return t;
        }
        return null;
    }
}
