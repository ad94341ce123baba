package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;

/**
 * Enumeration of the various transition styles of a PDF
 * presentation transition. It helps developers to set or change
 * the style of a transition.
 *
 *
 */

public enum PDFTransitionStyle
{
  /**
   * This is the "Split" Style.
   */
  Split(ASName.create("Split")),
  /**
   * This is the "Blinds" Style.
   */
  Blinds(ASName.create("Blinds")),
  /**
   * This is the "Box" Style.
   */
  Box(ASName.create("Box")),
  /**
   * This is the "Wipe" Style.
   */
  Wipe(ASName.create("Wipe")),
  /**
   * This is the "Dissolve" Style.
   */
  Dissolve(ASName.create("Dissolve")),
  /**
   * This is the "Glitter" Style.
   */
  Glitter(ASName.create("Glitter")),
  /**
   * This is the "R" Style.
   */
  R(ASName.create("R")),
  /**
   * This is the "Fly" Style.
   */
  Fly(ASName.create("Fly")),
  /**
   * This is the "Push" Style.
   */
  Push(ASName.create("Push")),
  /**
   * This is the "Cover" Style.
   */
  Cover(ASName.create("Cover")),
  /**
   * This is the "Uncover" Style.
   */
  Uncover(ASName.create("Uncover")),
  /**
   * This is the "Fade" Style.
   */
  Fade(ASName.create("Fade"));

  private ASName transitionStyleName;
  /**
   * Maps each PDF name to its constant for getInstance. The static block below fills it once when
   * the class is initialized.
   */
  private static HashMap<ASName, PDFTransitionStyle> stylesByName = new HashMap<ASName, PDFTransitionStyle>();
  static {
    PDFTransitionStyle.values();
    // Enum constants are constructed before this static block runs, so values() already holds
    // every style. Each name is distinct, so no entry overwrites another.
    for(PDFTransitionStyle style : PDFTransitionStyle.values()) {
      stylesByName.put(style.getTransitionStyleName(), style);
    }
  }

  /**
   * Constructor for PDFTransitionStyle
   * @param transitionStyleName name of the PDFTransitionStyle.
   */
  private PDFTransitionStyle(ASName transitionStyleName) {
    this.transitionStyleName = transitionStyleName;
  }

  /**
   * getTransitionStyleName.
   * @return the name of the PDFTransitionStyle
   */
  public ASName getTransitionStyleName() {
    return transitionStyleName;
  }

  /**
   * getInstance obtains enum PDFTransitionStyle from an ASName.
   * @param styleName enum PDFTransitionStyle
   * @return PDFTransitionStyle returns the enum representation of the style name.
   */
  public static PDFTransitionStyle getInstance(ASName styleName) {
    // Returns null for any name that is not in the map, including null, since no null key is ever
    // stored.
    return stylesByName.get(styleName);
  }
}
