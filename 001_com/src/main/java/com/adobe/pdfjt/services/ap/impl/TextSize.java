package com.adobe.pdfjt.services.ap.impl;

/**
 * Holds the width and height of a formatted text region, in region coordinates.
 */
class TextSize
{
  /**
   * @return Returns the width.
   */
  double getWidth()
  {
    return m_Width;
  }

  /**
   * @return Returns the height.
   */
  double getHeight()
  {
    return m_Height;
  }

  /**
   * @param width The width to set.
   * @param height The height to set.
   */
  TextSize(final double width, final double height)
  {
    this.m_Width = width;
    this.m_Height = height;
  }

  private double m_Width;

  private double m_Height;
}
