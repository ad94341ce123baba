/*
 * Wraps a caption element from an XFA template and reads two of its attributes, with fixed
 * defaults when they are absent. The reserve attribute comes back as a UnitSpan, and an absent one
 * is reported as a span built from -1. That is why presence can also be tested on its own.
 * Placement text is matched against a closed set of five constants.
 */
package com.adobe.pdfjt.services.xfa.template;

import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.XFA;
import com.adobe.xfa.ut.UnitSpan;

public class XFACaption extends XFAElement
{
    public static final class Placement
    {
        private final String value;
        private Placement(String placement)
        {
            value = placement;
        }

        /**
         * Matching is exact and case-sensitive. An unrecognised string returns null, and a null
         * argument fails at the equals call.
         */
        public static Placement parse(String value)
        {
            for(int i = 0;i < values.length;i++)
                if(value.equals(values[i].value))
                    return values[i];
            return null;
        }

        public String toString()
        {
            return value;
        }

        public static final Placement LEFT = new Placement("left");
        public static final Placement TOP = new Placement("top");
        public static final Placement RIGHT = new Placement("right");
        public static final Placement BOTTOM = new Placement("bottom");
        public static final Placement INLINE = new Placement("inline");
        private static final Placement values[] = {
            LEFT, TOP, RIGHT, BOTTOM, INLINE
        };
    }


    public XFACaption(Element element)
    {
        super(element);
    }

    public UnitSpan getReserve()
    {
        Attribute a = element.getAttribute(XFA.RESERVETAG);
        if(a == null)
        {
            // Callers that must tell a missing reserve from a real one should use
            // hasReserveAttribute rather than test this value.
            return new UnitSpan(-1);
        } else
        {
            return new UnitSpan(a.getAttrValue());
        }
    }

    public Placement getPlacement()
    {
        Attribute a = element.getAttribute(XFA.PLACEMENTTAG);
        if(a == null)
        {
            // A caption without a placement attribute is treated as placed on the left.
            return Placement.LEFT;
        } else
        {
            return Placement.parse(a.getAttrValue());
        }
    }

    public boolean hasReserveAttribute()
    {
        Attribute a = element.getAttribute(XFA.RESERVETAG);
        if(a == null)
        {
            return false;
        } else
        {
            return true;
        }
    }
}
