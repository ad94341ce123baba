/*
 * Holds the children of a JP2 header box as fields. Every getter first calls lazilyPopulateFields.
 * That method reads child headers from the box's content stream one after another, builds a box
 * object for each known type, stores it in the matching field and then closes the content stream.
 * close gathers whichever child boxes were built and closes them together before releasing this
 * box's own stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 JP2 Header Box: the superbox holding the image header, bit depths,
 * colour specifications, palette, component mapping, channel definitions and
 * resolution of a JP2 file.
 */
public class JP2HeaderBox extends Jpeg2000Box
{
    /**
     * Each single-box field stays null until parsing finds a child of that type, and stays null
     * when the header has none.
     */
    private ImageHeaderBox imageHeaderBox;
    private BitsPerComponentBox bitsPerComponentBox;
    /**
     * A list because several colour specification children may appear, and every one of them is
     * kept.
     */
    private Jpeg2000BoxesList<ColourSpecificationBox> colourSpecificationBoxes;
    private PaletteBox paletteBox;
    private ComponentMappingBox componentMappingBox;
    private ChannelDefinitionBox channelDefinitionBox;
    private ResolutionBox resolutionBox;

    /**
     * Package-private: boxes are built inside this package from a header that has already been
     * read.
     */
    JP2HeaderBox(Jpeg2000BoxInfo boxInfo)
    {
        this.boxInfo = boxInfo;
    }

    public ImageHeaderBox getImageHeaderBox() throws IOException
    {
        lazilyPopulateFields();
        return imageHeaderBox;
    }

    public BitsPerComponentBox getBitsPerComponentBox() throws IOException
    {
        lazilyPopulateFields();
        return bitsPerComponentBox;
    }

    /**
     * All colour specification boxes, in stream order; null when the box had no
     * content to parse.
     */
    public Jpeg2000BoxesList<ColourSpecificationBox> getColourSpecificationBoxesList() throws IOException
    {
        lazilyPopulateFields();
        return colourSpecificationBoxes;
    }

    public PaletteBox getPaletteBox() throws IOException
    {
        lazilyPopulateFields();
        return paletteBox;
    }

    public ComponentMappingBox getComponentMappingBox() throws IOException
    {
        lazilyPopulateFields();
        return componentMappingBox;
    }

    public ChannelDefinitionBox getChannelDefinitionBox() throws IOException
    {
        lazilyPopulateFields();
        return channelDefinitionBox;
    }

    public ResolutionBox getResolutionBox() throws IOException
    {
        lazilyPopulateFields();
        return resolutionBox;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException
    {
        // With no content stream nothing is parsed, and the fields keep whatever they held.
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null)
            return;
        try
        {
            // A fresh list is made on each parse, so colour specifications found by an earlier
            // parse are not added twice.
            colourSpecificationBoxes = new Jpeg2000BoxesList<ColourSpecificationBox>();
            // Children are read one after another until the content stream has no bytes left.
            while (stream.bytesAvailable() > 0)
            {
                Jpeg2000BoxInfo currentBoxInfo = new Jpeg2000BoxInfo(stream);
                Jpeg2000BoxType boxType = currentBoxInfo.getType();
                // Unknown child boxes are skipped; of the single boxes the last one is kept.
                if (boxType == null)
                    continue;
                switch (boxType)
                {
                    case imageHeaderBox:
                        imageHeaderBox = new ImageHeaderBox(currentBoxInfo);
                        break;
                    case bitsPerComponentBox:
                        bitsPerComponentBox = new BitsPerComponentBox(currentBoxInfo);
                        break;
                    case colourSpecificationBox:
                        colourSpecificationBoxes.add(new ColourSpecificationBox(currentBoxInfo));
                        break;
                    case paletteBox:
                        paletteBox = new PaletteBox(currentBoxInfo);
                        break;
                    case componentMappingBox:
                        componentMappingBox = new ComponentMappingBox(currentBoxInfo);
                        break;
                    case channelDefinitionBox:
                        channelDefinitionBox = new ChannelDefinitionBox(currentBoxInfo);
                        break;
                    case resolutionBox:
                        resolutionBox = new ResolutionBox(currentBoxInfo);
                        break;
                    default:
                        break;
                }
            }
        }
        finally
        {
            // In finally, so the content stream is closed even when reading a child header throws.
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException
    {
        // Gathered into one list so that its close tries every child and rethrows only the first
        // failure.
        Jpeg2000BoxesList<Jpeg2000Box> children = new Jpeg2000BoxesList<Jpeg2000Box>();
        Jpeg2000Box[] singles = {imageHeaderBox, bitsPerComponentBox, paletteBox, componentMappingBox,
            channelDefinitionBox, resolutionBox};
        for (Jpeg2000Box box : singles)
        {
            if (box != null)
                children.add(box);
        }
        // Null when no parse has run, for example when close is called before any getter.
        if (colourSpecificationBoxes != null)
            children.addAll(colourSpecificationBoxes);
        try
        {
            children.close();
        }
        finally
        {
            // This box's own stream is closed in finally, so it is released even when closing a
            // child throws.
            this.boxInfo.closeDataStream();
        }
    }
}
