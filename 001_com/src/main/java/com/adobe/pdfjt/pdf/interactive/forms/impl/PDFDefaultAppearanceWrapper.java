/*
 * Parses a form field's default appearance string, a short content stream, into font, size, color
 * and text-state values, and writes edited values back as a new appearance object. The constructor
 * parses once through a no-op operator handler whose overrides copy operands into the m_ fields.
 * The font, size and color setters update those fields and then call rewriteAppearance. That
 * method re-reads the current stream, substitutes operands of the chosen operators, serializes the
 * result and replaces m_appearance, so each later edit starts from the last rewritten stream. Font
 * names are translated between resource keys and base font names through the interactive form's
 * font map, with standard font names as a fallback.
 */
package com.adobe.pdfjt.pdf.interactive.forms.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.NoopOperatorHandler;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.content.processor.ConditionalContentStreamProcessor;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;

import java.io.IOException;
import java.util.List;

/**
 * Holds one PDFDefaultAppearance and a parsed copy of its values; font, size and color setters
 * replace the held appearance with a rebuilt one, while text-state setters only change fields.
 */
public class PDFDefaultAppearanceWrapper
{
    public PDFDefaultAppearanceWrapper(PDFDefaultAppearance appearance)
            throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFUnableToCompleteOperationException
    {
        m_appearance = appearance;
        // Parsing happens here, so every getter already reflects the stream; any exception raised
        // while reading the content propagates out of the constructor.
        parseDefaultAppearance();
    }

    /**
     * Get font name.
     *
     * @return Font name in String type.
     */
    public String getFontName()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // Holds the operand of the last Tf seen during parsing, or the resource key chosen by
        // setBaseFontName; it is null when the stream has no Tf.
        return m_fontName;
    }

    /**
     * Get base font name.
     *
     * @return Base font name in String type.
     */
    public String getBaseFontName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
    {
        // The base name is looked up lazily and once: the flag is set only after resolveFontName
        // returns, so a lookup that throws is retried on the next call.
        if (!m_baseFontResolved)
        {
            resolveFontName();
            m_baseFontResolved = true;
        }
        return m_baseFontName;
    }


    /**
     * Set base font name.
     *
     * @param baseFontName The new base font name
     * @return A new PDFDefaultAppearance object.
     */
    public PDFDefaultAppearance setBaseFontName(String baseFontName)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // An equal name returns the unchanged appearance without any rewrite.
        if (baseFontName.equals(m_baseFontName))
        {
            return m_appearance;
        }

        m_baseFontName = baseFontName;

        // Turns the base font name into the key that Tf will use (m_fontName): a matching entry in
        // the form's font resources or a standard font name. It throws if neither exists.
        resolveBaseFontName();

        // Only Tf is rewritten; it receives the new m_fontName together with the current
        // m_fontSize.
        return rewriteAppearance(new ASName[]{ASName.k_Tf});
    }

    /**
     * Get font size.
     *
     * @return Font size in double type.
     */
    public double getFontSize()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        return m_fontSize;
    }

    /**
     * Set font size.
     *
     * @param fontSize The new font size.
     * @return A new PDFDefaultAppearance object.
     */
    public PDFDefaultAppearance setFontSize(double fontSize)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // Exact double comparison: 12.0 against 12.0 skips the rewrite, while any other value,
        // even 12.0000001, triggers it.
        if (fontSize == m_fontSize)
        {
            return m_appearance;
        }

        m_fontSize = fontSize;

        // Tf is rewritten with both operands, so the current font key is kept alongside the new
        // size.
        return rewriteAppearance(new ASName[]{ASName.k_Tf});
    }

    /**
     * Get font color.
     *
     * @return Font color in double type array.
     */
    public double[] getFontColor()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // Returns the internal array itself; its length (1, 3 or 4) shows which color model the
        // first color operator in the stream used.
        return m_fontColor;
    }

    /**
     * Set font color.
     *
     * @param colorSpaceName Color space name. Supported names include G, g, RG, rg, K, and k.
     * @param fontColor      A color value with 1, 3 or 4 elements.
     * @return A new PDFDefaultAppearance object.
     */
    public PDFDefaultAppearance setFontColor(ASName colorSpaceName, double[] fontColor)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // This is a reference comparison, so an equal but separate array still leads to a rewrite.
        if (fontColor == m_fontColor)
        {
            return m_appearance;
        }

        m_fontColor = fontColor;

        // The caller's name is adjusted to fit the array length; for example, RG with a
        // one-element array yields g. An array of any other length throws here, after m_fontColor
        // has already been replaced.
        m_colorSpaceName = matchColorOperator(colorSpaceName, m_fontColor);

        // All six color operators are passed, so every gray, RGB or CMYK operator in the stream is
        // rewritten to the new color. One whose operator differs from the matched name is replaced
        // as a whole.
        return rewriteAppearance(m_colorOperators);
    }

    /**
     * Get font color space name.
     *
     * @return Font color space name in String type.
     */
    public String getColorSpace()
            throws PDFUnableToCompleteOperationException, PDFSecurityException, PDFIOException, PDFInvalidDocumentException
    {
        // m_colorSpaceName is assigned only by the first color operator during parsing, by
        // setFontColor, or by rewriteAppearance.
        return m_colorSpaceName.asString();
    }

    /**
     * Runs the stream through a content processor with a handler that ignores every operator
     * except the overrides below, which copy operands into fields; nothing is written back.
     */
    private void parseDefaultAppearance()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        NoopOperatorHandler handler = new NoopOperatorHandler()
        {
            // Each Tf overwrites both values, so with several Tf operators the last one wins.
            @Override
            public void Tf(ASName font, double size, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_fontSize = size;
                m_fontName = font.asString();
            }

            @Override
            public void G(float gray, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                // Only the first color operator of any kind sets the color space name and
                // m_fontColor; later ones leave both alone because m_fontColor is no longer null.
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_G;
                }
                // The fc flag is evaluated before setGray allocates m_fontColor, so it is true
                // only on the first color operator.
                setGray(gray, m_fontColor == null, false);
            }

            @Override
            public void g(float gray, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_g;
                }
                // Lowercase operators set the fill color, so the last flag is true and m_fillColor
                // is updated.
                setGray(gray, m_fontColor == null, true);
            }

            @Override
            public void RG(float r, float g, float b, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_RG;
                }
                setRgb(r, g, b, m_fontColor == null, false);

            }

            @Override
            public void rg(float r, float g, float b, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_rg;
                }
                setRgb(r, g, b, m_fontColor == null, true);
            }

            @Override
            public void k(float c, float m, float y, float k, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_k;
                }
                // k is the CMYK fill form, hence fill is true; K below is the stroke form.
                setCmyk(c, m, y, k, m_fontColor == null, true);
            }

            @Override
            public void K(float c, float m, float y, float k, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                if (m_fontColor == null)
                {
                    m_colorSpaceName = ASName.k_K;
                }
                setCmyk(c, m, y, k, m_fontColor == null, false);
            }

            // Shared by G and g: fc decides whether the value also becomes the font color, and
            // fill chooses between m_fillColor and m_strokeColor. With "0 g 1 G", the font and
            // fill colors are 0 and the stroke color is 1.
            private void setGray(float gray, boolean fc, boolean fill)
            {
                if (fc)
                {
                    m_fontColor = new double[1];
                    m_fontColor[0] = gray;
                }
                if (fill)
                {
                    m_fillColor = new double[1];
                    m_fillColor[0] = gray;
                }
                else
                {
                    m_strokeColor = new double[1];
                    m_strokeColor[0] = gray;
                }
            }

            // Same pattern as setGray for three components; each call allocates fresh arrays, so
            // an array already handed out by a getter is not changed by later operators.
            private void setRgb(float r, float g, float b, boolean fc, boolean fill)
            {
                if (fc)
                {
                    m_fontColor = new double[3];
                    m_fontColor[0] = r;
                    m_fontColor[1] = g;
                    m_fontColor[2] = b;
                }

                if (fill)
                {
                    m_fillColor = new double[3];
                    m_fillColor[0] = r;
                    m_fillColor[1] = g;
                    m_fillColor[2] = b;
                }
                else
                {
                    m_strokeColor = new double[3];
                    m_strokeColor[0] = r;
                    m_strokeColor[1] = g;
                    m_strokeColor[2] = b;
                }
            }

            // Same pattern for four components in c, m, y, k order, matching the operand order of
            // k and K.
            private void setCmyk(float c, float m, float y, float k, boolean fc, boolean fill)
            {
                if (fc)
                {
                    m_fontColor = new double[4];
                    m_fontColor[0] = c;
                    m_fontColor[1] = m;
                    m_fontColor[2] = y;
                    m_fontColor[3] = k;
                }

                if (fill)
                {
                    m_fillColor = new double[4];
                    m_fillColor[0] = c;
                    m_fillColor[1] = m;
                    m_fillColor[2] = y;
                    m_fillColor[3] = k;
                }
                else
                {
                    m_strokeColor = new double[4];
                    m_strokeColor[0] = c;
                    m_strokeColor[1] = m;
                    m_strokeColor[2] = y;
                    m_strokeColor[3] = k;
                }
            }

            // The text-state overrides store the last operand seen; an operator absent from the
            // stream leaves its field null.
            @Override
            public void Tc(double spc, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_charSpacing = spc;
            }

            @Override
            public void Tw(double spw, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_wordSpacing = spw;
            }

            @Override
            public void Tz(double sc, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_scale = sc;
            }

            @Override
            public void Ts(double rise, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_rise = rise;
            }

            @Override
            public void TL(double leading, Instruction i)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
            {
                m_leading = leading;
            }

        };
        // The held appearance is wrapped as modifiable content only to be read; parsing does not
        // change it.
        ModifiableContent content = ModifiableContent.newInstance(m_appearance);
        new ConditionalContentStreamProcessor(handler).process(content);
    }

    /**
     * Rebuilds the appearance stream, keeping every instruction in order and touching only those
     * whose operator is listed in aso. Operands are popped from the top of the operand stack and
     * pushed back in their original order. The result is copied into bytes and wrapped in a new
     * PDFDefaultAppearance, which replaces m_appearance and is returned.
     */
    private PDFDefaultAppearance rewriteAppearance(ASName[] aso)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {

        ModifiableContent content = ModifiableContent.newInstance(m_appearance);

        ContentReader reader = null;
        ContentWriter writer = ContentWriter.newInstance(m_appearance.getPDFDocument());
        Content newContent = null;
        try
        {
            reader = ContentReader.newInstance(content);
            // Written instructions are joined with a single space.
            writer.setInstructionDelimiter(' ');

            while (reader.hasNext())
            {
                Instruction i = reader.next();
                ASName name = i.getOperator();
                OperandStack operands = i.getOperands();

                // An instruction matches at most one entry in aso: the Tf case breaks out, and the
                // other operators cannot equal a second entry.
                for (int op = 0; op < aso.length; op++)
                {
                    if (!name.equals(aso[op]))
                    {
                        continue;
                    }

                    // The two pops remove the size and then the font name, and the pushes restore
                    // them in operand order. For example, "/Helv 12 Tf" becomes "/Helv 10 Tf"
                    // after setFontSize(10).
                    if (name.equals(ASName.k_Tf))
                    {
                        operands.pop();
                        operands.pop();
                        operands.pushName(ASName.create(m_fontName));
                        operands.pushASNumber(new ASNumber(m_fontSize));
                        break;
                    }
                    if (name.equals(ASName.k_G) || name.equals(ASName.k_g))
                    {
                        // mod is the operator the current color requires; if it differs from the
                        // stream's operator, the whole instruction is replaced. For example, "0 g"
                        // after setFontColor(RG, {1, 0, 0}) gives mod RG, so
                        // createColorInstruction yields "1 0 0 RG". That call reads
                        // m_colorSpaceName, which setFontColor has already set to the same matched
                        // name.
                        ASName mod = matchColorOperator(m_colorSpaceName, m_fontColor);
                        if (!mod.equals(name))
                        {
                            i = createColorInstruction();
                            m_colorSpaceName = mod;
                        }
                        else
                        {
                            // Same operator: only the single gray operand is replaced in place.
                            operands.pop();
                            operands.pushASNumber(new ASNumber(m_fontColor[0]));
                        }
                    }

                    if (name.equals(ASName.k_RG) || name.equals(ASName.k_rg))
                    {
                        ASName mod = matchColorOperator(m_colorSpaceName, m_fontColor);
                        if (!mod.equals(name))
                        {
                            i = createColorInstruction();
                            m_colorSpaceName = mod;
                        }
                        else
                        {
                            // Three pops and three pushes keep the r, g, b order.
                            operands.pop();
                            operands.pop();
                            operands.pop();
                            operands.pushASNumber(new ASNumber(m_fontColor[0]));
                            operands.pushASNumber(new ASNumber(m_fontColor[1]));
                            operands.pushASNumber(new ASNumber(m_fontColor[2]));
                        }
                    }

                    if (name.equals(ASName.k_K) || name.equals(ASName.k_k))
                    {
                        ASName mod = matchColorOperator(m_colorSpaceName, m_fontColor);
                        if (!mod.equals(name))
                        {
                            i = createColorInstruction();
                            m_colorSpaceName = mod;
                        }
                        else
                        {
                            // Four pops and four pushes keep the c, m, y, k order.
                            operands.pop();
                            operands.pop();
                            operands.pop();
                            operands.pop();
                            operands.pushASNumber(new ASNumber(m_fontColor[0]));
                            operands.pushASNumber(new ASNumber(m_fontColor[1]));
                            operands.pushASNumber(new ASNumber(m_fontColor[2]));
                            operands.pushASNumber(new ASNumber(m_fontColor[3]));
                        }
                    }

                    // A text-state operand is replaced only when its operator is listed in aso;
                    // the value comes from doubleValue of the current Double field.
                    if (name.equals(ASName.k_Tc))
                    {
                        operands.pop();
                        operands.pushASNumber(new ASNumber(m_charSpacing.doubleValue()));
                    }

                    if (name.equals(ASName.k_Tw))
                    {
                        operands.pop();
                        operands.pushASNumber(new ASNumber(m_wordSpacing.doubleValue()));
                    }

                    if (name.equals(ASName.k_Tz))
                    {
                        operands.pop();
                        operands.pushASNumber(new ASNumber(m_scale.doubleValue()));
                    }

                    if (name.equals(ASName.k_Ts))
                    {
                        operands.pop();
                        operands.pushASNumber(new ASNumber(m_rise.doubleValue()));
                    }

                    if (name.equals(ASName.k_TL))
                    {
                        operands.pop();
                        operands.pushASNumber(new ASNumber(m_leading.doubleValue()));
                    }

                }
                // Every instruction, whether changed, replaced or untouched, is written, so the
                // stream keeps its order.
                writer.write(i);
            }
        }
        finally
        {
            // The nested finally blocks close the writer to produce newContent even when reading
            // fails, and then close the reader; an IOException from closing the reader becomes a
            // PDFIOException.
            try
            {
                if (writer != null)
                {
                    newContent = writer.close();
                }
            }
            finally
            {
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
            }
        }
        byte[] bytes = null;
        try
        {
            // Copies the whole serialized stream, starting at offset 0.
            bytes = readStreamBytes(newContent.getContentStream(), 0, newContent.getContentStream().length());
        }
        catch (IOException e)
        {
            throw new PDFInvalidDocumentException("Cannot get bytes.", e);
        }

        // The new appearance is created in the same document, and the earlier object is no longer
        // held here.
        m_appearance = PDFDefaultAppearance.newInstance(m_appearance.getPDFDocument(), bytes);
        return m_appearance;
    }

    /**
     * Chooses the operator for a color array: the array length picks gray, RGB or CMYK, and the
     * given name decides fill or stroke only when it already belongs to that model. Any other name
     * falls back to the fill form; for example, length 3 with K gives rg, and length 1 with RG
     * gives g. Lengths other than 1, 3 and 4 throw.
     */
    private ASName matchColorOperator(ASName colorSpaceName, double[] fontColor)
            throws PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        if (fontColor.length == 1)
        {
            if (colorSpaceName.equals(ASName.k_G))
            {
                return ASName.k_G;
            }
            else if (colorSpaceName.equals(ASName.k_g))
            {
                return ASName.k_g;
            }
            else
            {
                return ASName.k_g;
            }
        }
        else if (fontColor.length == 3)
        {
            if (colorSpaceName.equals(ASName.k_RG))
            {
                return ASName.k_RG;
            }
            else if (colorSpaceName.equals(ASName.k_rg))
            {
                return ASName.k_rg;
            }
            else
            {
                return ASName.k_rg;
            }
        }
        else if (fontColor.length == 4)
        {
            if (colorSpaceName.equals(ASName.k_K))
            {
                return ASName.k_K;
            }
            else if (colorSpaceName.equals(ASName.k_k))
            {
                return ASName.k_k;
            }
            else
            {
                return ASName.k_k;
            }
        }
        else
        {
            throw new PDFInvalidDocumentException("Color array size is incorrect.");
        }
    }

    /**
     * Builds a fresh instruction from m_colorSpaceName and m_fontColor; the array needs as many
     * entries as that operator takes, which holds when setFontColor set both together.
     */
    private Instruction createColorInstruction() throws PDFInvalidDocumentException
    {
        if (m_colorSpaceName.equals(ASName.k_g))
        {
            return InstructionFactory.newDeviceGrayFill(m_fontColor[0]);
        }
        else if (m_colorSpaceName.equals(ASName.k_G))
        {
            return InstructionFactory.newDeviceGrayStroke(m_fontColor[0]);
        }
        else if (m_colorSpaceName.equals(ASName.k_rg))
        {
            return InstructionFactory.newDeviceRGBFill(m_fontColor[0], m_fontColor[1], m_fontColor[2]);
        }
        else if (m_colorSpaceName.equals(ASName.k_RG))
        {
            return InstructionFactory.newDeviceRGBStroke(m_fontColor[0], m_fontColor[1], m_fontColor[2]);
        }
        else if (m_colorSpaceName.equals(ASName.k_k))
        {
            return InstructionFactory.newDeviceCMYKFill(m_fontColor[0], m_fontColor[1], m_fontColor[2], m_fontColor[3]);
        }
        else if (m_colorSpaceName.equals(ASName.k_K))
        {
            return InstructionFactory.newDeviceCMYKStroke(m_fontColor[0], m_fontColor[1], m_fontColor[2], m_fontColor[3]);
        }

        else
        {
            throw new PDFInvalidDocumentException("Color space is not recognizable.");
        }
    }

    /**
     * Walks the form's font resources in key order and takes the first entry whose BaseFont equals
     * m_baseFontName, storing its key as m_fontName. If none matches, the name must be a standard
     * font name, or the method throws.
     */
    private void resolveBaseFontName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
    {
        PDFFontMap fontMap = m_appearance.getPDFDocument().getInteractiveForm().getResources().getFontMap();
        if (fontMap != null)
        {
            List keys = fontMap.getCosDictionary().getKeys();
            for (int i = 0; i < keys.size(); i++)
            {
                if (m_baseFontName.equals(fontMap.get((ASName) keys.get(i)).getBaseFont().asString()))
                {
                    m_fontName = ((ASName) keys.get(i)).asString();
                    return;
                }
            }
        }
        // A standard font can be named in Tf without a resource entry, so its proper standard name
        // becomes the key.
        ASName standardFontName = StandardFontUtils.getStandardFontProperName(ASName.create((m_baseFontName)));
        if (standardFontName != null)
        {
            m_fontName = standardFontName.asString();
        }
        else
        {
            throw new PDFInvalidDocumentException("Cannot find font.");
        }
    }

    /**
     * Reverse of resolveBaseFontName: looks up m_fontName as a key in the form's font resources
     * and reads its BaseFont, falling back to the standard font name.
     */
    private void resolveFontName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
    {
        PDFFontMap fontMap = m_appearance.getPDFDocument().getInteractiveForm().getResources().getFontMap();
        PDFFont font = null;
        if (fontMap != null)
        {
            font = fontMap.get(ASName.create(m_fontName));
        }
        if (font != null)
        {
            m_baseFontName = font.getBaseFont().asString();
        }
        else
        {
            ASName standardFontName = StandardFontUtils.getStandardFontProperName(ASName.create((m_fontName)));
            if (standardFontName != null)
            {
                m_baseFontName = standardFontName.asString();
            }
            else
            {
                throw new PDFInvalidDocumentException("Cannot find font.");
            }
        }
    }

    /**
     * Copies bytes from offset until length bytes are read or the stream ends. The array is sized
     * from length cast to int, so a shorter stream leaves trailing zero bytes.
     */
    private byte[] readStreamBytes(InputByteStream stream, int offset, long length) throws IOException
    {
        byte[] streamBytes = new byte[(int) length];
        int byteIndex = 0;
        stream.seek(offset);
        while (!stream.eof())
        {
            byteIndex++;
            streamBytes[byteIndex - 1] = (byte) stream.read();
            // byteIndex counts the bytes already stored, so the loop stops right after the
            // length-th byte; with length 20, it stops once indexes 0 to 19 are filled.
            if (byteIndex == length)
            {
                break;
            }
        }
        return streamBytes;
    }

    /**
     * Get character spacing
     *
     * @return the character spacing. It's NULL if it is not defined in the Dictionary
     */
    public Double getCharSpacing()
    {
        return m_charSpacing;
    }

    /**
     * Set character spacing.
     *
     * @param charSpacing The new character spacing.
     */
    public void setCharSpacing(Double charSpacing)
    {
        // Only stores the value; this setter does not rewrite the held appearance, which keeps its
        // Tc operand.
        m_charSpacing = charSpacing;
    }

    /**
     * Get word spacing
     *
     * @return the word spacing. It's NULL if it is not defined in the Dictionary
     */
    public Double getWordSpacing()
    {
        return m_wordSpacing;
    }

    /**
     * Set word spacing.
     *
     * @param wordSpacing The new word spacing.
     */
    public void setWordSpacing(Double wordSpacing)
    {
        m_wordSpacing = wordSpacing;
    }

    /**
     * Get scale
     *
     * @return the scale. It's NULL if it is not defined in the Dictionary
     */
    public Double getScale()
    {
        return m_scale;
    }

    /**
     * Set scale.
     *
     * @param scale The new scale.
     */
    public void setScale(Double scale)
    {
        m_scale = scale;
    }

    /**
     * Get rise
     *
     * @return the rise. It's NULL if it is not defined in the Dictionary
     */
    public Double getRise()
    {
        return m_rise;
    }

    /**
     * Set rise.
     *
     * @param rise The new rise.
     */
    public void setRise(Double rise)
    {
        m_rise = rise;
    }

    /**
     * Get leading
     *
     * @return the leading. It's NULL if it is not defined in the Dictionary
     */
    public Double getLeading()
    {
        return m_leading;
    }

    /**
     * Set leading.
     *
     * @param leading The new leading.
     */
    public void setLeading(Double leading)
    {
        m_leading = leading;
    }

    /**
     * Get fill color
     *
     * @return the fill color. It's NULL if it is not defined in the Dictionary
     */
    public double[] getFillColor()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // Set by the last lowercase color operator in the stream; null when there is none.
        return m_fillColor;
    }

    /**
     * Get Stroke color
     *
     * @return the stroke color. It's NULL if it is not defined in the Dictionary
     */
    public double[] getStrokeColor()
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException
    {
        // Set by the last uppercase color operator in the stream; null when there is none.
        return m_strokeColor;
    }

    /**
     * The current appearance, replaced by each rewrite so the next edit reads the latest stream.
     */
    private PDFDefaultAppearance m_appearance;
    private String m_fontName;
    private String m_baseFontName;
    private double m_fontSize;
    /**
     * Taken from the first color operator; its length of 1, 3 or 4 fixes the color model used by
     * rewrites.
     */
    private double[] m_fontColor;
    private double[] m_fillColor;
    private double[] m_strokeColor;
    private ASName m_colorSpaceName;
    /**
     * The operator list that setFontColor passes to rewriteAppearance.
     */
    private ASName[] m_colorOperators = new ASName[]{ASName.k_g, ASName.k_G, ASName.k_rg, ASName.k_RG, ASName.k_k, ASName.k_K};
    /**
     * Set only after a successful lookup in getBaseFontName; setBaseFontName leaves it as it is.
     */
    private boolean m_baseFontResolved = false;
    /**
     * These text-state fields stay null unless the stream has the operator or the setter is
     * called.
     */
    private Double m_charSpacing;
    private Double m_wordSpacing;
    private Double m_scale;
    private Double m_rise;
    private Double m_leading;
}
