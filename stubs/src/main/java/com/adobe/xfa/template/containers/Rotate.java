// Stand-in for com.adobe.xfa.template.containers.Rotate (the XFA forms engine of Adobe, not served by any
// registry): the "rotate" attribute of a container, an angle in degrees.
package com.adobe.xfa.template.containers;

import com.adobe.xfa.StringAttr;
import com.adobe.xfa.ut.Angle;

public class Rotate extends StringAttr {
    private final Angle angle;

    public Rotate(String name, String value) {
        this(name, new Angle(parse(value)));
    }

    public Rotate(String name, Angle angle) {
        super(name, angle.toString());
        this.angle = angle;
    }

    private static int parse(String value) {
        try {
            return value == null || value.trim().isEmpty() ? 0 : (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Angle getAngle() {
        return angle;
    }
}
