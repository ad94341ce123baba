/*
 * Immutable holder pairing a font description and its subset with two flags, one for whether the
 * font is embedded and one for whether it is name-keyed. All four values are fixed at construction
 * and exposed through getters.
 */
package com.adobe.pdfjt.services.pdfport.impl;

import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;

public class ContentGenerationParams {
  private final PDFFontDescription fontDescription;
  private final Subset fontSubset;
  private final boolean embedded;
  private final boolean nameKeyed;

  public  ContentGenerationParams(PDFFontDescription fontDescription, Subset fontSubset, boolean embedded, boolean nameKeyed) {
    this.fontDescription = fontDescription;
    this.fontSubset = fontSubset;
    this.embedded = embedded;
    this.nameKeyed = nameKeyed;
  }

  public boolean isEmbeddedFont() {
    return embedded;
  }

  public boolean isNameKeyedFont() {
    return nameKeyed;
  }

  public PDFFontDescription getFontDescription() {
    return fontDescription;
  }

  public Subset getFontSubset() {
    return fontSubset;
  }
}
