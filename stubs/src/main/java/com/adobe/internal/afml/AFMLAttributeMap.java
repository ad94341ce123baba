// Stand-in for com.adobe.internal.afml.AFMLAttributeMap (the AFML text layout engine of Adobe, not served by any
// registry): the attribute values of one frame or node. Values are kept as text by\n// property name and typed on reading: lengths (pt, in, mm, cm, px, em), percentages, colours (#rgb,\n// #rrggbb, rgb(...)), numbers, else keywords. A type with no value gives an unset attribute.
package com.adobe.internal.afml;

import java.util.HashMap;
import java.util.Map;

public class AFMLAttributeMap {
    private final Map<String, String> values;

    public AFMLAttributeMap() {
        values = new HashMap<String, String>();
    }

    public AFMLAttributeMap(AFMLAttributeMap inherited) {
        values = new HashMap<String, String>(inherited.values);
    }

    /** The raw text of a property, or null. */
    String raw(String property) {
        return values.get(property);
    }

    void put(String property, String value) {
        if (value == null || "-default-".equals(value))
            values.remove(property);
        else
            values.put(property, value);
    }

    /** The property a type of attribute is read from. */
    private static String propertyOf(AFMLAttribute__TypeId typeId) {
        switch (typeId) {
        case Area_PaddingAfterOptimum: return "PaddingAfter";
        case Area_PaddingBeforeOptimum: return "PaddingBefore";
        case Area_PaddingStartOptimum: return "PaddingStart";
        case Area_PaddingEndOptimum: return "PaddingEnd";
        case Area_BackgroundColor: return "BackgroundColor";
        case Layout_BlockProgressionDimensionOptimum: return "BlockProgressionDimension_Shorthand";
        case Layout_InlineProgressionDimensionOptimum: return "InlineProgressionDimension_Shorthand";
        case InlineText_FontSize: return "FontSize";
        case InlineText_TextFillColor: return "Color";
        case InlineText_BaselineShift: return "BaselineShift";
        case InlineText_FontForceMonospacePitch: return "FontForceMonospacePitch";
        case Graphic_InternalGraphicContentDataKey: return "Graphic_InternalGraphicContentDataKey";
        default: return typeId.name();
        }
    }

    public AFMLAttribute__Abstract getAttribute(AFMLAttribute__TypeId typeId) {
        String v = typeId == null || typeId == AFMLAttribute__TypeId.unset ? null : values.get(propertyOf(typeId));
        if (v == null)
            return AFMLAttribute__Abstract.unset();
        return parse(typeId, v.trim());
    }

    static AFMLAttribute__Abstract parse(AFMLAttribute__TypeId typeId, String v) {
        String lower = v.toLowerCase();
        if (lower.startsWith("#") || lower.startsWith("rgb("))
            return color(typeId, lower);
        String num = lower.replaceAll("[a-z%]+$", "");
        String unit = lower.substring(num.length());
        if (num.length() > 0 && num.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            double d = Double.parseDouble(num);
            switch (unit) {
            case "pt": return new AFMLAttribute_Length(typeId, d);
            case "in": return new AFMLAttribute_Length(typeId, d * 72);
            case "mm": return new AFMLAttribute_Length(typeId, d * 72 / 25.4);
            case "cm": return new AFMLAttribute_Length(typeId, d * 72 / 2.54);
            case "px": return new AFMLAttribute_Length(typeId, d * 0.75);
            case "pc": return new AFMLAttribute_Length(typeId, d * 12);
            case "em": return new AFMLAttribute_EMLength(typeId, d);
            case "%": return new AFMLAttribute_Percentage(typeId, d / 100);
            case "": return num.matches("[-+]?\\d+") ? new AFMLAttribute_Integer(typeId, Integer.parseInt(num))
                    : new AFMLAttribute_Number(typeId, d);
            default: break;
            }
        }
        if (v.startsWith("\"") || v.startsWith("'"))
            return new AFMLAttribute_String(typeId, v.substring(1, Math.max(1, v.length() - 1)));
        return new AFMLAttribute_Keyword(typeId, v);
    }

    private static AFMLAttribute__Abstract color(AFMLAttribute__TypeId typeId, String v) {
        double r = 0, g = 0, b = 0;
        try {
            if (v.startsWith("#")) {
                String hex = v.substring(1);
                if (hex.length() == 3)
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                int rgb = Integer.parseInt(hex, 16);
                r = ((rgb >> 16) & 0xFF) / 255.0;
                g = ((rgb >> 8) & 0xFF) / 255.0;
                b = (rgb & 0xFF) / 255.0;
            } else {
                String[] p = v.substring(4, v.indexOf(')')).split(",");
                r = Double.parseDouble(p[0].trim()) / 255.0;
                g = Double.parseDouble(p[1].trim()) / 255.0;
                b = Double.parseDouble(p[2].trim()) / 255.0;
            }
        } catch (RuntimeException e) {
            return new AFMLAttribute_Keyword(typeId, v);
        }
        return new AFMLAttribute_Color(typeId, r, g, b, 1.0);
    }
}
