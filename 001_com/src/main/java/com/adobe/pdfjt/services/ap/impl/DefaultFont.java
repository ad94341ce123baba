/*
 * Supplies the default text style for appearances: a font resource name, its real font name, color
 * 0, and a size chosen by locale. getDefaultFont combines these into one StyleAttributes.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.services.ap.StyleAttributes;

import java.util.Locale;

public final class DefaultFont
{
  public static final double getDefaultSize(Locale locale)
  {
    double sizeEn = 12.0D;
    if (locale == null) {
      return sizeEn;
    }
    // Locale.equals is exact, so only plain Japanese or Japan gets 10.5; a Japanese locale with a
    // variant gets 12.
    if ((locale.equals(Locale.JAPANESE)) || (locale.equals(Locale.JAPAN)))
      return 10.5D;

    return sizeEn;
  }

  public static final int getDefaultColor()
  {
    return 0;
  }

  public static final String getDefaultRealFontName() {
    return "Helvetica";
  }

  public static final String getDefaultFontName() {
    return "Helv";
  }

  public static final StyleAttributes getDefaultFont(Locale locale) {
    return new StyleAttributes(getDefaultSize(locale), getDefaultFontName(), getDefaultRealFontName());
  }
}
