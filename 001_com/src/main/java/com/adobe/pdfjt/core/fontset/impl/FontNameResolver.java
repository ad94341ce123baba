/*
 * Builds the set of lookup keys under which a loaded font can later be found by name. For TrueType
 * PDF fonts it collects, for the requested platform and locale, the platform name, the PostScript
 * name with and without a "-Big5" ending, and the FXG and CSS family names, which get a ",Bold",
 * ",Italic" or ",BoldItalic" suffix when the preferred CSS description is bold or italic. For Type
 * 1 or CID-keyed fonts only the PostScript name is collected, and any other font yields an empty
 * set. Every name passes through normalizeName before it is stored, so a leading "@" and all
 * spaces are dropped.
 */
package com.adobe.pdfjt.core.fontset.impl;

import com.adobe.agl.util.ULocale;
import com.adobe.fontengine.font.CoolTypeScript;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.cff.CIDKeyedFont;
import com.adobe.fontengine.fontmanagement.CacheSupportInfo;
import com.adobe.fontengine.fontmanagement.Platform;
import com.adobe.fontengine.fontmanagement.fxg.FXGFontDescription;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription;
import com.adobe.fontengine.inlineformatting.css20.CSS20Attribute;
import com.adobe.fontengine.inlineformatting.css20.CSS20FontDescription;

import java.util.HashSet;
import java.util.Set;

class FontNameResolver
{
  private static enum Style
  {
    Bold, Italic, BoldItalic;
  }

  /**
   * Results go into a fresh HashSet, so a name produced by several sources is kept once.
   */
  static Set<String> collectFontNames(final Font font, final Platform platform, final ULocale locale) throws InvalidFontException, UnsupportedFontException, FontLoadingException
  {
    final Set<String> fontNames = new HashSet<String>();

    final CacheSupportInfo cacheSupportInfo = ((FontImpl)font).getCacheSupportInfo();
    // With no cache info the type stays null, which fails the later "Type1Font" test.
    final String fontType = (cacheSupportInfo == null) ? null : cacheSupportInfo.getFontType();

    final boolean pdfFontIsTrueType = font.getPDFFontDescription().pdfFontIsTrueType();

    if (pdfFontIsTrueType)
    {
      String platformName = null;
      // get platform name for the given locale
      final PlatformFontDescription[] pfDescriptions = font.getPlatformFontDescription(platform);
      // Only the first description whose locale equals the requested one is used; no fallback to a
      // parent locale is tried.
      for (int i = 0; i < pfDescriptions.length; i++)
      {
        if (pfDescriptions[i].getLocale().equals(locale))
        {
          platformName = pfDescriptions[i].getPlatformName();
          break;
        }
      }

      if (platformName != null)
      {
        addName(platformName, null, fontNames);
      }

      final String fontPSName = font.getPDFFontDescription().getPostscriptName();

      if (fontPSName != null)
      {
        addName(fontPSName, null, fontNames);

        // For example "Foo-Big5" also registers "Foo"; a name without that ending adds nothing
        // further.
        final String psNameNoBig5 = stripBig5Suffix(fontPSName);
        if (psNameNoBig5 != null)
        {
          addName(psNameNoBig5, null, fontNames);
        }
      }

      final CSS20FontDescription currFontDesc = font.getPreferredCSS20FontDescription();

      // Style stays null for regular fonts; weight must equal the CSS bold value exactly, so other
      // heavy weights count as not bold.
      Style style = null;

      if (currFontDesc != null)
      {
        if (currFontDesc.getStyle() == CSS20Attribute.CSSStyleValue.ITALIC)
        {
          if (currFontDesc.getWeight() == CSS20Attribute.CSSWeightValue.BOLD.getValue())
          {
            style = Style.BoldItalic;
          }
          else
          {
            style = Style.Italic;
          }
        }
        else if (currFontDesc.getWeight() == CSS20Attribute.CSSWeightValue.BOLD.getValue())
        {
          style = Style.Bold;
        }
      }

      final CoolTypeScript preferredScript = font.getCoolTypeScript();

      FXGFontDescription[] descriptions = font.getFXGFontDescription(platform);
      for (int i = 0; descriptions != null && i < descriptions.length; i++)
      {
        if (descriptions[i].getLocale().equals(locale))
        {
          String familyName = (descriptions[i] != null) ? descriptions[i].getFamilyName() : null;

          if (familyName != null)
          {
            // For CJK scripts the bare family name is registered in addition to the styled one, so
            // a bold CJK font is reachable as both "Family" and "Family,Bold".
            if (preferredScript == CoolTypeScript.JAPANESE ||
                preferredScript == CoolTypeScript.TRADITIONAL_CHINESE ||
                preferredScript == CoolTypeScript.SIMPLIFIED_CHINESE ||
                preferredScript == CoolTypeScript.KOREAN)
            {
              addName(familyName, null, fontNames);
            }

            addName(familyName, style, fontNames);
          }
          // The loop stops at the first locale match even when it has no family name.
          break;
        }
      }

      // Non-CJK fonts get their CSS family here, styled the same way as the FXG family.
      String familyName = (currFontDesc == null) ? null : currFontDesc.getFamilyName();
      if (familyName != null)
      {
        // the CSS family name is only added for fonts that are not Chinese, Japanese or Korean
        if (preferredScript != CoolTypeScript.JAPANESE &&
            preferredScript != CoolTypeScript.TRADITIONAL_CHINESE &&
            preferredScript != CoolTypeScript.SIMPLIFIED_CHINESE &&
            preferredScript != CoolTypeScript.KOREAN)
        {
          addName(familyName, style, fontNames);
        }
      }
    }
    else if ("Type1Font".equalsIgnoreCase(fontType) || (((FontImpl)font).getFontData() instanceof CIDKeyedFont))
    {
      final String fontPSName = font.getPDFFontDescription().getPostscriptName();
      if (fontPSName != null)
      {
        addName(fontPSName, null, fontNames);
      }
    }

    return fontNames;
  }

  /**
   * A null style stores the bare normalized name; otherwise the style's enum name follows a comma,
   * e.g. "My Font" with Italic becomes "MyFont,Italic".
   */
  private static void addName(final String name, final Style style, final Set<String> fontNames)
  {
    final String nameToAdd = normalizeName(name);

    if (style == null)
    {
      fontNames.add(nameToAdd);
    }
    else
    {
      if (style == Style.Bold || style == Style.Italic || style == Style.BoldItalic)
      {
        fontNames.add(nameToAdd + ',' + style);
      }
    }
  }

  private static String normalizeName(String name)
  {
    if (name.startsWith("@"))
    {
      name = name.substring(1);
    }
    // Splitting on single spaces and joining the pieces removes every space, since runs of spaces
    // only yield empty tokens.
    String[] tokens = name.split(" ");
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < tokens.length; i++)
    {
      builder.append(tokens[i]);
    }
    return builder.toString();
  }

  /**
   * Returns null rather than the input when the suffix is absent, which lets the caller skip a
   * duplicate add.
   */
  private static String stripBig5Suffix(final String s)
  {
    final String big5Suffix = "-Big5";

    if (s.endsWith(big5Suffix))
    {
      return s.substring(0, s.length() - big5Suffix.length());
    }
    else
    {
      return null;
    }
  }
}
