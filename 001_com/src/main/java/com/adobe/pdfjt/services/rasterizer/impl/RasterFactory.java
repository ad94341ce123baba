/*
 * Creates the raster renderer's graphics objects behind FactoryInterface: each create method casts
 * the generic state to its raster type and delegates to the matching new method. Content items,
 * XObjects and patterns take a sequential ID from nextId, which getCurrentID also advances;
 * display areas, graphics states and text states take none. A state from another implementation
 * fails the cast.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.XObject;

class RasterFactory
  implements FactoryInterface
{
  /**
   * Next ID to hand out; each nextId++ returns the current value and then advances, so IDs start
   * at 0 and rise by one per use.
   */
  private int nextId = 0;

  public RasterFactory()
  {
  }

  @Override
  public int getCurrentID()
  {
    // Returns the next ID and consumes it, so the next created item gets the following number.
    return nextId++;
  }

  public RasterDisplayArea newDisplayArea(double[] mediaBox)
  {
    return new RasterDisplayArea(mediaBox);
  }

  public PathContentItem newContentPathItem(RasterGraphicsState gstate)
  {
    return new PathContentItem(gstate, nextId++);
  }

  public RasterImageContentItem newContentImageItem(RasterGraphicsState gstate)
  {
    return new RasterImageContentItem(gstate, nextId++);
  }

  public TextContentItem newContentTextItem(RasterGraphicsState gstate, RasterTextState tstate)
  {
    return new TextContentItem(gstate, tstate, nextId++);
  }

  public RasterGraphicsState newGraphicsState()
  {
    return new RasterGraphicsState();
  }

  public XObject<RasterGraphicsState, RasterTextState, RasterContentItem> newXObject(RasterGraphicsState gstate)
  {
    return new RasterXObject(gstate, nextId++);
  }

  public TilingPattern<RasterGraphicsState, RasterTextState, RasterContentItem> newTilingPattern(RasterGraphicsState gstate)
  {
    return new RasterTilingPattern(gstate, nextId++);
  }

  public RasterTextState newTextState()
  {
    return new RasterTextState();
  }

  public ShadingPattern<RasterGraphicsState, RasterTextState, RasterContentItem> newShadingPattern(RasterGraphicsState gstate, ShadingPattern.ShadingType type)
  {
    // Types without a case here return null.
    switch(type)
    {

      case Axial:
        return new RasterAxialShadingPattern(
          gstate, nextId++);
      case Radial:
        return new RasterRadialShading(gstate, nextId++);
      case FunctionBased:
        return new RasterFunctionBasedShading(gstate, nextId++);
      case CoonsPatchMeshes:
        try
        {
          // Checks that Path2D can be loaded; if it cannot, the catch falls through to default and
          // returns null, and no ID is consumed.
          Class.forName("java.awt.geom.Path2D");
          return new RasterCoonsPatchShading(
            gstate, nextId++);
        }
        catch( ClassNotFoundException e ) {}
      default:
        return null;
    }

  }

  @Override
  public ShadingPattern createShadingPattern(GraphicsState gp,
    ShadingPattern.ShadingType type)
  {
    return this.newShadingPattern((RasterGraphicsState)gp,type);
  }

  @Override
  public TilingPattern createTilingPattern(GraphicsState gState)
  {
    return this.newTilingPattern((RasterGraphicsState)gState);
  }

  @Override
  public XObject createXObject(GraphicsState gstate)
  {
    return this.newXObject((RasterGraphicsState)gstate);
  }

  @Override
  public GraphicsState createGraphicsState()
  {
    return this.newGraphicsState();
  }

  @Override
  public TextState createTextState()
  {
    return this.newTextState();
  }

  @Override
  public ContentTextItem createContentTextItem(GraphicsState gstate,
    TextState tstate)
  {
    return this.newContentTextItem((RasterGraphicsState)gstate, (RasterTextState)tstate);
  }

  @Override
  public ContentImageItem createContentImageItem(GraphicsState gstate)
  {
    return this.newContentImageItem((RasterGraphicsState)gstate);
  }

  @Override
  public ContentPathItem createContentPathItem(GraphicsState gstate)
  {
    return this.newContentPathItem((RasterGraphicsState)gstate);
  }

  @Override
  public DisplayArea createDisplayArea(double[] mediaBox)
  {
    return this.newDisplayArea(mediaBox);
  }
}
