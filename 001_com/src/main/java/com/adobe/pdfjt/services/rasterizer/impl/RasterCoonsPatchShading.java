/*
 * Rasterizes a Coons patch mesh shading into a Graphics2D from a bit-packed stream of flags,
 * coordinates and colors. writeToDisplayArea (or paintPatches) first runs prepareDecoding, which
 * loads the bit widths, decode ranges and stream and resets the read position. renderPatch then
 * loops, reading one patch per pass through readBits, filling its interior points with
 * computeInnerPoint and its colors with readColor. fillPatch offsets each patch's boundary into a
 * target rectangle and colors pixels by inverse-distance weighting of corner colors, either inside
 * a curved outline or, when matrixSet is true, through fillBoundaryPatch's straight-edged strips.
 * The read position (bytePos, bitsLeft) and the done flag are state shared by all reads.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.shading.CoonsPatchMeshesShading;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class RasterCoonsPatchShading
  extends CoonsPatchMeshesShading<RasterGraphicsState, RasterTextState, RasterContentItem>
{
  /**
   * Index of the next byte readBits will load; in bit mode the byte being read is the one at
   * bytePos - 1.
   */
  private int bytePos = 0;
  /**
   * Unread low bits of the byte before bytePos. Values need not start or end on a byte boundary.
   */
  private int bitsLeft = 0;
  /**
   * Set by readBits when the stream holds too few bits for a value, and by renderPatch once every
   * byte has been read; it ends the patch loop.
   */
  private boolean done = false;
  private int boundaryPointCount = 12; // boundary control points of a Coons patch
  private int gridSize = 16; // boundary plus interior control points of a patch
  /**
   * Widths accepted by prepareDecoding for coordinates, components and flags; any other width
   * makes it return false, so nothing is painted.
   */
  private static final List<Integer> validCoordBits = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 12, 16, 24, 32, 0));
  private static final List<Integer> validComponentBits = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 12, 16, 0));
  private static final List<Integer> validFlagBits = new ArrayList<>(Arrays.asList(2, 4, 8, 0));
  /**
   * Stream and decode settings loaded by prepareDecoding; coordDecode2[0] and [1] are the x and y
   * ranges as (min in x, max in y), and colorDecode2 holds one such range per component.
   */
  private byte[] coonsStream;
  private int bitsPerCoordinate2;
  private int bitsPerComponent2;
  private int bitsPerFlag2;
  private int nComponents;
  private Point2D[] coordDecode2;
  private Point2D[] colorDecode2;
  /**
   * Only its x and y translation are read; it must be set through setMatrix2 before
   * writeToDisplayArea runs.
   */
  private ASMatrix matrix3;
  /**
   * True once writeToDisplayArea has prepared decoding; paintPatches prepares again only while it
   * is false, and fillPatch and transformToRect use it to choose the y flip and the fill route.
   */
  private boolean matrixSet = false;

  public RasterCoonsPatchShading(RasterGraphicsState gs, int id)
  {
    super(gs, id);
  }

  @Override
  public void writeToDisplayArea(DocumentContext dc)
  {
    RasterDocumentContext c = (RasterDocumentContext)dc;
    if (!prepareDecoding())
    {
      return;
    }
    // The rectangle starts at the matrix translation with y flipped against the page height, sized
    // by the decode ranges; for example translation (10, 700) on a page of height 792 gives origin
    // (10, 92), and x range (0, 100) gives width 100.
    Rectangle r = new Rectangle((int)matrix3.getx(),(int)(c.getPageHeight() - matrix3.gety()),(int)(coordDecode2[0].getY() - coordDecode2[0].getX()), (int)(Math.abs(coordDecode2[1].getY()) - Math.abs(coordDecode2[1].getX())));
    matrixSet = true;
    // paintPatches draws on the same graphics object and hands it back, and it is stored in the
    // context again.
    Graphics2D result = paintPatches(c.getGraphics2d(), r , this.getGState().getFillShadingPatternName() != null);
    c.setGraphics2d(result);
  }

  /**
   * Loads widths, ranges, component count and stream, and resets bytePos, bitsLeft and done so
   * decoding restarts at the first byte; it returns false as soon as a width is not in its list.
   */
  private boolean prepareDecoding()
  {
    bitsPerComponent2 = getBitsPerComponent();
    if (!validComponentBits.contains(bitsPerComponent2)) {return false;}
    bitsPerCoordinate2 = getBitsPerCoordinate();
    if (!validCoordBits.contains(bitsPerCoordinate2)) {return false;}
    bitsPerFlag2 = getBitsPerFlag();
    if (!validFlagBits.contains(bitsPerFlag2)) {return false;}
    colorDecode2 = getColorDecode();
    coordDecode2 = getCoordDecode();
    coonsStream = getCoonsShadingStream();
    nComponents = getNCompLocal();
    bytePos = 0;
    bitsLeft = 0;
    done = false;
    return true;
  }

  /**
   * reads in patch information from the shading stream then
   * calls fillPatch in order to color each patch
   * @param g Graphics2D
   * @param r Rectangle
   */
  Graphics2D paintPatches(Graphics2D g, Rectangle r, boolean pdfCompliant)
  {
    // When writeToDisplayArea has already prepared decoding, the reload is skipped and its freshly
    // reset read position is kept.
    if(!matrixSet && !prepareDecoding()) return g;
    // Sixteen slots per patch: 12 boundary control points and 4 interior points; tmpGrid keeps the
    // previous patch's boundary, and tmpPoints receives the offset copies used for filling.
    Point2D.Double[] tmpPoints = new Point2D.Double[gridSize];
    Point2D.Double[] pointGrid = new Point2D.Double[gridSize];
    Point2D.Double[] tmpGrid = new Point2D.Double[gridSize];
    for(int i = 0; i<gridSize; ++i)
    {
      pointGrid[i] = new Point2D.Double();
      tmpGrid[i] = new Point2D.Double();
      tmpPoints[i] = new Point2D.Double();
    }
    renderPatch(g, pointGrid, tmpGrid, r, tmpPoints);
    return g;
  }

  /**
   * Decodes and fills one patch per pass until done is set. A record is a flag, then 12 points for
   * flag 0 or 8 points for flags 1 to 3, then 4 or 2 colors; flags 1 to 3 take the other four
   * points and two colors from the edge shared with the previous patch.
   */
  private void renderPatch(Graphics2D g, Point2D[] pointGrid, Point2D[] tmpGrid,Rectangle r, Point2D[] tmpPoints)
  {
    // comps stays all zero and is the fallback component value when the stream runs short.
    float[] comps = new float[nComponents];
    Rectangle2D.Double patchBoundary = new Rectangle2D.Double();
    // p = 4: the points read after the edge always go into slots 4 to 11.
    int flag = 0, p = 4;
    // Corner colors in boundary order, at points 0, 3, 6 and 9, each as red, green, blue.
    double[][] shadeColors = new double[4][3];
    while(!done)
    {
      flag = readFlag();
      // A flag outside 0 to 3 matches no case, so slots 0 to 3 and all colors stay as in the
      // previous patch.
      switch(flag)
      {
        case 0:
          // Flag 0 starts a new patch with all four edge points read from the stream.
          decodePoints(null, pointGrid, 0, 4);
        break;

        case 1:
        {
          // Flag 1 reuses the previous patch's edge from point 3 to 6 as its edge 0 to 3, and that
          // patch's colors at points 3 and 6 as its first two corners.
          pointGrid[0] = tmpGrid[3];
          pointGrid[1] = tmpGrid[4];
          pointGrid[2] = tmpGrid[5];
          pointGrid[3] = tmpGrid[6];
          shadeColors[0] = shadeColors[1];
          shadeColors[1] = shadeColors[2];
        }
        break;

        case 2:
        {
          // Flag 2 reuses the previous edge from point 6 to 9 and the colors at points 6 and 9.
          pointGrid[0] = tmpGrid[6];
          pointGrid[1] = tmpGrid[7];
          pointGrid[2] = tmpGrid[8];
          pointGrid[3] = tmpGrid[9];
          shadeColors[0] = shadeColors[2];
          shadeColors[1] = shadeColors[3];
        }
        break;

        case 3:
        {
          // Flag 3 reuses the previous edge 9, 10, 11, 0, which closes at point 0.
          pointGrid[0] = tmpGrid[9];
          pointGrid[1] = tmpGrid[10];
          pointGrid[2] = tmpGrid[11];
          pointGrid[3] = tmpGrid[0];
          // temp keeps the old first color because shadeColors[0] is overwritten before
          // shadeColors[1] takes it; for example corners A, B, C, D start the new patch as D, A.
          double[] temp = shadeColors[0];
          shadeColors[0] = shadeColors[3];
          shadeColors[1] = temp;
        }
        break;
      }
      // decodePoint returns a new object instead of moving the old one, so boundary points saved
      // in tmpGrid, and shared with slots 0 to 3 after flags 1 to 3, keep their values; on a short
      // read each slot keeps its previous coordinates.
      decodePoints(null, pointGrid, p, 8);
      // Interior points at one and two thirds along each direction are written in place into slots
      // 12 to 15.
      computeInnerPoint(1, 1, pointGrid, 12);
      computeInnerPoint(1,  2, pointGrid, 13);
      computeInnerPoint(2, 2, pointGrid, 14);
      computeInnerPoint(2, 1, pointGrid, 15);
      // Grows patchBoundary over all 16 points, without resetting it between patches, and saves
      // the 12 boundary points into tmpGrid for the next patch's shared edge.
      for( int i = 0; i < 16; i++ )
      {
        double xMin = patchBoundary.getMinX();
        double xMax = patchBoundary.getMaxX();
        double yMin = patchBoundary.getMinY();
        double yMax = patchBoundary.getMaxY();
        if(pointGrid[i].getX() < xMin) xMin = pointGrid[i].getX();
        if(pointGrid[i].getX() > xMax) xMax = pointGrid[i].getX();
        if(pointGrid[i].getY() < yMin) yMin = pointGrid[i].getY();
        if(pointGrid[i].getY() > yMax) yMax = pointGrid[i].getY();
        // A minimum of exactly 0, as in the initial empty frame, is replaced by the current
        // point's coordinate.
        xMin = xMin == 0 ? pointGrid[i].getX() : xMin;
        yMin = yMin == 0 ? pointGrid[i].getY() : yMin;
        patchBoundary.setFrame(xMin, yMin, xMax-xMin, yMax-yMin);
        if(i<boundaryPointCount)tmpGrid[i] = pointGrid[i];
      }

      // Flag 0 falls through, so it reads all four corner colors; flags 1 to 3 read only the last
      // two.
      switch(flag)
      {
        case 0:
          shadeColors[0] = readColor(comps);
          shadeColors[1] = readColor(comps);
        case 1:
        case 2:
        case 3:
          shadeColors[2] = readColor(comps);
          shadeColors[3] = readColor(comps);
      }
      fillPatch(g, pointGrid, tmpGrid, shadeColors, patchBoundary, r, tmpPoints);

      // Once every byte is consumed, the loop ends after this patch; a short read inside readBits
      // also ends it, though the current patch is still filled.
      if(bytePos > (coonsStream.length-1))
      {
        done = true;
      }
    }
  }

  private int readFlag()
  {
    return (int)readBits(bitsPerFlag2, 0);
  }

  private void decodePoints(Point2D defaultPoint, Point2D[] points, int offset, int numPoints)
  {
    // Each slot's current coordinates are the fallback used when the stream runs short.
    for( int i = 0; i < numPoints; ++i )
      points[offset + i] = decodePoint(null, points[offset + i]);
  }

  /**
   * Reads x then y, each with bitsPerCoordinate2 bits, and scales them into the x and y decode
   * ranges.
   */
  private Point2D decodePoint(AffineTransform matrix, Point2D point)
  {
    double px = decodeValue(bitsPerCoordinate2,
      point.getX(), coordDecode2[0], false);
    double py = decodeValue(bitsPerCoordinate2,
      point.getY(), coordDecode2[1], false);
    return new Point2D.Double(px, py);
  }

  /**
   * Reads an nBits integer and maps it into range; on a short read the fallback value is mapped
   * the same way.
   */
  private double decodeValue(int nBits, double defaultValue, Point2D range, boolean forceNMax)
  {
    double val = readBits(nBits, defaultValue);
    return interpolate(val, range.getX(), range.getY(), nBits);
  }

  /**
   * reads whole bytes from the stream while the position is on a byte
   * boundary; any other value is read bit by bit, high bits first
   */
  private double readBits(int nBits, double defaultValue)
  {
    long v = 0;
    int shift2 = 0;
    // Fast path for whole big-endian bytes, taken only when no partial byte is pending; a width of
    // 0 reads nothing and returns 0.
    if(bitsLeft==0  && (nBits & 0x7) == 0)
    {
      int octs = nBits / 8;
      // Needs octs full bytes left; otherwise done is set and the fallback is returned without
      // moving the position.
      if (coonsStream == null || this.bytePos < 0 || octs > coonsStream.length - this.bytePos)
      {
        done = true;
        return defaultValue;
      }
      for( int i = 0; i < octs; ++i )
      {
        int d = coonsStream[this.bytePos++];
        // Java bytes are signed, so negative values are masked to 0 to 255; for example 0x80 adds
        // 128, not -128.
        v = (v << 8) | (d < 0 ? d & 255 : d);
      }
      return v;
    }
    // Available bits are the unread whole bytes plus the bits pending in the current one; for
    // example 2 bytes left and 3 pending bits allow up to 19.
    if (coonsStream == null || this.bytePos < 0 || nBits > (coonsStream.length - this.bytePos) * 8 + bitsLeft)
    {
      done = true;
      return defaultValue;
    }
    // The low bits left over stay for the next value. Example: 2-bit flag 1 then an 8-bit value
    // 0xFF are the bytes 0x7F 0xC0.
    for( int i = 0; i < nBits; ++i )
    {
      // A new byte is started when the current one is spent, so bytePos then points past the byte
      // being read.
      if (bitsLeft == 0)
      {
        this.bytePos++;
        bitsLeft = 8;
      }
      v = (v << 1) | ((coonsStream[this.bytePos - 1] >> --bitsLeft) & 1);
    }
    return v;
  }

  /**
   * Linear interpolates between lo and hi.
   *
   * @param value         [0,2^bitsPerVal)
   * @return interpolatedValue = a value scaled so that it
   *      falls into the range of lowerBound to upperBound
   */
  private double interpolate(double value, double lowerBound, double upperBound, double bitsPerValue)
  {
    // Example: 8 bits, value 128 and range (0, 100) give 0 + 128 * 100 / 255 ≈ 50.2.
    return lowerBound +
      ((value * (upperBound - lowerBound)) / maxValueForBits(bitsPerValue));
  }

  private double maxValueForBits(double bitsPerValue)
  {
    // The full-scale value 2^n - 1, such as 255 for 8 bits; 32 is handled apart because Java
    // shifts an int by the count mod 32, so 1 << 32 is 1.
    return bitsPerValue == 32 ? (double)0xffffffffl : (1 << (byte)bitsPerValue) - 1;
  }

  /**
   * calculates the positions of interior points of a coons patch
   */
  private void computeInnerPoint(int row, int col, Point2D[] pointGrid, int resultIndex)
  {
    // Evaluates the Coons blend at u = col/3 and v = row/3: the linear blends between opposite
    // edges, minus the bilinear blend of corners 0, 3, 6 and 9. Edges are ordered so index 0
    // touches edge 0 to 3: A runs 3 to 6, B runs 0, 11, 10, 9 and C runs 9, 8, 7, 6. Example: a 3
    // by 3 square with control points at whole units and point 0 at the origin gives (1, 1) for
    // row 1, col 1.
    Point2D[] A = new Point2D.Double[gridSize/4];
    Point2D[] C = new Point2D.Double[gridSize/4];
    Point2D[] B = new Point2D.Double[gridSize/4];
    double d1, d2;
    d1 = col/3.0f;
    d2 = row/3.0f;
    Point2D[] S1 = A;
    Point2D[] S2 = C;
    Point2D[] S3 = B;
    A[0] = pointGrid[3];
    A[1] = pointGrid[4];
    A[2] = pointGrid[5];
    A[3] = pointGrid[6];
    C[0] = pointGrid[9];
    C[1] = pointGrid[8];
    C[2] = pointGrid[7];
    C[3] = pointGrid[6];
    B[0] = pointGrid[0];
    B[1] = pointGrid[11];
    B[2] = pointGrid[10];
    B[3] = pointGrid[9];
    double X = (
        ((1 - d1) * S3[row].getX()) +
        (d1 * S1[row].getX()) +
        ((1- d2) * pointGrid[col].getX()) +
        (d2 * S2[col].getX())) -
      (((1-d1) * (((1-d2) * S3[0].getX()) + (d2 * S3[3].getX()))) +
      (d1 * (((1-d2) * S1[0].getX()) + (d2 * S1[3].getX()))));
    double Y = (
      ((1 - d1) * S3[row].getY()) +
      (d1 * S1[row].getY()) +
      ((1- d2) * pointGrid[col].getY()) +
      (d2 * S2[col].getY())) -
        (((1-d1) * (((1-d2) * S3[0].getY()) + (d2 * S3[3].getY()))) +
        (d1 * (((1-d2) * S1[0].getY()) + (d2 * S1[3].getY()))));
    // Writes into the object already in slot resultIndex; slots 12 to 15 are never copied into
    // tmpGrid.
    pointGrid[resultIndex].setLocation(X, Y);

  }

  /**
   * reads in colors from a coons patch stream
   * @param colorInts default component values
   * @return a color
   */
  private double[] readColor(float[] colorInts)
  {
    // Components with no decode range stay 0; each decoded value is clamped to [0, 1] before
    // conversion, so for example 8-bit 51 over range (0, 1) gives 0.2.
    double[] colorDoubles = new double[nComponents];
    for( int i = 0; i < nComponents; ++i )
    {
      if( colorDecode2[i] != null )
      {
        colorDoubles[i] = (float)decodeValue(
                bitsPerComponent2, colorInts[i], colorDecode2[i], false);
        colorDoubles[i] = colorDoubles[i] > 1 ? 1 : colorDoubles[i];
        colorDoubles[i] = colorDoubles[i] < 0 ? 0 : colorDoubles[i];
      }
    }
    // Only the first three converted values are kept, as red, green, blue.
    double[] rgb = getColorSpace().toRGB(colorDoubles);
    return new double[] {rgb[0], rgb[1],rgb[2]};
  }

  /**
   * fills a coons patch shape
   *
   * @param g Graphics2D
   * @param pointGrid Point2D[]
   * @param color double[]
   * @param patchBoundary Rectangle2D
   */
  private void fillPatch(Graphics2D g, Point2D[] pointGrid, Point2D[] tmpGrid,
      double[][] color, Rectangle2D.Double patchBoundary, Rectangle r,
    Point2D[] tmpPoints)
  {
    // Offsets the 12 boundary points into r. Then either fillBoundaryPatch fills from the first
    // edge, or the curved outline is shaded from corners 0, 3, 6 and 9, whose colors match
    // shadeColors order.
    Point2D[]  tmpBcs = new Point2D[gridSize/4];
    Point2D[] shortGrid = transformToRect(pointGrid, r, tmpPoints, patchBoundary);
    if (matrixSet)
    {
      for (int i = 0; i < gridSize/4; i++)
      {
        tmpBcs[i] = new Point2D.Double(shortGrid[i].getX(), shortGrid[i].getY());
      }
      fillBoundaryPatch(g, tmpBcs, shortGrid, color, r);
    }
    else
    {
      // k steps by 3 to pick corners 0, 3, 6 and 9.
      for (int i = 0, k = 0; i < gridSize / 4; i++, k += 3)
      {
        tmpBcs[i] = new Point2D.Double(shortGrid[k].getX(), shortGrid[k].getY());
      }
      Path2D path = buildPath(shortGrid);
      fillPath(g, path, color, tmpBcs, gridSize / 4);
    }
  }

  private Path2D buildPath(Point2D[] points)
  {
    Path2D path = new Path2D.Double();
    int len = points.length;
    if(!matrixSet) len = boundaryPointCount;
    path.moveTo(points[0].getX(),points[0].getY());
    // Four cubic curves through points (1, 2, 3), (4, 5, 6), (7, 8, 9) and (10, 11, 0); i % len
    // wraps the last end point back to point 0 when len is 12.
    for(int i=1, k=0; k<len; k+=3)
      path.curveTo(points[i%len].getX(), points[i++%len].getY(),points[i%len].getX(), points[i++%len].getY(),points[i%len].getX(), points[i++%len].getY());
    return path;
  }

  /**
   * colors a pixel, each pixel is compared to the each corner of a tile,
   * then the distance between the pixel and that corner is used to
   * determine what color should be used for that pixel,
   * the distances and colors are stored to create a color gradient for the tile
   * (inverse distance weighting)
   *
   * @param g Graphics2D
   */
  private void shadePixel(Graphics2D g, double[][] indexToColor,
      Point2D[] positionInTilePtArr, Point2D pxlPosition, int nPoints)
  {
    double[] distances = new double[nPoints];
    for( int i = 0; i < nPoints; i++ )
    {
      distances[i] = positionInTilePtArr[i].distance(pxlPosition);
    }

    double weightedAvgR = 0;
    double weightedAvgG = 0;
    double weightedAvgB = 0;
    double denominator = 0;

    // Each anchor color is weighted by 1 / distance; for example anchors at distances 1 and 3 with
    // red 1 and 0 give 1 / (1 + 1/3) = 0.75.
    for( int i = 0; i < nPoints; i++ )
    {
      weightedAvgR += (indexToColor[i][0] * (1 / distances[i]));
      weightedAvgG += (indexToColor[i][1] * (1 / distances[i]));
      weightedAvgB += (indexToColor[i][2] * (1 / distances[i]));
      denominator += (1 / distances[i]);
    }
    int underlyingColor = GraphicsUtils.toARGB(new double[] {weightedAvgR/denominator,
      weightedAvgG/denominator, weightedAvgB/denominator}, 1d);
    g.setColor(new Color(underlyingColor,true));
    // Paints the single pixel at the truncated position, fully opaque.
    g.fillRect((int) pxlPosition.getX(), (int) pxlPosition.getY(), 1,1);

  }

  /**
   * offsets the boundary points of a patch into the target rectangle
   * @param pointGrid tile points, each set of 4 points determines a coons patch
   * @return tmpPoints, holding the offset boundary points
   */
  private Point2D[] transformToRect(Point2D[] pointGrid, Rectangle r, Point2D[] tmpPoints, Rectangle2D.Double patchBoundary)
  {
   // With matrixSet, y is measured down from r's top (minY - y), otherwise up from its bottom
   // (maxY - y). Only the 12 boundary slots are written, and tmpPoints is reused across patches.
   if(matrixSet)
   {
      double minX = r.getMinX();
      double minY = r.getMinY();
      for(int i = 0; i<boundaryPointCount; i++)
      {
        tmpPoints[i].setLocation(minX + pointGrid[i].getX(), minY - pointGrid[i].getY());
      }
    }
    else
   {
     double minX = r.getMinX();
     double maxY = r.getMaxY();
     for(int i = 0; i<boundaryPointCount; i++)
     {
       tmpPoints[i].setLocation(minX + pointGrid[i].getX(), maxY - pointGrid[i].getY());
     }
    }
    return tmpPoints;
  }
  /**
   * Must be called before writeToDisplayArea, which reads this matrix's translation.
   */
  void setMatrix2(ASMatrix m)
  {
    matrix3 = m;
  }

  /**
   * fills a patch mesh that is found on an edge of the image
   * @param g Graphics2D
   */
  private void fillBoundaryPatch(Graphics2D g, Point2D[] tmpBcs,
      Point2D[] tmpPointsIn, double[][] color, Rectangle r)
  {
    Point2D[] pointsIn = tmpPointsIn;
    double[][] colorsIn = color;
    double[][] colors = new double[4][3];
    Point2D[] tmpPoints = new Point2D[gridSize/4];
    Point2D[] newTmpBcs = new Point2D[gridSize / 4];
    double[][] newColors = new double[4][3];
    Path2D path;
    int my3;
    int i = 0;
    int i2;
    Point2D ip1 = null;
    double xMaxOffset =  r.getMinX();
    double yMaxOffset = r.getMinY();
    double dx = 0;
    double dy = 0;
    double maxOffset = 0;
    double maxOffset2 = 0;
    // Two passes: i2 = 6 with corner colors 2 and 3, then i2 = 0 with colors 0 and 1; the loop
    // stops at i2 = -6. Each pass fills a strip start, end, ip1, targetPoint, and stores two of
    // its corners with their colors in newTmpBcs and newColors at index i.
    for(i2 = 6, my3 = 2; i2>=0; i2 = i2-6,my3 = my3 -2)
    {
      Point2D start = pointsIn[i2];
      Point2D end = pointsIn[i2+2];
      dx = Math.abs(start.getX() - end.getX());
      dy = Math.abs(start.getY() - end.getY());
      double controlX = pointsIn[i2 + 4].getX();
      // maxOffset is the smaller x gap between control point i2+4 and either end; maxOffset2 is
      // the difference of the y distances of control points i2+4 and i2+5 from r's top.
      maxOffset = Math.min(Math.abs(Math.abs(controlX) - Math.abs(start.getX())),
        Math.abs(Math.abs(controlX) - Math.abs(end.getX())));
      maxOffset2 = Math.abs(Math.abs(pointsIn[i2+4].getY() - r.getMinY()) -
        Math.abs(pointsIn[i2+5].getY() - r.getMinY()));
      int newPathDirection = 1;
      // colors becomes first, second, first, second, matching the anchors start, end, targetPoint,
      // ip1.
      for( int j = 0; j < 4; j+=2 )
      {
        colors[j] = colorsIn[my3];
        colors[j+1]= colorsIn[my3+1];
      }
      path = new Path2D.Double();
      Point2D targetPoint = null;
      path.moveTo(start.getX(),start.getY());
      path.lineTo(end.getX(), end.getY());
      // A control point above r's top makes the strip run forward from r's top-left corner and
      // records end; otherwise it runs backward and records targetPoint.
      if(pointsIn[i2 + 4].getY() < r.getMinY())
      {
        targetPoint = new Point2D.Double(xMaxOffset+ maxOffset,yMaxOffset - maxOffset2);
        newColors[i] = colors[i];
        newColors[i+1] = colors[i+1];
        newTmpBcs[i++] = end;
      }
      else
      {
        newPathDirection = -1;
        targetPoint = new Point2D.Double(r.getMinX() + maxOffset2, yMaxOffset-maxOffset);
        newColors[i] = colors[i];
        newColors[i+1] = colors[i+1];
        newTmpBcs[i++] = targetPoint;
      }
      // ip1 lies the edge's absolute x and y span away from targetPoint; for example span (4, 2)
      // from (10, 20) going backward gives (6, 18).
      ip1 = new Point2D.Double(targetPoint.getX() + (dx*newPathDirection), targetPoint.getY() + (dy*newPathDirection));
      newTmpBcs[i++] = ip1;
      path.lineTo(ip1.getX(), ip1.getY());
      path.lineTo(targetPoint.getX(), targetPoint.getY());

      /*we now have the long straight lines, and we add them to the ones from the
      original polygon*/
      tmpPoints[0] = start;
      tmpPoints[1] = end;
      tmpPoints[2] = targetPoint;
      tmpPoints[3] = ip1;
      fillPath(g, path, colors, tmpPoints, 4);
    }
    /* at this point both edge strips are filled and newTmpBcs holds their new corner points,
    we now fill the triangle between two of these points and the intersection of their lines*/
    Path2D path2 = new Path2D.Double();
    Line2D.Double lineLeft = new Line2D.Double(newTmpBcs[0],newTmpBcs[1]);
    Line2D.Double lineRight =  new Line2D.Double(newTmpBcs[2],newTmpBcs[3]);
    Point2D intersect = lineIntersection(lineLeft, lineRight);
    // Parallel far edges do not meet, so there is no triangle to fill.
    if (Double.isNaN(intersect.getX()) || Double.isInfinite(intersect.getX())
      || Double.isNaN(intersect.getY()) || Double.isInfinite(intersect.getY())) return;
    double distance1 = intersect.distance(newTmpBcs[0]);
    double distance2 = intersect.distance(newTmpBcs[1]);
    // Example: an intersection 1 from corner 0 and 3 from corner 1 gives portions 0.25 and 0.75.
    double portionLeft = distance1/(distance1+distance2);
    double portionRight = distance2/(distance1 + distance2);
    double[] color1 = blendColors(newColors[0], (float)portionLeft, newColors[1], (float)portionRight);
    path2.moveTo(newTmpBcs[0].getX(),newTmpBcs[0].getY());
    path2.lineTo(newTmpBcs[3].getX(),newTmpBcs[3].getY());
    path2.lineTo(intersect.getX(), intersect.getY());
    // The triangle's anchors become corner 0, corner 3 and the intersection, with the blended
    // color at the intersection.
    newTmpBcs[1]=newTmpBcs[3];
    newColors[1] = newColors[3];
    newTmpBcs[2] = intersect;
    newColors[2] = color1;
    fillPath(g, path2,newColors,newTmpBcs, 3);
  }

  private double[] blendColors(double[] color1, float portionLeft,
    double[] color2, float portionRight)
  {
    float[] luminanceComps = new float[3];
    for( int i = 0; i < 3; i++ )
    {
      // Clamps to [0,1]. Example: halves of 1 and 0 give 0.5.
      double f = (float)(color1[i] * portionLeft + color2[i] * portionRight);
      luminanceComps[i] = f > 1 ? 1 : f < 0 ? 0 : (float) f;
    }
    double[] luminanceDoubles = new double[]{
      luminanceComps[0], luminanceComps[1], luminanceComps[2]};
    return luminanceDoubles;
  }

  private Point2D lineIntersection(Line2D.Double lineLeft, Line2D.Double lineRight)
  {
    double x1 = lineLeft.x1;
    double y1 = lineLeft.y1;
    double x2 = lineLeft.x2;
    double y2 = lineLeft.y2;
    double x3 = lineRight.x1;
    double y3 = lineRight.y1;
    double x4 = lineRight.x2;
    double y4 = lineRight.y2;
    // Determinant formula for the intersection of two infinite lines; d3 and d4 are the same
    // denominator, which is zero for parallel lines and then gives NaN or infinity. Example:
    // (0,0)-(2,2) and (0,2)-(2,0) meet at (1, 1).
    double d1 = (x1*y2 - y1*x2);
    double d2 = (x3*y4 - y3*x4);
    double d3 = (x1-x2)*(y3-y4)-(y1-y2)*(x3-x4);
    double d4 = (x1-x2)*(y3-y4)-(y1-y2)*(x3-x4);
    double x = (((x2-x1)*(d2))-((x4-x3)*d1))/d3;
    double y =(((y3-y4)*d1)-(y1-y2)*d2)/d4;
    return new Point2D.Double(x,y);
  }
  /**
   * Shades every pixel whose integer corner lies inside the path, scanning the path's integer
   * bounds clipped to the device bounds; intersect writes the clipped rectangle back into r2d.
   */
  private void fillPath(Graphics2D g, Path2D p2d, double[][] colors, Point2D[] bCPoints,int nBCPoints)
  {
    Rectangle2D r2d = p2d.getBounds2D().getBounds();
    Rectangle2D.intersect(r2d, g.getDeviceConfiguration().getBounds(), r2d);

    int minX = (int) r2d.getMinX();
    int maxX = (int) r2d.getMaxX();
    int minY = (int) r2d.getMinY();
    int maxY = (int) r2d.getMaxY();

    for( int x = minX; x < maxX; x++ )
    {
      for( int y = minY; y < maxY; y++ )
      {
        Point2D.Double pos = new Point2D.Double(x,y);
        if( p2d.contains(pos) )
        {
          shadePixel(g, colors, bCPoints, pos, nBCPoints);
        }
      }
    }
  }
}
