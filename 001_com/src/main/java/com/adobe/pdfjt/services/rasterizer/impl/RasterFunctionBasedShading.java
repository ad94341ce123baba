/*
 * Paints a function-based shading as a grid of one-pixel cells colored from getColorValues.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.shading.FunctionBasedShadingPattern;

import java.awt.Color;
import java.awt.Graphics2D;

class RasterFunctionBasedShading
  extends FunctionBasedShadingPattern<RasterGraphicsState, RasterTextState,RasterContentItem>
{
  public RasterFunctionBasedShading(RasterGraphicsState gs, int id)
  {
    super(gs, id);
  }

  Graphics2D fillColorGrid( int width, int height, Graphics2D g,
    boolean isFillShading)
  {
    Color[] colors = getColorValues();
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        // Colors are read column by column: with height 10, pixel (2, 3) uses index 23, and
        // indices past the end reuse the last color.
        int c = x*height + y;
        if( c >= colors.length ) c = colors.length-1;
        g.setColor(colors[c]);
        // Fill shading fills each pixel; otherwise only a 1-pixel rectangle outline is drawn.
        if( isFillShading )
          g.fillRect(x, y, 1, 1);
        else
          g.drawRect(x, y, 1, 1);
      }
    }
    return g;
  }
}
