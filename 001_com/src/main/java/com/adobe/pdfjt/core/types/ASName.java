/*
 * Interns PDF names. A trie keyed by byte sequences holds one ASName for each distinct byte
 * string, so getName either returns the stored instance or copies the bytes, builds a new one and
 * adds it. create turns a Java string into bytes and goes through getName, as do all the k_
 * constants while the class initializes. Because of the interning, equals is identity and the hash
 * is computed once from the bytes. asString, toString and write turn the bytes back into text;
 * write adds '/' and #xx escapes. The trie and the empty name share the class lock.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A PDF name. Names are interned: there is one ASName for each byte sequence, so names can be
 * compared with ==. The bytes are the name as it reads once the #xx escapes of the PDF syntax are
 * resolved; the leading '/' is not part of them.
 *
 * The k_ constants are the names the toolkit uses; each holds the PDF name it stands for.
 */
public final class ASName extends ASObject implements Comparable<ASName>
{
    /**
     * All names made so far, looked up by their bytes. Guarded by the class lock.
     */
    private static final ASNameTrie names = new ASNameTrie();

    /**
     * The bytes of the name. Never changed after construction.
     */
    private final byte[] bytes;

    /**
     * Computed once from the bytes.
     */
    private final int hash;

    /**
     * Private so that every instance comes from getName and is unique for its bytes. getName
     * always passes a fresh copy, so no caller holds the array and the hash taken here stays
     * valid.
     */
    private ASName(byte[] bytes)
    {
        this.bytes = bytes;
        this.hash = Arrays.hashCode(bytes);
    }

    /**
     * Returns the name for the string. Characters up to U+00FF each give one byte; a string with
     * any character above that is taken as UTF-8.
     */
    public static ASName create(String name)
    {
        // Example: create("Type") gives the bytes 0x54 0x79 0x70 0x65 and returns the same object
        // as k_Type.
        return getName(toBytes(name));
    }

    /**
     * Returns the name for all bytes of the array.
     */
    public static ASName getName(byte[] name)
    {
        // Uses the whole array. A null array throws NullPointerException at name.length.
        return getName(name, 0, name.length);
    }

    /**
     * Returns the name for length bytes of the array from offset on. The bytes are copied, so the
     * array may be reused by the caller.
     */
    public static synchronized ASName getName(byte[] name, int offset, int length)
    {
        // Search and insert run under the class lock, so two threads asking for the same new bytes
        // get one instance.
        ASName result = names.find(name, offset, offset + length);
        if (result == null)
        {
            // copyOfRange copies only the requested range, so a large parse buffer that the caller
            // reuses is not kept.
            result = new ASName(Arrays.copyOfRange(name, offset, offset + length));
            // The trie keeps no name at its root, so the empty name is kept aside.
            if (length == 0)
            {
                if (empty == null)
                {
                    empty = result;
                }
                return empty;
            }
            // Only names of length 1 or more are added. The empty name is never added to the trie,
            // so for length 0 the branch above runs on every call, and every call after the first
            // returns the stored instance.
            names.add(result);
        }
        return result;
    }

    /**
     * The one empty name, made on first use.
     */
    private static ASName empty;

    /**
     * Example: "Lab" has all its characters below 0x100, so it becomes three bytes through
     * ISO-8859-1.
     */
    private static byte[] toBytes(String name)
    {
        for (int i = 0; i < name.length(); i++)
        {
            // A single character above 0xFF switches the whole string to UTF-8. "é" alone gives
            // the one byte 0xE9, but "é€" gives 0xC3 0xA9 for é, followed by the three UTF-8 bytes
            // of €.
            if (name.charAt(i) > 0xff)
            {
                return name.getBytes(StandardCharsets.UTF_8);
            }
        }
        return name.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A copy of the bytes of the name.
     */
    public byte[] getBytes()
    {
        // A copy keeps the stored bytes, and with them the cached hash and the trie entry, from
        // being changed.
        return bytes.clone();
    }

    /**
     * The name as a string, one character per byte (ISO-8859-1).
     */
    public String asString()
    {
        return asString(true);
    }

    /**
     * @param unescaped true for the characters of the name, one per byte; false for the name as
     *        written in PDF syntax, without the leading '/', where delimiters, '#' and bytes outside
     *        '!'..'~' appear as #xx.
     */
    public String asString(boolean unescaped)
    {
        if (unescaped)
        {
            // ISO-8859-1 maps each byte to the character of the same value. A name made from
            // Latin-1 text reads back as it was; one made through UTF-8 shows its encoded bytes,
            // so create("€").asString() has three characters.
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
        return new String(escaped(), StandardCharsets.ISO_8859_1);
    }

    private byte[] escaped()
    {
        // At worst every byte becomes three, so bytes.length * 3 always fits. copyOf then trims to
        // the n bytes used.
        byte[] out = new byte[bytes.length * 3];
        int n = 0;
        for (byte b : bytes)
        {
            int c = b & 0xff;
            // Bytes below '!' (0x21) or above '~' (0x7E), '#' and the listed delimiters are
            // escaped: a space gives #20, '#' gives #23 and byte 0xE9 gives #E9.
            if (c < 0x21 || c > 0x7e || "#()<>[]{}/%".indexOf(c) >= 0)
            {
                out[n++] = '#';
                // forDigit gives lowercase letters, so they are upper-cased: 0xAB gives 'a' and
                // 'b', written as AB.
                out[n++] = (byte) Character.toUpperCase(Character.forDigit(c >> 4, 16));
                out[n++] = (byte) Character.toUpperCase(Character.forDigit(c & 0xf, 16));
            }
            else
            {
                out[n++] = b;
            }
        }
        return Arrays.copyOf(out, n);
    }

    /**
     * Writes the name in PDF syntax: '/' and the escaped bytes.
     */
    @Override
    public void write(OutputByteStream os) throws PDFIOException
    {
        try
        {
            // An IOException is wrapped in PDFIOException. If it fails on the escaped bytes, '/'
            // may already have been written.
            os.write('/');
            os.write(escaped());
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Orders names by their bytes, compared unsigned.
     */
    public int compareTo(ASName other)
    {
        // Unsigned comparison with a shorter prefix first: "A" < "AA" < "B". Byte 0xE9 sorts after
        // 'z' (0x7A), where a signed compare would put it first.
        return Arrays.compareUnsigned(bytes, other.bytes);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Identity is enough because getName never makes two instances with the same bytes.
        return this == obj;
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode over the bytes: "AA" gives 31 * (31 + 65) + 65 = 3041.
        return hash;
    }

    @Override
    public String toString()
    {
        // The same as asString(): one character per byte, with no '/' and no escapes.
        return asString(true);
    }

    /**
     * Static fields are initialized in text order. names, declared above, is set before these
     * create calls run, so moving a constant above it would make create fail with a
     * NullPointerException. '3' (0x33) needs no escape, so this name writes as /3D.
     */
    public static final ASName k_3D = create("3D");
    public static final ASName k_3DA = create("3DA");
    public static final ASName k_3DBG = create("3DBG");
    public static final ASName k_3DC = create("3DC");
    public static final ASName k_3DD = create("3DD");
    public static final ASName k_3DLightingScheme = create("3DLightingScheme");
    public static final ASName k_3DMarkup = create("3DMarkup");
    public static final ASName k_3DMeasure = create("3DMeasure");
    public static final ASName k_3DNode = create("3DNode");
    public static final ASName k_3DRef = create("3DRef");
    public static final ASName k_3DRenderMode = create("3DRenderMode");
    public static final ASName k_3DV = create("3DV");
    public static final ASName k_3DView = create("3DView");
    /**
     * A one-byte name whose hash is 31 * 1 + 65 = 96.
     */
    public static final ASName k_A = create("A");
    public static final ASName k_A85 = create("A85");
    /**
     * The bytes 0x41 0x41. It sorts after k_A, its prefix, and before k_AC.
     */
    public static final ASName k_AA = create("AA");
    public static final ASName k_AC = create("AC");
    public static final ASName k_AD3 = create("AD3");
    public static final ASName k_ADBE = create("ADBE");
    /**
     * The underscore here is part of the name, byte 0x5F, and is written unescaped. The name sorts
     * after k_ADBE, its prefix.
     */
    public static final ASName k_ADBE_CompoundType = create("ADBE_CompoundType");
    /**
     * Differs from k_AESV3 only in the last byte, '2' (0x32) against '3' (0x33), so compareTo
     * places it first, and the two are distinct objects.
     */
    public static final ASName k_AESV2 = create("AESV2");
    public static final ASName k_AESV3 = create("AESV3");
    public static final ASName k_AF = create("AF");
    public static final ASName k_AFRelationship = create("AFRelationship");
    public static final ASName k_AHx = create("AHx");
    public static final ASName k_AIS = create("AIS");
    public static final ASName k_ALaw = create("ALaw");
    public static final ASName k_AN = create("AN");
    public static final ASName k_ANF = create("ANF");
    public static final ASName k_AP = create("AP");
    public static final ASName k_AS = create("AS");
    /**
     * 13 bytes. escaped() allocates 39 and trims back to 13, because no byte here needs escaping.
     */
    public static final ASName k_ASCII85Decode = create("ASCII85Decode");
    public static final ASName k_ASCIIHexDecode = create("ASCIIHexDecode");
    public static final ASName k_AU = create("AU");
    /**
     * Sorts after k_AU: at the second byte, 'b' (0x62) is above 'U' (0x55), as every lowercase
     * ASCII letter is above every uppercase one.
     */
    public static final ASName k_Absolute = create("Absolute");
    public static final ASName k_AbsoluteColorimetric = create("AbsoluteColorimetric");
    public static final ASName k_AcroForm = create("AcroForm");
    public static final ASName k_AcroFormInteract = create("AcroFormInteract");
    public static final ASName k_Action = create("Action");
    public static final ASName k_ActualText = create("ActualText");
    public static final ASName k_Add = create("Add");
    public static final ASName k_All = create("All");
    public static final ASName k_AllOff = create("AllOff");
    public static final ASName k_AllOn = create("AllOn");
    public static final ASName k_Alt = create("Alt");
    public static final ASName k_Alternate = create("Alternate");
    public static final ASName k_AlternatePresentations = create("AlternatePresentations");
    public static final ASName k_Alternates = create("Alternates");
    public static final ASName k_And = create("And");
    public static final ASName k_Annot = create("Annot");
    public static final ASName k_AnnotStates = create("AnnotStates");
    public static final ASName k_Annotation = create("Annotation");
    public static final ASName k_Annots = create("Annots");
    public static final ASName k_AnyOff = create("AnyOff");
    public static final ASName k_AnyOn = create("AnyOn");
    public static final ASName k_ArtBox = create("ArtBox");
    public static final ASName k_Ascent = create("Ascent");
    public static final ASName k_Aspect = create("Aspect");
    public static final ASName k_Asset = create("Asset");
    public static final ASName k_Attachment = create("Attachment");
    public static final ASName k_AttachmentEditing = create("AttachmentEditing");
    public static final ASName k_AuthEvent = create("AuthEvent");
    public static final ASName k_Author = create("Author");
    /**
     * A one-byte name whose hash is 31 + 66 = 97.
     */
    public static final ASName k_B = create("B");
    public static final ASName k_BBox = create("BBox");
    public static final ASName k_BC = create("BC");
    public static final ASName k_BDC = create("BDC");
    public static final ASName k_BE = create("BE");
    public static final ASName k_BG = create("BG");
    public static final ASName k_BG2 = create("BG2");
    public static final ASName k_BI = create("BI");
    public static final ASName k_BM = create("BM");
    public static final ASName k_BMC = create("BMC");
    public static final ASName k_BPC = create("BPC");
    public static final ASName k_BS = create("BS");
    /**
     * '*' (0x2A) is neither below '!' nor in the escape list, so this writes as /B*.
     */
    public static final ASName k_BStar = create("B*");
    /**
     * Spelled like a content operator, but as an ASName it always writes with a leading '/', as
     * /BT.
     */
    public static final ASName k_BT = create("BT");
    public static final ASName k_BU = create("BU");
    public static final ASName k_BX = create("BX");
    public static final ASName k_Background = create("Background");
    public static final ASName k_Barcode = create("Barcode");
    public static final ASName k_BarcodePlaintext = create("BarcodePlaintext");
    public static final ASName k_Base = create("Base");
    public static final ASName k_BaseEncoding = create("BaseEncoding");
    public static final ASName k_BaseFont = create("BaseFont");
    public static final ASName k_BaseState = create("BaseState");
    public static final ASName k_BaseVersion = create("BaseVersion");
    public static final ASName k_BatesN = create("BatesN");
    public static final ASName k_Binding = create("Binding");
    public static final ASName k_BindingMaterialName = create("BindingMaterialName");
    public static final ASName k_BitsPerComponent = create("BitsPerComponent");
    public static final ASName k_BitsPerFlag = create("BitsPerFlag");
    public static final ASName k_BitsPerSample = create("BitsPerSample");
    public static final ASName k_BlackIs1 = create("BlackIs1");
    public static final ASName k_BlackPoint = create("BlackPoint");
    public static final ASName k_BleedBox = create("BleedBox");
    public static final ASName k_Border = create("Border");
    public static final ASName k_BoundingBox = create("BoundingBox");
    public static final ASName k_Bounds = create("Bounds");
    public static final ASName k_BoxColorInfo = create("BoxColorInfo");
    public static final ASName k_Btn = create("Btn");
    public static final ASName k_ByteRange = create("ByteRange");
    public static final ASName k_C = create("C");
    /**
     * Digits sort before letters, so "C0" and "C1" come before "C2W" and "CA" in compareTo order.
     */
    public static final ASName k_C0 = create("C0");
    public static final ASName k_C1 = create("C1");
    public static final ASName k_C2W = create("C2W");
    public static final ASName k_CA = create("CA");
    public static final ASName k_CCF = create("CCF");
    public static final ASName k_CCITTFaxDecode = create("CCITTFaxDecode");
    public static final ASName k_CF = create("CF");
    public static final ASName k_CFM = create("CFM");
    public static final ASName k_CIDFontType0 = create("CIDFontType0");
    public static final ASName k_CIDFontType2 = create("CIDFontType2");
    public static final ASName k_CIDSet = create("CIDSet");
    public static final ASName k_CIDSystemInfo = create("CIDSystemInfo");
    public static final ASName k_CIDToGIDMap = create("CIDToGIDMap");
    public static final ASName k_CL = create("CL");
    public static final ASName k_CMD = create("CMD");
    /**
     * Sorts before k_CMap because its third byte, 'Y' (0x59), is below 'a' (0x61).
     */
    public static final ASName k_CMYK = create("CMYK");
    public static final ASName k_CMap = create("CMap");
    public static final ASName k_CMapName = create("CMapName");
    public static final ASName k_CO = create("CO");
    public static final ASName k_COFF = create("COFF");
    public static final ASName k_CP = create("CP");
    public static final ASName k_CS = create("CS");
    public static final ASName k_CSTYLE = create("CSTYLE");
    public static final ASName k_CT = create("CT");
    public static final ASName k_CV = create("CV");
    public static final ASName k_CYX = create("CYX");
    public static final ASName k_CalCMYK = create("CalCMYK");
    public static final ASName k_CalGray = create("CalGray");
    public static final ASName k_CalRGB = create("CalRGB");
    public static final ASName k_Cap = create("Cap");
    public static final ASName k_CapHeight = create("CapHeight");
    public static final ASName k_CardBackground = create("CardBackground");
    public static final ASName k_CardBorder = create("CardBorder");
    public static final ASName k_Caret = create("Caret");
    public static final ASName k_Catalog = create("Catalog");
    public static final ASName k_Center = create("Center");
    public static final ASName k_Cert = create("Cert");
    public static final ASName k_Ch = create("Ch");
    public static final ASName k_CharProcs = create("CharProcs");
    public static final ASName k_CharSet = create("CharSet");
    public static final ASName k_CheckSum = create("CheckSum");
    public static final ASName k_Circle = create("Circle");
    public static final ASName k_ClassMap = create("ClassMap");
    public static final ASName k_Cloud = create("Cloud");
    public static final ASName k_ColSpan = create("ColSpan");
    public static final ASName k_Collection = create("Collection");
    public static final ASName k_CollectionEditing = create("CollectionEditing");
    public static final ASName k_Color = create("Color");
    public static final ASName k_ColorBurn = create("ColorBurn");
    public static final ASName k_ColorDodge = create("ColorDodge");
    public static final ASName k_ColorSpace = create("ColorSpace");
    public static final ASName k_ColorTransform = create("ColorTransform");
    public static final ASName k_ColorType = create("ColorType");
    public static final ASName k_ColorantTable = create("ColorantTable");
    public static final ASName k_Colorants = create("Colorants");
    public static final ASName k_Colors = create("Colors");
    public static final ASName k_Columns = create("Columns");
    public static final ASName k_Comments = create("Comments");
    public static final ASName k_Compatible = create("Compatible");
    public static final ASName k_Condensed = create("Condensed");
    public static final ASName k_Configs = create("Configs");
    public static final ASName k_ContactInfo = create("ContactInfo");
    public static final ASName k_Contents = create("Contents");
    public static final ASName k_Coords = create("Coords");
    public static final ASName k_Copy = create("Copy");
    public static final ASName k_Count = create("Count");
    public static final ASName k_Courier = create("Courier");
    /**
     * The '_' in the field name stands for the '-' in the name, which is "Courier-Bold". The '-'
     * (0x2D) is written as it is. CoreFontUtils, which also uses create, gets this same instance
     * for that key.
     */
    public static final ASName k_Courier_Bold = create("Courier-Bold");
    public static final ASName k_Courier_BoldOblique = create("Courier-BoldOblique");
    public static final ASName k_Courier_Oblique = create("Courier-Oblique");
    public static final ASName k_Create = create("Create");
    public static final ASName k_CreationDate = create("CreationDate");
    public static final ASName k_Creator = create("Creator");
    public static final ASName k_CreatorInfo = create("CreatorInfo");
    public static final ASName k_CropBox = create("CropBox");
    public static final ASName k_CropFixed = create("CropFixed");
    public static final ASName k_CropRect = create("CropRect");
    public static final ASName k_Crypt = create("Crypt");
    public static final ASName k_CryptFilter = create("CryptFilter");
    public static final ASName k_CuePoints = create("CuePoints");
    public static final ASName k_D = create("D");
    public static final ASName k_DA = create("DA");
    public static final ASName k_DCS = create("DCS");
    public static final ASName k_DCT = create("DCT");
    public static final ASName k_DCTDecode = create("DCTDecode");
    public static final ASName k_DIS = create("DIS");
    public static final ASName k_DL = create("DL");
    public static final ASName k_DOS = create("DOS");
    public static final ASName k_DP = create("DP");
    public static final ASName k_DPM = create("DPM");
    public static final ASName k_DPart = create("DPart");
    public static final ASName k_DPartInteract = create("DPartInteract");
    public static final ASName k_DPartRoot = create("DPartRoot");
    public static final ASName k_DPartRootNode = create("DPartRootNode");
    public static final ASName k_DParts = create("DParts");
    public static final ASName k_DR = create("DR");
    public static final ASName k_DS = create("DS");
    /**
     * k_DSm and k_DSn differ only in the last byte, 'm' (0x6D) against 'n' (0x6E).
     */
    public static final ASName k_DSm = create("DSm");
    public static final ASName k_DSn = create("DSn");
    public static final ASName k_DU = create("DU");
    public static final ASName k_DV = create("DV");
    public static final ASName k_DW = create("DW");
    public static final ASName k_DW2 = create("DW2");
    /**
     * 22 bytes, all printable and without delimiters, so write() emits exactly 23 bytes including
     * the '/'.
     */
    public static final ASName k_DamagedRowsBeforeError = create("DamagedRowsBeforeError");
    public static final ASName k_Darken = create("Darken");
    public static final ASName k_Data = create("Data");
    public static final ASName k_Decode = create("Decode");
    public static final ASName k_DecodeParms = create("DecodeParms");
    public static final ASName k_Default = create("Default");
    public static final ASName k_DefaultCMYK = create("DefaultCMYK");
    public static final ASName k_DefaultForPrinting = create("DefaultForPrinting");
    public static final ASName k_DefaultGray = create("DefaultGray");
    public static final ASName k_DefaultRGB = create("DefaultRGB");
    public static final ASName k_Delete = create("Delete");
    public static final ASName k_Desc = create("Desc");
    public static final ASName k_DescendantFonts = create("DescendantFonts");
    public static final ASName k_Descent = create("Descent");
    public static final ASName k_Design = create("Design");
    public static final ASName k_Dest = create("Dest");
    public static final ASName k_DestOutputProfileRef = create("DestOutputProfileRef");
    public static final ASName k_Dests = create("Dests");
    public static final ASName k_DeviceCMYK = create("DeviceCMYK");
    public static final ASName k_DeviceColorant = create("DeviceColorant");
    public static final ASName k_DeviceGray = create("DeviceGray");
    public static final ASName k_DeviceN = create("DeviceN");
    public static final ASName k_DeviceRGB = create("DeviceRGB");
    /**
     * The prefix of k_Difference and k_Differences, so it comes first in compareTo order.
     */
    public static final ASName k_Di = create("Di");
    public static final ASName k_Difference = create("Difference");
    public static final ASName k_Differences = create("Differences");
    public static final ASName k_DigSig = create("DigSig");
    public static final ASName k_DigSigMDP = create("DigSigMDP");
    public static final ASName k_DigSigValidation = create("DigSigValidation");
    public static final ASName k_DigestValue = create("DigestValue");
    public static final ASName k_DisableNonGoToActions = create("DisableNonGoToActions");
    public static final ASName k_DisplayActionInfo = create("DisplayActionInfo");
    public static final ASName k_DisplayAnnotationContents = create("DisplayAnnotationContents");
    public static final ASName k_DisplayEmbeddedFiles = create("DisplayEmbeddedFiles");
    public static final ASName k_Dm = create("Dm");
    /**
     * "Dm" < "Do" < "DocMDP": 'm' is below 'o', and "Do" is a prefix of the third name.
     */
    public static final ASName k_Do = create("Do");
    public static final ASName k_DocMDP = create("DocMDP");
    public static final ASName k_DocSettings = create("DocSettings");
    public static final ASName k_DocTimeStamp = create("DocTimeStamp");
    public static final ASName k_Domain = create("Domain");
    /**
     * A one-byte name, '"' (0x22). The quote is not in the escape list, so write() gives /" and
     * nothing more.
     */
    public static final ASName k_DoubleQuote = create("\"");
    /**
     * Follows k_DoubleQuote in field order, while in byte order '"' (0x22) comes before every
     * letter.
     */
    public static final ASName k_Dp = create("Dp");
    public static final ASName k_E = create("E");
    public static final ASName k_EA = create("EA");
    public static final ASName k_EF = create("EF");
    public static final ASName k_EFOpen = create("EFOpen");
    public static final ASName k_EI = create("EI");
    public static final ASName k_EMC = create("EMC");
    public static final ASName k_EPSG = create("EPSG");
    public static final ASName k_ET = create("ET");
    public static final ASName k_EX = create("EX");
    public static final ASName k_EarlyChange = create("EarlyChange");
    public static final ASName k_Embedded = create("Embedded");
    public static final ASName k_EmbeddedFiles = create("EmbeddedFiles");
    public static final ASName k_EnableJavaScripts = create("EnableJavaScripts");
    public static final ASName k_Encode = create("Encode");
    public static final ASName k_EncodedByteAlign = create("EncodedByteAlign");
    public static final ASName k_Encoding = create("Encoding");
    public static final ASName k_Encrypt = create("Encrypt");
    public static final ASName k_EncryptMetadata = create("EncryptMetadata");
    public static final ASName k_Encryption = create("Encryption");
    public static final ASName k_End = create("End");
    public static final ASName k_EndOfBlock = create("EndOfBlock");
    public static final ASName k_EndOfLine = create("EndOfLine");
    public static final ASName k_ExData = create("ExData");
    public static final ASName k_Exclusion = create("Exclusion");
    public static final ASName k_Expanded = create("Expanded");
    public static final ASName k_Export = create("Export");
    public static final ASName k_ExportState = create("ExportState");
    public static final ASName k_ExtGState = create("ExtGState");
    public static final ASName k_Extend = create("Extend");
    public static final ASName k_Extends = create("Extends");
    public static final ASName k_ExtensionLevel = create("ExtensionLevel");
    public static final ASName k_ExtraCondensed = create("ExtraCondensed");
    public static final ASName k_ExtraExpanded = create("ExtraExpanded");
    public static final ASName k_F = create("F");
    public static final ASName k_FC = create("FC");
    public static final ASName k_FDF = create("FDF");
    public static final ASName k_FDecodeParms = create("FDecodeParms");
    public static final ASName k_FFilter = create("FFilter");
    public static final ASName k_FG = create("FG");
    /**
     * "FL" and k_Fl are distinct names: 'L' (0x4C) sorts before 'l' (0x6C), and equals between
     * them is false.
     */
    public static final ASName k_FL = create("FL");
    public static final ASName k_FOV = create("FOV");
    public static final ASName k_FS = create("FS");
    public static final ASName k_FT = create("FT");
    public static final ASName k_FWParams = create("FWParams");
    public static final ASName k_Far = create("Far");
    public static final ASName k_Ff = create("Ff");
    public static final ASName k_Fields = create("Fields");
    public static final ASName k_FileAttachment = create("FileAttachment");
    public static final ASName k_Filespec = create("Filespec");
    public static final ASName k_FillIn = create("FillIn");
    public static final ASName k_Filter = create("Filter");
    public static final ASName k_First = create("First");
    public static final ASName k_FirstChar = create("FirstChar");
    public static final ASName k_Fit = create("Fit");
    public static final ASName k_FitB = create("FitB");
    public static final ASName k_FitBH = create("FitBH");
    public static final ASName k_FitBV = create("FitBV");
    public static final ASName k_FitH = create("FitH");
    public static final ASName k_FitR = create("FitR");
    public static final ASName k_FitV = create("FitV");
    public static final ASName k_FixedPrint = create("FixedPrint");
    public static final ASName k_Fl = create("Fl");
    public static final ASName k_Flags = create("Flags");
    public static final ASName k_Flash = create("Flash");
    public static final ASName k_FlashVars = create("FlashVars");
    public static final ASName k_FlateDecode = create("FlateDecode");
    public static final ASName k_Fo = create("Fo");
    public static final ASName k_Font = create("Font");
    public static final ASName k_FontBBox = create("FontBBox");
    public static final ASName k_FontDescriptor = create("FontDescriptor");
    public static final ASName k_FontFamily = create("FontFamily");
    public static final ASName k_FontFauxing = create("FontFauxing");
    public static final ASName k_FontFile = create("FontFile");
    public static final ASName k_FontFile2 = create("FontFile2");
    public static final ASName k_FontFile3 = create("FontFile3");
    public static final ASName k_FontMatrix = create("FontMatrix");
    public static final ASName k_FontName = create("FontName");
    public static final ASName k_FontStretch = create("FontStretch");
    public static final ASName k_FontWeight = create("FontWeight");
    public static final ASName k_Form = create("Form");
    public static final ASName k_FormEx = create("FormEx");
    public static final ASName k_FormType = create("FormType");
    public static final ASName k_FreeText = create("FreeText");
    public static final ASName k_FreeTextCallout = create("FreeTextCallout");
    public static final ASName k_FullSave = create("FullSave");
    public static final ASName k_FunctionType = create("FunctionType");
    public static final ASName k_Functions = create("Functions");
    public static final ASName k_G = create("G");
    public static final ASName k_GCS = create("GCS");
    public static final ASName k_GEO = create("GEO");
    public static final ASName k_GEOGCS = create("GEOGCS");
    public static final ASName k_GPTS = create("GPTS");
    public static final ASName k_GTS_PDFA1 = create("GTS_PDFA1");
    public static final ASName k_GTS_PDFX = create("GTS_PDFX");
    public static final ASName k_Gamma = create("Gamma");
    public static final ASName k_Geospatial2D = create("Geospatial2D");
    public static final ASName k_Geospatial3D = create("Geospatial3D");
    public static final ASName k_GoTo = create("GoTo");
    public static final ASName k_GoTo3DView = create("GoTo3DView");
    public static final ASName k_GoToDp = create("GoToDp");
    public static final ASName k_GoToE = create("GoToE");
    public static final ASName k_GoToR = create("GoToR");
    public static final ASName k_GrayMap = create("GrayMap");
    public static final ASName k_Group = create("Group");
    public static final ASName k_H = create("H");
    public static final ASName k_HAlign = create("HAlign");
    public static final ASName k_HF = create("HF");
    public static final ASName k_HI = create("HI");
    public static final ASName k_HOffset = create("HOffset");
    public static final ASName k_HT = create("HT");
    public static final ASName k_HTP = create("HTP");
    public static final ASName k_HalftoneName = create("HalftoneName");
    public static final ASName k_HalftoneType = create("HalftoneType");
    public static final ASName k_HardLight = create("HardLight");
    public static final ASName k_Headers = create("Headers");
    public static final ASName k_Height = create("Height");
    /**
     * Sorts right after k_Height, its prefix, and both are interned separately.
     */
    public static final ASName k_Height2 = create("Height2");
    /**
     * The first name in CoreFontUtils' first row. Because that class builds its keys with create,
     * its key for "Helvetica" is this instance.
     */
    public static final ASName k_Helvetica = create("Helvetica");
    public static final ASName k_Helvetica_Bold = create("Helvetica-Bold");
    public static final ASName k_Helvetica_BoldOblique = create("Helvetica-BoldOblique");
    public static final ASName k_Helvetica_Oblique = create("Helvetica-Oblique");
    public static final ASName k_HiddenWireframe = create("HiddenWireframe");
    public static final ASName k_Hide = create("Hide");
    public static final ASName k_Highlight = create("Highlight");
    public static final ASName k_Hue = create("Hue");
    public static final ASName k_I = create("I");
    public static final ASName k_IC = create("IC");
    public static final ASName k_ICCBased = create("ICCBased");
    public static final ASName k_ICCVersion = create("ICCVersion");
    public static final ASName k_ID = create("ID");
    public static final ASName k_IDTree = create("IDTree");
    public static final ASName k_IF = create("IF");
    public static final ASName k_IM = create("IM");
    public static final ASName k_IN = create("IN");
    public static final ASName k_IRT = create("IRT");
    public static final ASName k_ISO_PDFE1 = create("ISO_PDFE1");
    public static final ASName k_IT = create("IT");
    public static final ASName k_Identity = create("Identity");
    /**
     * The bytes are "Identity-H". It sorts after k_Identity, its prefix, and before k_Identity_V,
     * since 'H' is below 'V'.
     */
    public static final ASName k_Identity_H = create("Identity-H");
    public static final ASName k_Identity_V = create("Identity-V");
    public static final ASName k_IgnoreDeviceGS = create("IgnoreDeviceGS");
    public static final ASName k_IgnoreDocInfo = create("IgnoreDocInfo");
    public static final ASName k_IgnoreThumbs = create("IgnoreThumbs");
    public static final ASName k_IgnoreTransitions = create("IgnoreTransitions");
    public static final ASName k_Illustration = create("Illustration");
    public static final ASName k_Image = create("Image");
    public static final ASName k_ImageMask = create("ImageMask");
    public static final ASName k_ImageType = create("ImageType");
    public static final ASName k_Import = create("Import");
    public static final ASName k_ImportData = create("ImportData");
    public static final ASName k_IncludedImageDimensions = create("IncludedImageDimensions");
    public static final ASName k_IncludedImageQuality = create("IncludedImageQuality");
    public static final ASName k_Ind = create("Ind");
    public static final ASName k_Index = create("Index");
    public static final ASName k_Indexed = create("Indexed");
    public static final ASName k_Info = create("Info");
    public static final ASName k_Ink = create("Ink");
    public static final ASName k_InkList = create("InkList");
    public static final ASName k_Inks = create("Inks");
    public static final ASName k_Instance = create("Instance");
    public static final ASName k_Intent = create("Intent");
    public static final ASName k_Interpolate = create("Interpolate");
    public static final ASName k_IsMap = create("IsMap");
    public static final ASName k_ItalicAngle = create("ItalicAngle");
    public static final ASName k_J = create("J");
    public static final ASName k_JBIG2Decode = create("JBIG2Decode");
    public static final ASName k_JBIG2Globals = create("JBIG2Globals");
    public static final ASName k_JPXDecode = create("JPXDecode");
    public static final ASName k_JS = create("JS");
    public static final ASName k_JavaScript = create("JavaScript");
    public static final ASName k_K = create("K");
    public static final ASName k_Keywords = create("Keywords");
    public static final ASName k_Kids = create("Kids");
    public static final ASName k_L = create("L");
    public static final ASName k_LC = create("LC");
    public static final ASName k_LD3 = create("LD3");
    public static final ASName k_LE = create("LE");
    public static final ASName k_LI = create("LI");
    public static final ASName k_LJ = create("LJ");
    public static final ASName k_LL = create("LL");
    public static final ASName k_LLE = create("LLE");
    public static final ASName k_LLO = create("LLO");
    public static final ASName k_LPTS = create("LPTS");
    public static final ASName k_LS = create("LS");
    public static final ASName k_LW = create("LW");
    public static final ASName k_LZW = create("LZW");
    /**
     * k_LZW is its prefix, so compareTo puts k_LZW first. The two names share no instance.
     */
    public static final ASName k_LZWDecode = create("LZWDecode");
    public static final ASName k_Lab = create("Lab");
    public static final ASName k_Lang = create("Lang");
    public static final ASName k_Language = create("Language");
    public static final ASName k_Last = create("Last");
    public static final ASName k_LastChar = create("LastChar");
    public static final ASName k_LastModified = create("LastModified");
    public static final ASName k_Launch = create("Launch");
    public static final ASName k_Leading = create("Leading");
    public static final ASName k_Legal = create("Legal");
    public static final ASName k_Length = create("Length");
    /**
     * Follows k_Length, its prefix. The trailing digit keeps it a separate name.
     */
    public static final ASName k_Length1 = create("Length1");
    public static final ASName k_Level1 = create("Level1");
    public static final ASName k_Lighten = create("Lighten");
    public static final ASName k_Limits = create("Limits");
    public static final ASName k_Line = create("Line");
    public static final ASName k_Linearized = create("Linearized");
    public static final ASName k_Link = create("Link");
    public static final ASName k_ListMode = create("ListMode");
    public static final ASName k_Location = create("Location");
    public static final ASName k_Lock = create("Lock");
    public static final ASName k_Locked = create("Locked");
    public static final ASName k_Luminosity = create("Luminosity");
    public static final ASName k_M = create("M");
    public static final ASName k_M3N = create("M3N");
    public static final ASName k_MCD = create("MCD");
    public static final ASName k_MCID = create("MCID");
    public static final ASName k_MCR = create("MCR");
    public static final ASName k_MCS = create("MCS");
    /**
     * The hash works out as ((31 + 77) * 31 + 68) * 31 + 53 = 105949.
     */
    public static final ASName k_MD5 = create("MD5");
    /**
     * Made from the same string as k_Measure, so both fields hold a single object and k_MEASURE ==
     * k_Measure is true.
     */
    public static final ASName k_MEASURE = create("Measure");
    public static final ASName k_MH = create("MH");
    public static final ASName k_MK = create("MK");
    public static final ASName k_ML = create("ML");
    public static final ASName k_MMType1 = create("MMType1");
    public static final ASName k_MN = create("MN");
    public static final ASName k_MP = create("MP");
    public static final ASName k_MR = create("MR");
    public static final ASName k_MS = create("MS");
    public static final ASName k_MU = create("MU");
    public static final ASName k_Mac = create("Mac");
    public static final ASName k_MacExpertEncoding = create("MacExpertEncoding");
    public static final ASName k_MacRomanEncoding = create("MacRomanEncoding");
    public static final ASName k_MainImage = create("MainImage");
    public static final ASName k_MarkInfo = create("MarkInfo");
    public static final ASName k_MarkStyle = create("MarkStyle");
    public static final ASName k_Marked = create("Marked");
    public static final ASName k_Markup = create("Markup");
    public static final ASName k_Markup3D = create("Markup3D");
    public static final ASName k_Mask = create("Mask");
    public static final ASName k_Matrix = create("Matrix");
    public static final ASName k_Matte = create("Matte");
    public static final ASName k_Max = create("Max");
    public static final ASName k_MaxLen = create("MaxLen");
    /**
     * Created after k_MEASURE, so getName finds the stored name and returns it instead of building
     * a new one.
     */
    public static final ASName k_Measure = create("Measure");
    public static final ASName k_MediaBox = create("MediaBox");
    public static final ASName k_MediaClip = create("MediaClip");
    public static final ASName k_MediaClips = create("MediaClips");
    public static final ASName k_MediaCriteria = create("MediaCriteria");
    public static final ASName k_MediaDuration = create("MediaDuration");
    public static final ASName k_MediaOffset = create("MediaOffset");
    public static final ASName k_MediaPermissions = create("MediaPermissions");
    public static final ASName k_MediaPlayParams = create("MediaPlayParams");
    public static final ASName k_MediaPlayerInfo = create("MediaPlayerInfo");
    public static final ASName k_MediaPlayers = create("MediaPlayers");
    public static final ASName k_MediaScreenParams = create("MediaScreenParams");
    public static final ASName k_Metadata = create("Metadata");
    public static final ASName k_Min = create("Min");
    public static final ASName k_MinBitDepth = create("MinBitDepth");
    public static final ASName k_MinScreenSize = create("MinScreenSize");
    public static final ASName k_MissingWidth = create("MissingWidth");
    public static final ASName k_Mix = create("Mix");
    public static final ASName k_ModDate = create("ModDate");
    public static final ASName k_Modify = create("Modify");
    public static final ASName k_Movie = create("Movie");
    public static final ASName k_Multimedia = create("Multimedia");
    public static final ASName k_Multiply = create("Multiply");
    public static final ASName k_N = create("N");
    public static final ASName k_NA = create("NA");
    public static final ASName k_NM = create("NM");
    public static final ASName k_NP = create("NP");
    public static final ASName k_NR = create("NR");
    public static final ASName k_NU = create("NU");
    public static final ASName k_Name = create("Name");
    public static final ASName k_Named = create("Named");
    public static final ASName k_Names = create("Names");
    public static final ASName k_Navigation = create("Navigation");
    public static final ASName k_Near = create("Near");
    public static final ASName k_NeedAppearances = create("NeedAppearances");
    public static final ASName k_NeedsRendering = create("NeedsRendering");
    public static final ASName k_NewWindow = create("NewWindow");
    public static final ASName k_Next = create("Next");
    public static final ASName k_NoICCAlternates = create("NoICCAlternates");
    public static final ASName k_NoOp = create("NoOp");
    public static final ASName k_NodeNameList = create("NodeNameList");
    public static final ASName k_None = create("None");
    public static final ASName k_Normal = create("Normal");
    public static final ASName k_Not = create("Not");
    public static final ASName k_Note = create("Note");
    /**
     * A one-byte name whose hash is 31 + 79 = 110.
     */
    public static final ASName k_O = create("O");
    public static final ASName k_OB = create("OB");
    public static final ASName k_OBJR = create("OBJR");
    public static final ASName k_OC = create("OC");
    public static final ASName k_OCAutoStates = create("OCAutoStates");
    public static final ASName k_OCG = create("OCG");
    public static final ASName k_OCGs = create("OCGs");
    public static final ASName k_OCInteract = create("OCInteract");
    public static final ASName k_OCMD = create("OCMD");
    public static final ASName k_OCProperties = create("OCProperties");
    public static final ASName k_OFF = create("OFF");
    public static final ASName k_ON = create("ON");
    /**
     * Uppercase "OP" hashes to 110 * 31 + 80 = 3490, while lowercase k_op hashes to 142 * 31 + 112
     * = 4514. They are distinct names.
     */
    public static final ASName k_OP = create("OP");
    public static final ASName k_OPI = create("OPI");
    public static final ASName k_OPM = create("OPM");
    public static final ASName k_OS = create("OS");
    public static final ASName k_Obj = create("Obj");
    public static final ASName k_ObjStm = create("ObjStm");
    public static final ASName k_Online = create("Online");
    public static final ASName k_Open = create("Open");
    public static final ASName k_OpenAction = create("OpenAction");
    public static final ASName k_Operation = create("Operation");
    public static final ASName k_Opt = create("Opt");
    public static final ASName k_Or = create("Or");
    public static final ASName k_Order = create("Order");
    public static final ASName k_Ordering = create("Ordering");
    public static final ASName k_Org = create("Org");
    public static final ASName k_Outlines = create("Outlines");
    public static final ASName k_OutputIntentChoice = create("OutputIntentChoice");
    public static final ASName k_OutputIntents = create("OutputIntents");
    public static final ASName k_Overlay = create("Overlay");
    public static final ASName k_Overprint = create("Overprint");
    public static final ASName k_P = create("P");
    public static final ASName k_PA = create("PA");
    public static final ASName k_PC = create("PC");
    public static final ASName k_PCM = create("PCM");
    public static final ASName k_PD3 = create("PD3");
    public static final ASName k_PDF = create("PDF");
    public static final ASName k_PDU = create("PDU");
    public static final ASName k_PI = create("PI");
    public static final ASName k_PID = create("PID");
    public static final ASName k_PL = create("PL");
    public static final ASName k_PMD = create("PMD");
    public static final ASName k_PO = create("PO");
    public static final ASName k_PRC = create("PRC");
    public static final ASName k_PROJCS = create("PROJCS");
    public static final ASName k_PS = create("PS");
    public static final ASName k_PV = create("PV");
    public static final ASName k_Page = create("Page");
    public static final ASName k_PageElement = create("PageElement");
    public static final ASName k_PageLabel = create("PageLabel");
    public static final ASName k_PageLabels = create("PageLabels");
    public static final ASName k_PageLayout = create("PageLayout");
    public static final ASName k_PageMode = create("PageMode");
    public static final ASName k_Pages = create("Pages");
    public static final ASName k_PaintType = create("PaintType");
    public static final ASName k_Params = create("Params");
    public static final ASName k_Parent = create("Parent");
    public static final ASName k_ParentTree = create("ParentTree");
    public static final ASName k_ParentTreeNextKey = create("ParentTreeNextKey");
    public static final ASName k_Pattern = create("Pattern");
    public static final ASName k_PatternType = create("PatternType");
    public static final ASName k_Pause = create("Pause");
    public static final ASName k_Penalty = create("Penalty");
    public static final ASName k_Perceptual = create("Perceptual");
    public static final ASName k_Perms = create("Perms");
    public static final ASName k_Pg = create("Pg");
    public static final ASName k_PieceInfo = create("PieceInfo");
    public static final ASName k_Play = create("Play");
    public static final ASName k_PolyLine = create("PolyLine");
    public static final ASName k_Polygon = create("Polygon");
    public static final ASName k_Popup = create("Popup");
    public static final ASName k_Position = create("Position");
    public static final ASName k_Poster = create("Poster");
    public static final ASName k_Predictor = create("Predictor");
    public static final ASName k_Preferred = create("Preferred");
    public static final ASName k_PresSteps = create("PresSteps");
    public static final ASName k_PreserveRB = create("PreserveRB");
    public static final ASName k_Prev = create("Prev");
    public static final ASName k_Preview = create("Preview");
    public static final ASName k_PrimaryText = create("PrimaryText");
    public static final ASName k_Print = create("Print");
    public static final ASName k_PrintState = create("PrintState");
    public static final ASName k_PrinterMark = create("PrinterMark");
    public static final ASName k_Private = create("Private");
    public static final ASName k_ProcSet = create("ProcSet");
    public static final ASName k_Producer = create("Producer");
    public static final ASName k_ProfileCS = create("ProfileCS");
    public static final ASName k_ProfileName = create("ProfileName");
    public static final ASName k_Projection = create("Projection");
    /**
     * Like k_ADBE_CompoundType, the underscore is the name's own byte, 0x5F.
     */
    public static final ASName k_Prop_Build = create("Prop_Build");
    public static final ASName k_Properties = create("Properties");
    public static final ASName k_PtData = create("PtData");
    public static final ASName k_Q = create("Q");
    public static final ASName k_QuadPoints = create("QuadPoints");
    public static final ASName k_R = create("R");
    public static final ASName k_RBGroups = create("RBGroups");
    public static final ASName k_RC = create("RC");
    public static final ASName k_RD = create("RD");
    public static final ASName k_RD3 = create("RD3");
    public static final ASName k_RG = create("RG");
    public static final ASName k_RGB = create("RGB");
    public static final ASName k_RH = create("RH");
    public static final ASName k_RI = create("RI");
    public static final ASName k_RL = create("RL");
    public static final ASName k_RM = create("RM");
    public static final ASName k_RT = create("RT");
    public static final ASName k_RV = create("RV");
    public static final ASName k_Range = create("Range");
    public static final ASName k_Raw = create("Raw");
    public static final ASName k_ReaderRequirement = create("ReaderRequirement");
    public static final ASName k_ReaderRequirements = create("ReaderRequirements");
    public static final ASName k_Reason = create("Reason");
    public static final ASName k_RecordLevel = create("RecordLevel");
    public static final ASName k_Rect = create("Rect");
    public static final ASName k_Redact = create("Redact");
    public static final ASName k_Ref = create("Ref");
    public static final ASName k_Reference = create("Reference");
    public static final ASName k_Registry = create("Registry");
    public static final ASName k_RelativeColorimetric = create("RelativeColorimetric");
    public static final ASName k_Rendition = create("Rendition");
    public static final ASName k_Renditions = create("Renditions");
    public static final ASName k_Repeat = create("Repeat");
    public static final ASName k_ReqHandler = create("ReqHandler");
    public static final ASName k_RequireOverprintPreview = create("RequireOverprintPreview");
    public static final ASName k_Requirement = create("Requirement");
    public static final ASName k_Requirements = create("Requirements");
    public static final ASName k_ResFork = create("ResFork");
    public static final ASName k_ResetForm = create("ResetForm");
    public static final ASName k_Resolution = create("Resolution");
    public static final ASName k_Resources = create("Resources");
    public static final ASName k_Resume = create("Resume");
    public static final ASName k_RichMedia = create("RichMedia");
    public static final ASName k_RichMediaCommand = create("RichMediaCommand");
    public static final ASName k_RichMediaExecute = create("RichMediaExecute");
    public static final ASName k_RichMediaInstance = create("RichMediaInstance");
    public static final ASName k_RichMediaParams = create("RichMediaParams");
    public static final ASName k_RichMediaPosition = create("RichMediaPosition");
    public static final ASName k_RoleMap = create("RoleMap");
    public static final ASName k_Root = create("Root");
    public static final ASName k_Rotate = create("Rotate");
    public static final ASName k_RowSpan = create("RowSpan");
    public static final ASName k_Rows = create("Rows");
    public static final ASName k_RunLengthDecode = create("RunLengthDecode");
    public static final ASName k_S = create("S");
    public static final ASName k_SA = create("SA");
    public static final ASName k_SC = create("SC");
    public static final ASName k_SCN = create("SCN");
    public static final ASName k_SE = create("SE");
    public static final ASName k_SI = create("SI");
    public static final ASName k_SIS = create("SIS");
    public static final ASName k_SM = create("SM");
    public static final ASName k_SMask = create("SMask");
    public static final ASName k_SP = create("SP");
    public static final ASName k_SPS = create("SPS");
    public static final ASName k_SR = create("SR");
    public static final ASName k_SS = create("SS");
    public static final ASName k_SV = create("SV");
    public static final ASName k_Saturation = create("Saturation");
    public static final ASName k_Scope = create("Scope");
    public static final ASName k_Screen = create("Screen");
    public static final ASName k_Script = create("Script");
    public static final ASName k_SecondaryText = create("SecondaryText");
    public static final ASName k_SemiCondensed = create("SemiCondensed");
    public static final ASName k_SemiExpanded = create("SemiExpanded");
    public static final ASName k_Separation = create("Separation");
    public static final ASName k_SeparationInfo = create("SeparationInfo");
    public static final ASName k_SeparationSimulation = create("SeparationSimulation");
    public static final ASName k_SetOCGState = create("SetOCGState");
    public static final ASName k_Settings = create("Settings");
    public static final ASName k_ShadedIllustration = create("ShadedIllustration");
    public static final ASName k_ShadedVertices = create("ShadedVertices");
    public static final ASName k_ShadedWireframe = create("ShadedWireframe");
    public static final ASName k_Shading = create("Shading");
    public static final ASName k_Sig = create("Sig");
    public static final ASName k_SigFlags = create("SigFlags");
    /**
     * Sorts after k_SigFlags: at the fourth byte, 'n' (0x6E) is above 'F' (0x46).
     */
    public static final ASName k_Signature = create("Signature");
    public static final ASName k_SignaturePolicyCommitmentType = create("SignaturePolicyCommitmentType");
    public static final ASName k_SignaturePolicyHashAlgorithm = create("SignaturePolicyHashAlgorithm");
    public static final ASName k_SignaturePolicyHashValue = create("SignaturePolicyHashValue");
    public static final ASName k_SignaturePolicyOID = create("SignaturePolicyOID");
    public static final ASName k_Signed = create("Signed");
    /**
     * '\'' (0x27) is not escaped, so this writes as /'.
     */
    public static final ASName k_SingleQuote = create("'");
    public static final ASName k_Size = create("Size");
    public static final ASName k_SlideShow = create("SlideShow");
    public static final ASName k_SoftLight = create("SoftLight");
    public static final ASName k_Solid = create("Solid");
    public static final ASName k_SolidOutline = create("SolidOutline");
    public static final ASName k_SolidWireframe = create("SolidWireframe");
    public static final ASName k_Sound = create("Sound");
    public static final ASName k_Source = create("Source");
    public static final ASName k_SpawnTemplate = create("SpawnTemplate");
    public static final ASName k_SpiderInfo = create("SpiderInfo");
    public static final ASName k_Square = create("Square");
    public static final ASName k_Squiggly = create("Squiggly");
    public static final ASName k_St = create("St");
    public static final ASName k_Stamp = create("Stamp");
    public static final ASName k_Standard = create("Standard");
    public static final ASName k_StandardEncoding = create("StandardEncoding");
    public static final ASName k_Start = create("Start");
    public static final ASName k_StartResource = create("StartResource");
    public static final ASName k_State = create("State");
    public static final ASName k_StateModel = create("StateModel");
    public static final ASName k_StemH = create("StemH");
    public static final ASName k_StemV = create("StemV");
    public static final ASName k_StickyNote = create("StickyNote");
    public static final ASName k_Stm = create("Stm");
    public static final ASName k_StmF = create("StmF");
    public static final ASName k_StmOwn = create("StmOwn");
    public static final ASName k_Stop = create("Stop");
    public static final ASName k_StrF = create("StrF");
    public static final ASName k_StrictActions = create("StrictActions");
    public static final ASName k_StrictAnnotations = create("StrictAnnotations");
    public static final ASName k_StrictAppearances = create("StrictAppearances");
    public static final ASName k_StrictJP2KColor = create("StrictJP2KColor");
    public static final ASName k_StrictOptionalContent = create("StrictOptionalContent");
    public static final ASName k_StrictSeparationColors = create("StrictSeparationColors");
    public static final ASName k_StrikeOut = create("StrikeOut");
    public static final ASName k_StructElem = create("StructElem");
    public static final ASName k_StructParent = create("StructParent");
    public static final ASName k_StructParents = create("StructParents");
    public static final ASName k_StructTreeRoot = create("StructTreeRoot");
    public static final ASName k_SubFilter = create("SubFilter");
    /**
     * Differs from k_Subtype only in the case of 'T', so the bytes differ, the instances differ,
     * and equals between them is false.
     */
    public static final ASName k_SubType = create("SubType");
    public static final ASName k_Subj = create("Subj");
    public static final ASName k_Subject = create("Subject");
    public static final ASName k_SubmitForm = create("SubmitForm");
    public static final ASName k_SubmitStandalone = create("SubmitStandalone");
    /**
     * "Subtype" sorts after k_SubType because 't' (0x74) is above 'T' (0x54).
     */
    public static final ASName k_Subtype = create("Subtype");
    public static final ASName k_Subtype2 = create("Subtype2");
    public static final ASName k_SummaryView = create("SummaryView");
    public static final ASName k_Supplement = create("Supplement");
    public static final ASName k_Suspects = create("Suspects");
    public static final ASName k_Sy = create("Sy");
    public static final ASName k_Symbol = create("Symbol");
    public static final ASName k_SymbolEncoding = create("SymbolEncoding");
    public static final ASName k_Synchronous = create("Synchronous");
    public static final ASName k_T = create("T");
    public static final ASName k_TA = create("TA");
    public static final ASName k_TB = create("TB");
    public static final ASName k_TD = create("TD");
    public static final ASName k_TF = create("TF");
    public static final ASName k_TI = create("TI");
    public static final ASName k_TID = create("TID");
    /**
     * "TJ" hashes to 115 * 31 + 74 = 3639 and k_Tj to 3671. The two are separate names that differ
     * only in case.
     */
    public static final ASName k_TJ = create("TJ");
    public static final ASName k_TK = create("TK");
    public static final ASName k_TL = create("TL");
    public static final ASName k_TM = create("TM");
    public static final ASName k_TR = create("TR");
    public static final ASName k_TR2 = create("TR2");
    public static final ASName k_TRL = create("TRL");
    public static final ASName k_TS = create("TS");
    public static final ASName k_TSm = create("TSm");
    public static final ASName k_TSn = create("TSn");
    /**
     * Like k_BStar, the '*' is written unescaped, as /T*.
     */
    public static final ASName k_TStar = create("T*");
    public static final ASName k_TT = create("TT");
    public static final ASName k_TU = create("TU");
    public static final ASName k_Tabs = create("Tabs");
    public static final ASName k_Tags = create("Tags");
    public static final ASName k_Tc = create("Tc");
    public static final ASName k_Td = create("Td");
    public static final ASName k_TemplateInstantiated = create("TemplateInstantiated");
    public static final ASName k_Templates = create("Templates");
    public static final ASName k_Text = create("Text");
    public static final ASName k_Tf = create("Tf");
    public static final ASName k_Thread = create("Thread");
    public static final ASName k_Threads = create("Threads");
    public static final ASName k_Thumb = create("Thumb");
    public static final ASName k_TilingType = create("TilingType");
    public static final ASName k_Times_Bold = create("Times-Bold");
    public static final ASName k_Times_BoldItalic = create("Times-BoldItalic");
    public static final ASName k_Times_Italic = create("Times-Italic");
    public static final ASName k_Times_Roman = create("Times-Roman");
    public static final ASName k_Timespan = create("Timespan");
    public static final ASName k_Tint = create("Tint");
    public static final ASName k_Title = create("Title");
    public static final ASName k_Tj = create("Tj");
    public static final ASName k_Tm = create("Tm");
    public static final ASName k_ToUnicode = create("ToUnicode");
    public static final ASName k_Tr = create("Tr");
    public static final ASName k_Trans = create("Trans");
    public static final ASName k_Transitions = create("Transitions");
    public static final ASName k_Transparency = create("Transparency");
    public static final ASName k_Transparent = create("Transparent");
    public static final ASName k_TransparentBoundingBox = create("TransparentBoundingBox");
    /**
     * 29 bytes. escaped() allocates 87 and trims back to 29.
     */
    public static final ASName k_TransparentBoundingBoxOutline = create("TransparentBoundingBoxOutline");
    public static final ASName k_TransparentWireframe = create("TransparentWireframe");
    public static final ASName k_TrapNet = create("TrapNet");
    public static final ASName k_Trapped = create("Trapped");
    public static final ASName k_TrimBox = create("TrimBox");
    public static final ASName k_TrueType = create("TrueType");
    public static final ASName k_Ts = create("Ts");
    public static final ASName k_Ttl = create("Ttl");
    public static final ASName k_Tw = create("Tw");
    public static final ASName k_Tx = create("Tx");
    /**
     * A name parsed from a file through getName on the bytes "Type" returns this very object, so a
     * key can be tested with == k_Type.
     */
    public static final ASName k_Type = create("Type");
    public static final ASName k_Type0 = create("Type0");
    public static final ASName k_Type1 = create("Type1");
    public static final ASName k_Type3 = create("Type3");
    public static final ASName k_Tz = create("Tz");
    public static final ASName k_U = create("U");
    public static final ASName k_U3D = create("U3D");
    public static final ASName k_U3DPath = create("U3DPath");
    public static final ASName k_UC = create("UC");
    public static final ASName k_UCR = create("UCR");
    public static final ASName k_UCR2 = create("UCR2");
    public static final ASName k_UF = create("UF");
    public static final ASName k_UR3 = create("UR3");
    public static final ASName k_URI = create("URI");
    public static final ASName k_URL = create("URL");
    public static final ASName k_USm = create("USm");
    public static final ASName k_USn = create("USn");
    public static final ASName k_UU = create("UU");
    public static final ASName k_UltraCondensed = create("UltraCondensed");
    public static final ASName k_UltraExpanded = create("UltraExpanded");
    public static final ASName k_Unchanged = create("Unchanged");
    public static final ASName k_Underline = create("Underline");
    public static final ASName k_Unix = create("Unix");
    public static final ASName k_Unspecified = create("Unspecified");
    public static final ASName k_Usage = create("Usage");
    public static final ASName k_UseBlackPTComp = create("UseBlackPTComp");
    public static final ASName k_UseCMap = create("UseCMap");
    public static final ASName k_UseOutlines = create("UseOutlines");
    public static final ASName k_UseOutputIntent = create("UseOutputIntent");
    public static final ASName k_User = create("User");
    public static final ASName k_UserProperties = create("UserProperties");
    public static final ASName k_UserUnit = create("UserUnit");
    public static final ASName k_V = create("V");
    public static final ASName k_V2 = create("V2");
    public static final ASName k_VAlign = create("VAlign");
    public static final ASName k_VE = create("VE");
    public static final ASName k_VOffset = create("VOffset");
    public static final ASName k_VP = create("VP");
    public static final ASName k_Version = create("Version");
    public static final ASName k_Vertices = create("Vertices");
    public static final ASName k_VerticesPerRow = create("VerticesPerRow");
    public static final ASName k_Video = create("Video");
    public static final ASName k_View = create("View");
    public static final ASName k_ViewState = create("ViewState");
    public static final ASName k_ViewerPreferences = create("ViewerPreferences");
    public static final ASName k_Volume = create("Volume");
    public static final ASName k_W = create("W");
    public static final ASName k_W2 = create("W2");
    public static final ASName k_WKT = create("WKT");
    public static final ASName k_WMode = create("WMode");
    /**
     * Written as /W*, with the '*' left as it is.
     */
    public static final ASName k_WStar = create("W*");
    public static final ASName k_Watermark = create("Watermark");
    public static final ASName k_WhitePoint = create("WhitePoint");
    public static final ASName k_Widget = create("Widget");
    public static final ASName k_Width = create("Width");
    public static final ASName k_Width2 = create("Width2");
    public static final ASName k_Widths = create("Widths");
    public static final ASName k_Win = create("Win");
    public static final ASName k_WinAnsiEncoding = create("WinAnsiEncoding");
    public static final ASName k_Wireframe = create("Wireframe");
    public static final ASName k_X = create("X");
    public static final ASName k_XA = create("XA");
    public static final ASName k_XD = create("XD");
    public static final ASName k_XFA = create("XFA");
    public static final ASName k_XFAFlashAssets = create("XFAFlashAssets");
    public static final ASName k_XFAImages = create("XFAImages");
    public static final ASName k_XFAInteract = create("XFAInteract");
    public static final ASName k_XFARender = create("XFARender");
    public static final ASName k_XFAResources = create("XFAResources");
    public static final ASName k_XHeight = create("XHeight");
    public static final ASName k_XML = create("XML");
    public static final ASName k_XN = create("XN");
    public static final ASName k_XNF = create("XNF");
    public static final ASName k_XObject = create("XObject");
    public static final ASName k_XPTS = create("XPTS");
    public static final ASName k_XRef = create("XRef");
    public static final ASName k_XRefStm = create("XRefStm");
    public static final ASName k_XSquare = create("XSquare");
    public static final ASName k_XStep = create("XStep");
    public static final ASName k_XYZ = create("XYZ");
    public static final ASName k_Y = create("Y");
    public static final ASName k_YSquare = create("YSquare");
    public static final ASName k_YStep = create("YStep");
    public static final ASName k_Z = create("Z");
    /**
     * The first name of CoreFontUtils' last row, and the same instance as that row's key.
     */
    public static final ASName k_ZapfDingbats = create("ZapfDingbats");
    public static final ASName k_ZapfDingbatsEncoding = create("ZapfDingbatsEncoding");
    public static final ASName k_Zoom = create("Zoom");
    /**
     * The first of the lowercase-led names. 'a' (0x61) is above every uppercase letter, so these
     * sort after k_Zoom.
     */
    public static final ASName k_auto = create("auto");
    public static final ASName k_b = create("b");
    /**
     * "b*" differs from k_BStar only in case, so it is a separate name with a separate instance.
     */
    public static final ASName k_bStar = create("b*");
    /**
     * All of its characters are below 0x100, so create takes the ISO-8859-1 path and makes 11
     * bytes.
     */
    public static final ASName k_beginbfchar = create("beginbfchar");
    public static final ASName k_beginbfrange = create("beginbfrange");
    public static final ASName k_begincodespacerange = create("begincodespacerange");
    public static final ASName k_c = create("c");
    public static final ASName k_ca = create("ca");
    public static final ASName k_cm = create("cm");
    public static final ASName k_cs = create("cs");
    public static final ASName k_d = create("d");
    public static final ASName k_d0 = create("d0");
    /**
     * "d1" differs from k_d0 in its last byte. "d0" hashes to 131 * 31 + 48 = 4109.
     */
    public static final ASName k_d1 = create("d1");
    public static final ASName k_f = create("f");
    /**
     * Written as /f*. k_f is its prefix and sorts first.
     */
    public static final ASName k_fStar = create("f*");
    /**
     * A name, not a boolean object: it writes as /false.
     */
    public static final ASName k_false = create("false");
    public static final ASName k_g = create("g");
    public static final ASName k_gs = create("gs");
    public static final ASName k_h = create("h");
    public static final ASName k_i = create("i");
    public static final ASName k_j = create("j");
    public static final ASName k_k = create("k");
    public static final ASName k_l = create("l");
    public static final ASName k_m = create("m");
    public static final ASName k_max = create("max");
    public static final ASName k_min = create("min");
    public static final ASName k_muLaw = create("muLaw");
    public static final ASName k_n = create("n");
    /**
     * A name spelled "null", not the null object. create always returns this instance for it.
     */
    public static final ASName k_null = create("null");
    public static final ASName k_op = create("op");
    /**
     * Spelled like a content operator, but as an ASName it writes as /q.
     */
    public static final ASName k_q = create("q");
    public static final ASName k_re = create("re");
    public static final ASName k_rg = create("rg");
    public static final ASName k_ri = create("ri");
    public static final ASName k_s = create("s");
    public static final ASName k_sc = create("sc");
    public static final ASName k_scn = create("scn");
    public static final ASName k_sh = create("sh");
    /**
     * Like k_false, this is a name: write() gives /true.
     */
    public static final ASName k_true = create("true");
    public static final ASName k_v = create("v");
    public static final ASName k_w = create("w");
    /**
     * The last constant. No k_ constant contains a byte that escaped() changes, so each one writes
     * as '/' followed by its characters, and a later create of the same string returns the field's
     * object.
     */
    public static final ASName k_y = create("y");
}
