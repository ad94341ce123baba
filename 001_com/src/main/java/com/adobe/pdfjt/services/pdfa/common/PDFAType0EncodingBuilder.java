/*
 * Turns the one-byte character codes a simple font used into two encoding pieces for a Type 0
 * font: a CIDSystemInfo, and an embedded CMap stream whose text maps each code to the CID with the
 * same number. Both pieces are made in the document of the Type 0 font passed in. Both use the
 * same registry, ordering and supplement constants, so the CMap and the descendant's system info
 * always agree. The two create methods are independent and can be called in either order.
 */
package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * Builds the encoding of a Type 0 font made from a simple font: the one-byte
 * character codes of the simple font become the CIDs of the new font, so the
 * embedded CMap maps each used code to the CID of the same value, with the
 * Adobe-Identity-0 character collection.
 */
public class PDFAType0EncodingBuilder
{
    private static final String REGISTRY = "Adobe";
    private static final String ORDERING = "Identity";
    private static final int SUPPLEMENT = 0;
    /** begincidchar blocks may hold at most 100 entries. */
    private static final int BLOCK = 100;

    private final PDFFontType0 type0Font;
    private final int[] cids;

    /**
     * @param type0Font the new Type 0 font
     * @param cids the character codes used, which become the CIDs
     */
    public PDFAType0EncodingBuilder(PDFFontType0 type0Font, int[] cids)
    {
        this.type0Font = type0Font;
        // The array is kept as passed, not copied, so changes made to it before createUpdatedCMap
        // show up in the CMap. It may be null, which gives a CMap with no mappings.
        this.cids = cids;
    }

    /**
     * The CIDSystemInfo for the descendant font: Adobe, Identity, 0.
     */
    public PDFCIDSystemInfo createSystemInfo()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCIDSystemInfo.newInstance(type0Font.getPDFDocument(), new ASString(REGISTRY),
            new ASString(ORDERING), SUPPLEMENT);
    }

    /**
     * An embedded CMap with a one-byte code space mapping each used code to itself as CID.
     */
    public PDFType0FontEncoding createUpdatedCMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDocument cosDocument = type0Font.getPDFDocument().getCosDocument();
        // The same name goes into the stream dictionary and into the PostScript body below, here
        // Adobe-Identity-OneByte, and the two must stay identical.
        String cmapName = REGISTRY + "-" + ORDERING + "-OneByte";
        CosStream cmapStream = cosDocument.createCosStream();
        cmapStream.put(ASName.k_CMapName, ASName.create(cmapName));
        CosDictionary cidSysInfo = cosDocument.createDirectCosDictionary();
        cidSysInfo.put(ASName.k_Registry, new ASString(REGISTRY));
        cidSysInfo.put(ASName.k_Ordering, new ASString(ORDERING));
        cidSysInfo.put(ASName.k_Supplement, SUPPLEMENT);
        cmapStream.put(ASName.k_CIDSystemInfo, cidSysInfo);
        cmapStream.put(ASName.k_WMode, 0);

        // A TreeSet sorts the codes and drops duplicates, so {66, 65, 65} yields one line for 65
        // and then one for 66.
        TreeSet<Integer> codes = new TreeSet<Integer>();
        if (cids != null)
        {
            for (int cid : cids)
            {
                // Codes outside 0..255, such as 300 or -1, cannot fall in the <00>..<FF> code
                // space declared below, so they are skipped.
                if (cid >= 0 && cid <= 0xFF)
                    codes.add(Integer.valueOf(cid));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("%!PS-Adobe-3.0 Resource-CMap\n");
        sb.append("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n");
        sb.append("/CIDSystemInfo << /Registry (").append(REGISTRY).append(") /Ordering (").append(ORDERING)
            .append(") /Supplement ").append(SUPPLEMENT).append(" >> def\n");
        sb.append("/CMapName /").append(cmapName).append(" def\n/CMapType 1 def\n");
        sb.append("1 begincodespacerange\n<00> <FF>\nendcodespacerange\n");
        Integer[] all = codes.toArray(new Integer[codes.size()]);
        // Splits the entries into blocks of at most BLOCK: 250 codes give blocks of 100, 100 and
        // 50, and no codes give no begincidchar block at all.
        for (int start = 0; start < all.length; start += BLOCK)
        {
            int n = Math.min(BLOCK, all.length - start);
            sb.append(n).append(" begincidchar\n");
            for (int i = start; i < start + n; i++)
            {
                // Code and CID share one value, written in hex for the code and in decimal for the
                // CID: 65 becomes <41> 65.
                sb.append(String.format("<%02X> %d\n", all[i], all[i]));
            }
            sb.append("endcidchar\n");
        }
        sb.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
        try
        {
            // The CMap text is pure ASCII, so US-ASCII bytes hold it unchanged; the stream
            // receives it as decoded data.
            cmapStream.newDataDecoded(cosDocument.getStreamManager()
                .getInputByteStream(sb.toString().getBytes(StandardCharsets.US_ASCII)));
        }
        catch (IOException e)
        {
            throw new PDFIOException("Cannot create CMap stream", e);
        }
        cmapStream.put(ASName.k_Filter, ASName.k_FlateDecode);
        // This method never stores the result on type0Font.
        return PDFType0FontEncoding.newInstance(cmapStream);
    }
}
