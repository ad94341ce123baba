/*
 * Wraps a java.awt.geom.GeneralPath so path building can be driven with ASCoordinate points, each
 * narrowed to float. Constructors begin an empty path, a path with one moveTo, a copy of another
 * Path, or a closed four-corner rectangle; later calls append segments to that same GeneralPath.
 * getShape and getArea hand out objects built from it, and a show flag, true by default, is kept
 * beside the geometry.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class Path
{
    private GeneralPath path;
    public Path()
    {
        path = new GeneralPath();
    }

    public Path( ASCoordinate coord )
    {
        this();
        path.moveTo( (float) coord.x(), (float) coord.y() );
    }

    public Path( Path path )
    {
        this();
        // Cloning the source's GeneralPath replaces the empty one from this(), so segments added
        // later to either Path do not reach the other.
        this.path = (GeneralPath) path.path.clone();
    }

    public Path( PDFRectangle rect )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        this();
        ASCoordinate coord1 = new ASCoordinate( rect.llx(), rect.lly() );
        ASCoordinate coord2 = new ASCoordinate( rect.urx(), rect.lly() );
        ASCoordinate coord3 = new ASCoordinate( rect.urx(), rect.ury() );
        ASCoordinate coord4 = new ASCoordinate( rect.llx(), rect.ury() );
        // Corners go lower-left, lower-right, upper-right, upper-left and are then closed; llx=0,
        // lly=0, urx=10, ury=5 gives (0,0), (10,0), (10,5), (0,5).
        path.moveTo( (float) coord1.x(), (float) coord1.y() );
        path.lineTo( (float) coord2.x(), (float) coord2.y() );
        path.lineTo( (float) coord3.x(), (float) coord3.y() );
        path.lineTo( (float) coord4.x(), (float) coord4.y() );
        path.closePath();
    }

    public Path( ASRectangle rect )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        this();
        ASCoordinate coord1 = new ASCoordinate( rect.left(), rect.bottom() );
        ASCoordinate coord2 = new ASCoordinate( rect.right(), rect.bottom() );
        ASCoordinate coord3 = new ASCoordinate( rect.right(), rect.top() );
        ASCoordinate coord4 = new ASCoordinate( rect.left(), rect.top() );
        // Same corner order as the PDFRectangle constructor, taken from left, bottom, right and
        // top.
        path.moveTo( (float) coord1.x(), (float) coord1.y() );
        path.lineTo( (float) coord2.x(), (float) coord2.y() );
        path.lineTo( (float) coord3.x(), (float) coord3.y() );
        path.lineTo( (float) coord4.x(), (float) coord4.y() );
        path.closePath();
    }

    public void moveTo( ASCoordinate coord )
    {
        path.moveTo( (float) coord.x(), (float) coord.y() );
    }

    public void lineTo( ASCoordinate coord )
    {
        path.lineTo( (float) coord.x(), (float) coord.y() );
    }

    public void curveTo( ASCoordinate controlCoord1, ASCoordinate controlCoord2, ASCoordinate targetCoord )
    {
        float cx1 = (float)controlCoord1.x();
        float cy1 = (float)controlCoord1.y();
        float cx2 = (float)controlCoord2.x();
        float cy2 = (float)controlCoord2.y();
        float tx1 = (float)targetCoord.x();
        float ty1 = (float)targetCoord.y();
        path.curveTo( cx1, cy1, cx2, cy2, tx1, ty1 );
    }

    public void curveToV( ASCoordinate controlCoord2, ASCoordinate targetCoord )
    {
        // The current point serves as the first control point; GeneralPath returns null here when
        // no moveTo has been made, so a current point must already exist.
        double currX = path.getCurrentPoint().getX();
        double currY = path.getCurrentPoint().getY();
        this.curveTo(
            new ASCoordinate( currX, currY ),
            controlCoord2,
            targetCoord );
    }

    public void curveToY( ASCoordinate controlCoord1, ASCoordinate targetCoord )
    {
        // The target point is reused as the second control point.
        this.curveTo(
            controlCoord1,
            targetCoord,
            targetCoord );
    }

    public void close()
    {
        path.closePath();
    }

    /**
     * If this path should be shown or not.
     * @return  the show
     */
    public boolean getShow() {
        return show;
    }

    /**
     * @param show the show to set
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    private boolean show = true;
    public void setWindingRule( int rule )
    {
        path.setWindingRule( rule );
    }

    public int getWindingRule()
    {
        return path.getWindingRule();
    }

    public Shape getShape()
    {
        // A clone is returned so callers cannot change this path through the shape; getPath gives
        // the live object instead.
        return (Shape)this.path.clone();
    }

    public Area getArea()
    {
        // The Area is built from the segments and winding rule present now, so later additions to
        // the path do not change it.
        return new Area( path );
    }

    public GeneralPath getPath()
    {
        return this.path;
    }
}
