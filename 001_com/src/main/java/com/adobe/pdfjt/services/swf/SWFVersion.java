/*
 * Lists SWF versions 1 to 10, each carrying its number, which the package-private getVersion
 * returns.
 */
package com.adobe.pdfjt.services.swf;

public enum SWFVersion {
    v_1(1),
    v_2(2),
    v_3(3),
    v_4(4),
    v_5(5),
    v_6(6),
    v_7(7),
    v_8(8),
    v_9(9),
    v_10(10);

    private int version;

    SWFVersion(int version) {
        this.version = version;
    }

    int getVersion() {
        return version;
    }
}
