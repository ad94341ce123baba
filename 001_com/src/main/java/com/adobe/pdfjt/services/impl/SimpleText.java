/*
 * Builds one page of plain, unwrapped text lines: a US Letter page whose resources map the key
 * Helv to a Type 1 Helvetica font, and a content stream that draws each message on its own line. A
 * given role map is merged into the structure tree root, which is created when absent.
 */
package com.adobe.pdfjt.services.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes simple pages of plain text, such as the boilerplate page of a shell XFA
 * document that viewers without XFA support show in place of the form.
 */
public final class SimpleText
{
    /**
     * Page size in PDF units of 1/72 inch: 612 by 792 is 8.5 by 11 inches, and a margin of 72 is
     * one inch.
     */
    private static final double PAGE_WIDTH = 612;
    private static final double PAGE_HEIGHT = 792;
    private static final double MARGIN = 72;
    private static final double FONT_SIZE = 12;
    private static final double LEADING = 15;
    private static final ASName FONT_KEY = ASName.create("Helv");

    private SimpleText()
    {
    }

    /**
     * A US Letter page showing each message on its own line in Helvetica, from the top
     * margin down. The page is rotated by the given multiple of 90 degrees. A non-empty
     * tag role map is added to the document's structure tree root as its RoleMap.
     *
     * @param document the document the page is made for (not yet added to its page tree)
     * @param messages the lines of text
     * @param rotation the page rotation in degrees
     * @param tagRoleMap structure type names to the standard roles they map to, or null
     */
    public static PDFPage createBoilerplatePage(PDFDocument document, String[] messages, int rotation, Map tagRoleMap)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPage page = PDFPage.newInstance(document, PDFRectangle.newInstance(document, 0, 0, PAGE_WIDTH, PAGE_HEIGHT));
        if (rotation != 0)
        {
            page.getCosDictionary().put(ASName.k_Rotate, rotation);
        }

        PDFResources resources = PDFResources.newInstance(document);
        PDFFontMap fontMap = PDFFontMap.newInstance(document);
        fontMap.set(FONT_KEY, PDFFontSimple.newInstance(document, ASName.k_Helvetica, ASName.k_Type1));
        resources.setFontMap(fontMap);
        page.setResources(resources);

        StringBuilder content = new StringBuilder();
        // StringBuilder writes the doubles with a decimal point, so the operands read 12.0, 15.0
        // and 72.0 720.0, which PDF accepts as reals.
        content.append("BT\n/").append(FONT_KEY.asString(true)).append(' ').append(FONT_SIZE).append(" Tf\n");
        content.append(LEADING).append(" TL\n");
        // Puts the first baseline one margin below the top edge: y = 792 - 72 = 720. Each T* then
        // moves down by the leading, so three messages sit at 720, 705 and 690.
        content.append(MARGIN).append(' ').append(PAGE_HEIGHT - MARGIN).append(" Td\n");
        if (messages != null)
        {
            for (String message : messages)
            {
                // A null message still draws an empty string and advances one line, so each array
                // index keeps its line position.
                content.append(literal(message == null ? "" : message)).append(" Tj T*\n");
            }
        }
        content.append("ET\n");
        try
        {
            // ISO-8859-1 maps each char from 0 to 255 back to the same byte, so the PDFDocEncoding
            // bytes that literal put into the string reach the stream unchanged.
            page.setContents(document.getCosDocument().getStreamManager()
                .getInputByteStream(content.toString().getBytes(StandardCharsets.ISO_8859_1)));
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }

        if (tagRoleMap != null && !tagRoleMap.isEmpty())
        {
            addRoleMap(document, tagRoleMap);
        }
        return page;
    }

    /**
     * The text as a PDF literal string in PDFDocEncoding, with the delimiters and the
     * backslash escaped.
     */
    private static String literal(String text)
    {
        byte[] bytes = PDFDocEncoding.fromUnicodeString(text);
        StringBuilder sb = new StringBuilder(bytes.length + 2);
        sb.append('(');
        for (byte b : bytes)
        {
            // Masking turns the signed byte into 0-255, so codes above 127 become the matching
            // char and not a negative value.
            char c = (char) (b & 0xFF);
            // Only the parentheses and the backslash are escaped, since they end or escape a
            // literal string; every other byte goes in as it is.
            if (c == '(' || c == ')' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.append(')').toString();
    }

    private static void addRoleMap(PDFDocument document, Map tagRoleMap)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary catalog = document.getCosDocument().getRoot();
        CosObject root = catalog.get(ASName.k_StructTreeRoot);
        CosDictionary structTreeRoot;
        if (root instanceof CosDictionary)
        {
            structTreeRoot = (CosDictionary) root;
        }
        else
        {
            // When the catalog has no StructTreeRoot dictionary, a new one typed StructTreeRoot is
            // made and linked from the catalog before the role map goes into it.
            structTreeRoot = document.getCosDocument().createCosDictionary();
            structTreeRoot.put(ASName.k_Type, ASName.k_StructTreeRoot);
            catalog.put(ASName.k_StructTreeRoot, structTreeRoot);
        }
        CosObject map = structTreeRoot.get(ASName.k_RoleMap);
        CosDictionary roleMap;
        if (map instanceof CosDictionary)
        {
            roleMap = (CosDictionary) map;
        }
        else
        {
            // A missing RoleMap is created as a direct dictionary, so it is written inside the
            // structure tree root.
            roleMap = document.getCosDocument().createDirectCosDictionary();
            structTreeRoot.put(ASName.k_RoleMap, roleMap);
        }
        for (Iterator it = tagRoleMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Entries whose key or value is not an ASName are skipped, and a key already in the
            // role map is overwritten.
            if (entry.getKey() instanceof ASName && entry.getValue() instanceof ASName)
            {
                roleMap.put((ASName) entry.getKey(), (ASName) entry.getValue());
            }
        }
    }
}
