/*
 * Turns a JPEG 2000 byte stream into box objects and derives image facts from them. parse checks
 * for a bare codestream, then reads box headers one after another and maps each known type to its
 * box class through createBox. getImageInfo picks the JP2, codestream and compositing layer header
 * boxes out of such a list. It asks getRequiredBoxesList to merge their children in a fixed order
 * and keeps the last box of each kind it needs to compute the component count and bit depth.
 * getNumberOfColorChannels works on one colour specification box on its own.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.filter.spi.ImageFilterInterface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the top-level boxes of a JPEG 2000 (JP2 or JPX) file, and gathers the
 * boxes that describe the image.
 */
public final class Jpeg2000Parser
{
    private Jpeg2000Parser()
    {
    }

    /**
     * Reads the top-level boxes of the file, in stream order. Boxes of an unknown type
     * are skipped. A stream that is a bare codestream rather than a boxed file gives
     * an empty list.
     */
    public static Jpeg2000BoxesList<Jpeg2000Box> parse(InputByteStream stream) throws IOException
    {
        // Returned even for a codestream, so callers always get a list and never null.
        Jpeg2000BoxesList<Jpeg2000Box> boxes = new Jpeg2000BoxesList<Jpeg2000Box>();
        // Checked first, since a codestream has no box structure to read.
        if (isCodestream(stream))
            return boxes;
        // Each pass reads one header from the current position; the loop ends when no bytes
        // remain.
        while (stream.bytesAvailable() > 0)
        {
            Jpeg2000BoxInfo boxInfo = new Jpeg2000BoxInfo(stream);
            // Unknown types give null and are left out, so list positions need not match box
            // positions in the file.
            Jpeg2000Box box = createBox(boxInfo);
            if (box != null)
                boxes.add(box);
        }
        return boxes;
    }

    /**
     * Whether the stream starts with the SOC marker of a codestream (FF 4F); the
     * position is left unchanged.
     */
    private static boolean isCodestream(InputByteStream stream) throws IOException
    {
        // Fewer than two bytes cannot hold the marker, so the stream is not read at all.
        if (stream.bytesAvailable() < 2)
            return false;
        // The position is saved and restored by seek, so parse reads the first box from where it
        // began and not two bytes further on.
        long position = stream.getPosition();
        int b0 = stream.read();
        int b1 = stream.read();
        stream.seek(position);
        // Example: a stream starting FF 4F gives true; one starting 00 00 gives false.
        return b0 == 0xFF && b1 == 0x4F;
    }

    /**
     * The boxes that describe the image: those of the JP2 header, then those of the
     * codestream header, then those of the compositing layer header. A later box of
     * a type overrides an earlier one, except colour specifications, which all apply.
     * Any of the three headers may be null.
     */
    public static Jpeg2000BoxesList<Jpeg2000Box> getRequiredBoxesList(CompositingLayerHeaderBox compositingLayerHeaderBox,
        CodestreamHeaderBox codestreamHeaderBox, JP2HeaderBox jp2HeaderBox) throws IOException
    {
        Jpeg2000BoxesList<Jpeg2000Box> boxes = new Jpeg2000BoxesList<Jpeg2000Box>();
        // JP2 header children come first, so the codestream and compositing layer boxes added
        // after them win when getImageInfo keeps the last box of each type.
        if (jp2HeaderBox != null)
        {
            addIfPresent(boxes, jp2HeaderBox.getImageHeaderBox());
            addIfPresent(boxes, jp2HeaderBox.getBitsPerComponentBox());
            if (jp2HeaderBox.getColourSpecificationBoxesList() != null)
                boxes.addAll(jp2HeaderBox.getColourSpecificationBoxesList());
            addIfPresent(boxes, jp2HeaderBox.getPaletteBox());
            addIfPresent(boxes, jp2HeaderBox.getComponentMappingBox());
            addIfPresent(boxes, jp2HeaderBox.getChannelDefinitionBox());
        }
        // The codestream header adds no colour specifications or channel definitions.
        if (codestreamHeaderBox != null)
        {
            addIfPresent(boxes, codestreamHeaderBox.getImageHeaderBox());
            addIfPresent(boxes, codestreamHeaderBox.getBitsPerComponentBox());
            addIfPresent(boxes, codestreamHeaderBox.getPaletteBox());
            addIfPresent(boxes, codestreamHeaderBox.getComponentMappingBox());
        }
        if (compositingLayerHeaderBox != null)
        {
            // A compositing layer's colour specifications come only from its colour group box; a
            // layer without one adds none.
            ColourGroupBox colourGroup = compositingLayerHeaderBox.getColourGroupBox();
            if (colourGroup != null && colourGroup.getColourSpecificationBoxesList() != null)
                boxes.addAll(colourGroup.getColourSpecificationBoxesList());
            addIfPresent(boxes, compositingLayerHeaderBox.getChannelDefinitionBox());
        }
        return boxes;
    }

    /**
     * The number of colour components and the bit depth of the image the boxes
     * describe; a value that cannot be found stays -1. With a palette, the palette
     * columns are the components; with channel definitions, only the colour channels
     * count.
     */
    public static ImageFilterInterface.ImageInfo getImageInfo(Jpeg2000BoxesList<Jpeg2000Box> boxes) throws IOException
    {
        // Filled from the top-level list; each stays null when the file has no box of that type.
        JP2HeaderBox jp2HeaderBox = null;
        CompositingLayerHeaderBox compositingLayerHeaderBox = null;
        CodestreamHeaderBox codestreamHeaderBox = null;
        for (Jpeg2000Box box : boxes)
        {
            Jpeg2000BoxType type = box.getBoxInfo().getType();
            // The last JP2 header in the list wins, while the null checks keep the first
            // compositing layer header and the first codestream header.
            if (type == Jpeg2000BoxType.jp2HeaderBox)
                jp2HeaderBox = (JP2HeaderBox) box;
            else if (type == Jpeg2000BoxType.compositingLayerHeaderBox && compositingLayerHeaderBox == null)
                compositingLayerHeaderBox = (CompositingLayerHeaderBox) box;
            else if (type == Jpeg2000BoxType.codestreamHeaderBox && codestreamHeaderBox == null)
                codestreamHeaderBox = (CodestreamHeaderBox) box;
        }

        ImageHeaderBox imageHeader = null;
        BitsPerComponentBox bitsPerComponent = null;
        PaletteBox palette = null;
        ChannelDefinitionBox channelDefinition = null;
        // The merged list is walked in order, so each variable ends with the last box of its type.
        // An image header in both the JP2 header and the codestream header leaves the codestream
        // one.
        for (Jpeg2000Box box : getRequiredBoxesList(compositingLayerHeaderBox, codestreamHeaderBox, jp2HeaderBox))
        {
            switch (box.getBoxInfo().getType())
            {
                case imageHeaderBox:
                    imageHeader = (ImageHeaderBox) box;
                    break;
                case bitsPerComponentBox:
                    bitsPerComponent = (BitsPerComponentBox) box;
                    break;
                case paletteBox:
                    palette = (PaletteBox) box;
                    break;
                case channelDefinitionBox:
                    channelDefinition = (ChannelDefinitionBox) box;
                    break;
                default:
                    break;
            }
        }

        // Without an image header the info is returned as created; nothing below sets its values.
        ImageFilterInterface.ImageInfo info = new ImageFilterInterface.ImageInfo();
        if (imageHeader == null)
            return info;

        // Start from the image header's count; a palette or channel definitions below may replace
        // it.
        int components = imageHeader.getNumberOfComponents();
        int bitDepth = -1;
        // Masked to 0..255, so the comparison below works whether the stored value is signed or
        // not.
        int bpc = imageHeader.getBitsPerComponent() & 0xFF;
        // A value of 0xFF means the depth is not given here, so the bits per component box is
        // tried instead.
        if (bpc != 0xFF)
        {
            // The low seven bits hold the depth minus one and the top bit marks signed samples:
            // 0x07 gives 8, 0x87 gives 8 too, and 0x0F gives 16.
            bitDepth = (bpc & 0x7F) + 1;
        }
        else if (bitsPerComponent != null && bitsPerComponent.getBitDepthsList() != null
            && !bitsPerComponent.getBitDepthsList().isEmpty())
        {
            // The depths vary per component; the first one stands for the image.
            bitDepth = (bitsPerComponent.getBitDepthsList().get(0).byteValue() & 0x7F) + 1;
        }
        // A palette overrides both values. The component count becomes its column count and the
        // depth that of its first column, so 3 columns with a first depth byte of 0x07 give 3
        // components of 8 bits.
        if (palette != null)
        {
            components = palette.getNumberOfPaletteColumns();
            byte[] depths = palette.getBitDepths();
            if (depths != null && depths.length > 0)
                bitDepth = (depths[0] & 0x7F) + 1;
        }
        // Channel definitions override the component count once more, and only type 0 entries
        // count as colour channels.
        if (channelDefinition != null && channelDefinition.getChannelTypeList() != null)
        {
            int colourChannels = 0;
            for (int type : channelDefinition.getChannelTypeList())
            {
                if (type == 0)
                    colourChannels++;
            }
            // Example: types 0, 0, 0, 1 give 3. A list with no type 0 entry leaves the count as it
            // was.
            if (colourChannels > 0)
                components = colourChannels;
        }
        info.setNumberOfColorComponents(components);
        info.setBitDepth(bitDepth);
        return info;
    }

    /**
     * The number of colour channels of the colour space a colour specification box
     * names: from the enumerated colour space, or from the colour space signature of
     * its ICC profile. 0 when there is no box or the colour space is not known.
     */
    public static int getNumberOfColorChannels(ColourSpecificationBox colourSpecificationBox) throws IOException
    {
        if (colourSpecificationBox == null)
            return 0;
        // The code treats method 1 as an enumerated colour space and methods 2 and 3 as carrying
        // an ICC profile; any other method gives 0.
        int method = colourSpecificationBox.getSpecificationMethod();
        if (method == 1)
            return channelsOfEnumeratedColourSpace(colourSpecificationBox.getEnumeratedColourSpace());
        if (method == 2 || method == 3)
        {
            // No profile stream gives 0.
            InputByteStream profile = colourSpecificationBox.getICCProfile();
            if (profile == null)
                return 0;
            try
            {
                // The data colour space signature is at bytes 16 to 19 of the profile header.
                if (profile.length() < 20)
                    return 0;
                // seek is absolute here, so this is byte 16 of the profile stream.
                profile.seek(16);
                byte[] signature = new byte[4];
                // A short read gives 0 rather than a partial signature.
                if (profile.read(signature) != 4)
                    return 0;
                // US-ASCII keeps the four bytes as four characters, so the bytes of "RGB " give
                // "RGB " with its trailing space.
                return channelsOfICCColourSpace(new String(signature, java.nio.charset.StandardCharsets.US_ASCII));
            }
            finally
            {
                // In finally, so every return in the try, the early 0 returns included, releases
                // the profile stream.
                profile.close();
            }
        }
        return 0;
    }

    private static int channelsOfEnumeratedColourSpace(long enumCS)
    {
        // Any code not listed, such as 2 or 10, gives 0.
        switch ((int) enumCS)
        {
            case 0:  // bi-level
            case 15: // bi-level (2)
            case 17: // greyscale
                return 1;
            case 12: // CMYK
            case 13: // YCCK
                return 4;
            case 1:  // YCbCr(1)
            case 3:  // YCbCr(2)
            case 4:  // YCbCr(3)
            case 9:  // PhotoYCC
            case 11: // CMY
            case 14: // CIELab
            case 16: // sRGB
            case 18: // sYCC
            case 19: // CIEJab
            case 20: // e-sRGB
            case 21: // ROMM-RGB
            case 22: // YPbPr(1125/60)
            case 23: // YPbPr(1250/50)
            case 24: // e-sYCC
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Signatures are compared with their trailing spaces, so "RGB" without the space does not
     * match and gives 0.
     */
    private static int channelsOfICCColourSpace(String signature)
    {
        if ("GRAY".equals(signature))
            return 1;
        if ("CMYK".equals(signature))
            return 4;
        if ("RGB ".equals(signature) || "Lab ".equals(signature) || "XYZ ".equals(signature)
            || "Luv ".equals(signature) || "YCbr".equals(signature) || "Yxy ".equals(signature)
            || "HSV ".equals(signature) || "HLS ".equals(signature) || "CMY ".equals(signature))
            return 3;
        // nCLR: n colour channels, n given as a hex digit from 2 to F
        if (signature.length() == 4 && signature.endsWith("CLR"))
        {
            // Example: "5CLR" gives 5 and "FCLR" gives 15. A first character that is not a hex
            // digit makes Character.digit return -1 and ends at 0, and the n >= 2 test turns
            // "0CLR" and "1CLR" to 0 as well.
            int n = Character.digit(signature.charAt(0), 16);
            if (n >= 2)
                return n;
        }
        return 0;
    }

    /**
     * Keeps absent boxes out of the list, so later loops can read each box's type without null
     * checks.
     */
    private static void addIfPresent(ArrayList<Jpeg2000Box> boxes, Jpeg2000Box box)
    {
        if (box != null)
            boxes.add(box);
    }

    /**
     * The box object for the type of the header; null for an unknown type.
     */
    private static Jpeg2000Box createBox(Jpeg2000BoxInfo boxInfo)
    {
        // A header whose type is null gives null here, and parse drops it.
        Jpeg2000BoxType type = boxInfo.getType();
        if (type == null)
            return null;
        switch (type)
        {
            case signatureBox: return new SignatureBox(boxInfo);
            case fileTypeBox: return new FileTypeBox(boxInfo);
            case jp2HeaderBox: return new JP2HeaderBox(boxInfo);
            case imageHeaderBox: return new ImageHeaderBox(boxInfo);
            case bitsPerComponentBox: return new BitsPerComponentBox(boxInfo);
            case colourSpecificationBox: return new ColourSpecificationBox(boxInfo);
            case paletteBox: return new PaletteBox(boxInfo);
            case componentMappingBox: return new ComponentMappingBox(boxInfo);
            case channelDefinitionBox: return new ChannelDefinitionBox(boxInfo);
            case resolutionBox: return new ResolutionBox(boxInfo);
            case captureResolutionBox: return new CaptureResolutionBox(boxInfo);
            case defaultDisplayResolutionBox: return new DefaultDisplayResolutionBox(boxInfo);
            case contiguousCodeStreamBox: return new ContiguousCodestreamBox(boxInfo);
            case intellectualPropertyBox: return new IntellectualPropertyBox(boxInfo);
            case xmlBox: return new XMLBox(boxInfo);
            case uuidBox: return new UUIDBox(boxInfo);
            case uuidInfoBox: return new UUIDInfoBox(boxInfo);
            case uuidListBox: return new UUIDListBox(boxInfo);
            case dataEntryURLBox: return new DataEntryURLBox(boxInfo);
            case readerRequirementsBox: return new ReaderRequirementsBox(boxInfo);
            case labelBox: return new LabelBox(boxInfo);
            case codestreamHeaderBox: return new CodestreamHeaderBox(boxInfo);
            case compositingLayerHeaderBox: return new CompositingLayerHeaderBox(boxInfo);
            case colourGroupBox: return new ColourGroupBox(boxInfo);
            case opacityBox: return new OpacityBox(boxInfo);
            case codestreamRegistrationBox: return new CodestreamRegistrationBox(boxInfo);
            case dataReferenceBox: return new DataReferenceBox(boxInfo);
            case fragmentTableBox: return new FragmentTableBox(boxInfo);
            case fragmentListBox: return new FragmentListBox(boxInfo);
            case mediaDataBox: return new MediaDataBox(boxInfo);
            case compositionBox: return new CompositionBox(boxInfo);
            case compositionOptionsBox: return new CompositionOptionsBox(boxInfo);
            case instructionSetBox: return new InstructionSetBox(boxInfo);
            case desiredReproductionsBox: return new DesiredReproductionsBox(boxInfo);
            case graphicsTechStandardOutputBox: return new GraphicsTechnologyStandardOutputBox(boxInfo);
            case roiDescriptionBox: return new ROIDescriptionBox(boxInfo);
            case crossReferenceBox: return new CrossReferenceBox(boxInfo);
            case associationBox: return new AssociationBox(boxInfo);
            // Built with its no-argument constructor and given the header through the protected
            // boxInfo field, which this class can set because it shares the package.
            case numberListBox:
                NumberListBox numberListBox = new NumberListBox();
                numberListBox.boxInfo = boxInfo;
                return numberListBox;
            case binaryFilterBox: return new BinaryFilterBox(boxInfo);
            case digitalSignatureBox: return new DigitalSignatureBox(boxInfo);
            case mpeg7BinaryBox: return new MPEG7BinaryBox(boxInfo);
            case freeBox: return new FreeBox(boxInfo);
            // Any type without a case here also gives null and is dropped like an unknown one.
            default: return null;
        }
    }
}
