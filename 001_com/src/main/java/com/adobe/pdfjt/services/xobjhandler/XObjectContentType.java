/*
 * XObjectContentType defines six fixed content-type constants, each wrapping an ASName, with a
 * private constructor so no others can be made. getInstance maps a name back to its constant, and
 * applyPieceInfo marks a form XObject with the type so later code can tell which content type the
 * form carries.
 */
package com.adobe.pdfjt.services.xobjhandler;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interchange.PDFApplicationData;
import com.adobe.pdfjt.pdf.pieceinfo.compoundtype.PDFCompoundTypeInfo;

public final class XObjectContentType
{
   public final static XObjectContentType Watermark = new XObjectContentType(ASName.create("Watermark"));
   public final static XObjectContentType Background = new XObjectContentType(ASName.create("Background"));
   public final static XObjectContentType Header = new XObjectContentType(ASName.create("Header"));
   public final static XObjectContentType Footer = new XObjectContentType(ASName.create("Footer"));
   public final static XObjectContentType General = new XObjectContentType(ASName.create("General"));
   public final static XObjectContentType BatesN = new XObjectContentType(ASName.create("BatesN"));

    /**
     * Set once by the constructor; getValue returns it, and applyPieceInfo uses it as the
     * piece-info type.
     */
    private ASName name = null;

    private XObjectContentType(
        ASName name
    )
    {
        this.name = name;
    }

    public ASName getValue()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name.asString(true);
    }

    static XObjectContentType getInstance(
        ASName name
    )
    {
        // Names are compared with ==, so a match needs the very same ASName instance as the
        // constant's, not just equal text.
        if(name == Watermark.getValue())
        {
            return Watermark;
        }
        else if(name == Background.getValue())
        {
            return Background;
        }
        else if(name == Header.getValue())
        {
            return Header;
        }
        else if(name == Footer.getValue())
        {
            return Footer;
        }
        else if(name == BatesN.getValue())
        {
            return BatesN;
        }
        else
        {
            // Any name that matches none of the five, null included, falls back to General.
            return General;
        }
    }

    /**
     * Apply ContentType info to an PDFXObjectForm
     * @param feform - {@link PDFXObjectForm} Input "PDFXObjectForm"
     */
    public void applyPieceInfo(
        PDFXObjectForm feform
    )
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Of the six constants, only General is left out here, so it returns without touching the
        // form.
        if (this != XObjectContentType.Watermark &&
                this != XObjectContentType.Background &&
                    this != XObjectContentType.Header &&
                        this != XObjectContentType.Footer &&
                          this != XObjectContentType.BatesN) return;
        
        PDFCompoundTypeInfo cinfo  = PDFCompoundTypeInfo.newInstance(feform.getPDFDocument(), this.getValue());
        PDFApplicationData pieceInfo = cinfo.setType(feform);
        // One ASDate is shared so the piece info and the form record the same last-modified time.
        ASDate now = new ASDate();
        pieceInfo.setLastModified(now);
        feform.setLastModified(now);
    }
}
