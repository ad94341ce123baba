// Stand-in for com.adobe.fontengine.font.CoolTypeScript (Adobe's font engine AFE, not served by any registry):
// the script a font is made for; toInt gives the Macintosh script code, which is also the platform-specific
// id of the Macintosh cmap subtable for that script.
package com.adobe.fontengine.font;

public final class CoolTypeScript {
    public static final CoolTypeScript ROMAN = new CoolTypeScript("Roman", 0);
    public static final CoolTypeScript JAPANESE = new CoolTypeScript("Japanese", 1);
    public static final CoolTypeScript TRADITIONAL_CHINESE = new CoolTypeScript("TraditionalChinese", 2);
    public static final CoolTypeScript KOREAN = new CoolTypeScript("Korean", 3);
    public static final CoolTypeScript SIMPLIFIED_CHINESE = new CoolTypeScript("SimplifiedChinese", 25);

    private final String name;
    private final int value;

    private CoolTypeScript(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
