/*
 * Text-field model that normalizes, compresses and stores its value in the field dictionary,
 * keeping the rich-text RV entry and the plain V entry consistent. setCosValue turns an incoming
 * value into a Flate-filtered text object and hands it to applyValue, which writes V, or RV plus
 * V, depending on the rich-text flag. getValue reconciles RV and V through syncRichText, which
 * marks them reconciled once it succeeds, before returning RV for rich-text fields. setMaxLen
 * writes MaxLen and truncates the current and default values to fit.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;

public class CTextField extends CPDField
{
    CTextField(CPDFields pCPDFlds, PDFFieldNode pPDFieldNode, String qualifiedName)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFUnableToCompleteOperationException, PDFFontException
    {
        super(pCPDFlds, pPDFieldNode, qualifiedName);
        // keepValue is never set true in this class, so applyValue passes null onward for
        // file-select fields.
        keepValue = false;
        richTextSynced = false;
        // file-select fields carry no value
        if ((getFlags() & PDFFieldText.kFileSelect) > 0)
        {
            // These calls go straight to the superclass, bypassing this class's setCosValue
            // override and its text conversion.
            super.setCosValue(getCosDoc().createCosNull(), ASName.k_V);
            super.setDefaultValue(getCosDoc().createCosNull());
        }

    }

    /**
     * Each widget annotation becomes a TextFieldWidget inserted at its index; DataPrepTextField
     * overrides this to attach another widget type.
     */
    @Override
    void attachWidget(CosObject pAnnotDict, int widgetIndex)
    {
        m_vectorWidgets.add(widgetIndex, new TextFieldWidget(this, pAnnotDict, widgetIndex));
    }

    /**
     * Non-null input is read as text, newline-normalized, and rewritten as a new PDFText with a
     * Flate filter; a COS null passes through unchanged. The rich value passed on is always COS
     * null, so for rich-text fields applyValue stores this text in RV and derives V from it.
     */
    @Override
    boolean setCosValue(CosObject pCosValue, ASName pNamePath)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException, PDFFontException, PDFUnableToCompleteOperationException
    {
        CosObject xVal = pCosValue;
        // 0: null
        if (pCosValue.getType() != CosObject.t_Null)
        {
            String valAS = normalizeNewlines(PDFText.getInstance(pCosValue).stringValue());
            boolean bBigString = valAS.length() > '\uffff';
            PDFText pdfVal = PDFText.newInstance(m_pCPDFlds.getPDDoc(), valAS, bBigString, false);
            PDFFilterFlate flate = PDFFilterFlate.newInstance(m_pCPDFlds.getPDDoc(), null);
            pdfVal.setFilter(flate);
            xVal = pdfVal.getCosObject();
        }

        return applyValue(xVal, getCosDoc().createCosNull(), pNamePath);
    }

    /**
     * Single-line fields without an XFA node get every line break (\n\r, \r\n, \n or \r) turned
     * into one space, so "a\r\nb" becomes "a b". Otherwise breaks become \r, and \r\n is replaced
     * first so it yields one \r, not two: "a\r\nb\nc" becomes "a\rb\rc".
     */
    String normalizeNewlines(String newNewLine) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean isMultiline = (getFlags() & PDFFieldText.kMultiline) != 0;
        if (!isMultiline && this.getXFANode() == null)
        {
            newNewLine = newNewLine.replaceAll("(\n\r)|(\r\n)|[\n]|[\r]", " ");
        }
        else
        {
            newNewLine = newNewLine.replaceAll("(\r\n)", "\r");
            newNewLine = newNewLine.replaceAll("(\n)", "\r");
        }

        return newNewLine;
    }

    /**
     * Returns false without writing when xVal equals the value stored under the active key (RV for
     * rich text, V otherwise), and true after any write or removal. activeKey is used only on the
     * file-select path. Plain fields store the text in V, or remove V for a null value. Rich-text
     * fields with no supplied rich value put the value in RV and its raw content in V; a null
     * value removes both entries.
     */
    private boolean applyValue(CosObject xVal, CosObject xRich, ASName activeKey)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException, PDFUnableToCompleteOperationException
    {
        ASName key = null;
        PDFText pdfVal = null;
        boolean rc = true;
        int flags = getFlags();
        if ((flags & PDFFieldText.kFileSelect) != 0)
        {
            return super.setCosValue(keepValue ? xVal : null, activeKey);
        }

        // rich text fields keep their value in RV
        if ((flags & PDFFieldText.kRichText) != 0)
        {
            key = ASName.k_RV;
        }
        else
        {
            key = ASName.k_V;
        }

        PDFFieldNode pPDFNode = getPDFFieldNode();
        // The stored value is read through super.getValue, which skips the rich-text sync in this
        // class's getValue.
        if (AFCosObjEquivalent(xVal, super.getValue(key)))
        {
            rc = false;
        }
        else
        {
            // rc1 starts as COS null, so a rich-text value that is neither string nor stream
            // reaches the branch that removes RV and V.
            CosObject rc1 = getCosDoc().createCosNull();
            // 4: string, 7: stream
            if (xVal != null && (xVal.getType() == CosObject.t_String || xVal.getType() == CosObject.t_Stream))
            {
                pdfVal = PDFText.getInstance(xVal);
                if ((flags & PDFFieldText.kRichText) != 0)
                {
                    Object rich = null;
                    if (xRich.getType() != CosObject.t_Null)
                    {
                        rich = PDFText.getInstance(xRich);
                    }
                    else
                    {
                        rich = PDFText.newInstance(m_pCPDFlds.getPDDoc(), "");
                    }

                    if (xRich.getType() == CosObject.t_Null)
                    {
                        if (xVal != null)
                        {
                            // The raw content that RichTextHandler extracts from the value becomes
                            // V, while the value itself goes to RV.
                            PDFText currVal = PDFText.newInstance(m_pCPDFlds.getPDDoc(),
                                    (new RichTextHandler()).getRawContent(xVal.textValue()));
                            rich = currVal;
                        }

                        rc1 = pdfVal.getCosObject();
                        xRich = ((PDFText) rich).getCosObject();
                    }
                    else
                    {
                        rc1 = xVal;
                    }
                }
                else
                {
                    // Plain fields reuse xRich to carry the text object that is stored in V.
                    xRich = pdfVal.getCosObject();
                }
            }

            if (key == ASName.k_RV)
            {
                if (rc1 != null && rc1.getType() != CosObject.t_Null)
                {
                    pPDFNode.getCosDictionary().put(key, rc1);
                    pPDFNode.getCosDictionary().put(ASName.k_V, xRich);
                }
                else
                {
                    pPDFNode.removeValue(key);
                    pPDFNode.removeValue(ASName.k_V);
                }
            }
            else if (xRich != null && xRich.getType() != CosObject.t_Null)
            {
                pPDFNode.getCosDictionary().put(ASName.k_V, xRich);
                if (debugEnabled)
                {
                    System.out.println("Setting the V value of pdfField "
                            + pPDFNode.getQualifiedName() + " Value = "
                            + xRich.stringValue());
                }
            }
            else
            {
                // A null or non-text value clears V.
                pPDFNode.removeValue(ASName.k_V);
            }

            rc = true;
        }

        return rc;
    }

    /**
     * Does nothing for non-rich-text fields and does nothing once richTextSynced is set. If RV
     * holds no string or stream, a clone of V becomes RV, unless both are null, in which case it
     * only marks itself synced. Then RV's raw content is compared with V's text. On a mismatch, a
     * clone of V goes back through setCosValue, so RV is rebuilt from V. setCosValue and
     * applyValue read through super.getValue, so this call does not re-enter the sync.
     */
    private void syncRichText() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException, PDFUnableToCompleteOperationException
    {
        if (!this.richTextSynced)
        {
            boolean isRichText = (this.getFlags() & PDFFieldText.kRichText) == PDFFieldText.kRichText;
            if (isRichText)
            {
                CosObject rVal = super.getValue(ASName.k_RV);
                if (rVal.getType() != CosObject.t_Stream && rVal.getType() != CosObject.t_String)
                {
                    CosObject val = super.getValue(ASName.k_V);
                    if (val.getType() == CosObject.t_Null && rVal.getType() == CosObject.t_Null)
                    {
                        this.richTextSynced = true;
                        return;
                    }

                    getPDFFieldNode().getCosDictionary().put(ASName.k_RV, (new CosCloneMgr(this.getCosDoc())).clone(val));
                }

                PDFText convertedRichText = PDFText.newInstance(m_pCPDFlds.getPDDoc(),
                        (new RichTextHandler()).getRawContent(super.getValue(ASName.k_RV).textValue()));
                CosObject val = super.getValue(ASName.k_V);
                if (!convertedRichText.stringValue().equals(val.textValue()))
                {
                    this.setCosValue((new CosCloneMgr(this.getCosDoc())).clone(val), ASName.k_V);
                }

                this.richTextSynced = true;
            }
        }
    }

    /**
     * namePath is ignored: rich-text fields sync and then return RV, and other fields return V. A
     * PDFUnableToCompleteOperationException from the sync is swallowed, so RV is returned as it
     * stands and richTextSynced may stay false, letting a later call retry.
     */
    @Override
    public CosObject getValue(ASName namePath) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        if ((this.getFlags() & PDFFieldText.kRichText) == PDFFieldText.kRichText)
        {
            try
            {
                this.syncRichText();
            } catch (PDFUnableToCompleteOperationException e)
            {
                ;
            }

            return super.getValue(ASName.k_RV);
        }
        else
        {
            return super.getValue(ASName.k_V);
        }
    }

    /**
     * For rich-text fields, this.getValue syncs and returns RV despite the k_V argument, so the
     * string comes from RV; plain fields read V directly.
     */
    @Override
    public String getValueAsEStr() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        return (this.getFlags() & PDFFieldText.kRichText) == PDFFieldText.kRichText ? AFUtils.getStringValue(this.getValue(ASName.k_V)) : AFUtils.getStringValue(super.getValue(ASName.k_V));
    }

    @Override
    public ASName getType()
    {
        return ASName.k_Tx;
    }

    /**
     * Reads MaxLen from the field node and falls back to the first widget's annotation when it is
     * absent or null. A missing or non-numeric value gives 0, which truncateValue treats as no
     * limit.
     */
    int getMaxLen() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException
    {
        CosObject pMaxLenObj = this.getPDFFieldNode().getDictionaryCosObjectValue(ASName.k_MaxLen);
        if (pMaxLenObj == null || pMaxLenObj.getType() == CosObject.t_Null)
        {
            CWidget pCW = this.getWidget(0);
            if (pCW != null)
            {
                pMaxLenObj = pCW.getPDAnnot().getDictionaryCosObjectValue(ASName.k_MaxLen);
            }
        }

        // 1: number
        return pMaxLenObj != null && pMaxLenObj.getType() == CosObject.t_Numeric ? ((CosNumeric) pMaxLenObj).intValue() : 0;
    }

    /**
     * A maxLen of 0 or less returns the input unchanged. Longer text is cut to its first maxLen
     * chars and wrapped in a new Flate-filtered PDFText, so "abcdef" with maxLen 4 becomes "abcd".
     * Text within the limit returns the same object.
     */
    private CosObject truncateValue(CosObject pCosValue, int maxLen) throws PDFSecurityException, PDFInvalidDocumentException, PDFIOException
    {
        if (maxLen > 0)
        {
            String valAS = pCosValue.stringValue().asString();
            int valLen = valAS.length();
            if (maxLen < valAS.length())
            {
                valAS = valAS.substring(0, maxLen);
            }

            if (valAS.length() < valLen)
            {
                boolean bBigString = valAS.length() > '\uffff';
                PDFText pdfVal = PDFText.newInstance(this.m_pCPDFlds.getPDDoc(), valAS, bBigString, false);
                PDFFilterFlate flate = PDFFilterFlate.newInstance(this.m_pCPDFlds.getPDDoc(), null);
                pdfVal.setFilter(flate);
                pCosValue = pdfVal.getCosObject();
            }
        }

        return pCosValue;
    }

    /**
     * Does nothing when the effective limit already equals maxLen. A positive limit is written,
     * then the current V and the default value are truncated. A changed V clears richTextSynced,
     * so syncRichText rebuilds RV from the truncated V when they no longer match.
     */
    public void setMaxLen(int maxLen) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        if (this.getMaxLen() != maxLen)
        {
            CosDocument pCosDoc = this.getCosDoc();
            PDFFieldNode pPDFNode = this.getPDFFieldNode();
            if (maxLen > 0)
            {
                pPDFNode.getCosDictionary().put(ASName.k_MaxLen, pCosDoc.createCosNumeric(maxLen));
                CosObject pCosVal = super.getValue(ASName.k_V);
                CosObject newValue = this.truncateValue(pCosVal, maxLen);
                if (!AFCosObjEquivalent(pCosVal, newValue))
                {
                    super.setCosValue(newValue, ASName.k_V);
                    this.richTextSynced = false;
                    this.syncRichText();
                }

                pCosVal = this.getDefaultValue();
                newValue = this.truncateValue(pCosVal, maxLen);
                if (!AFCosObjEquivalent(pCosVal, newValue))
                {
                    super.setDefaultValue(newValue);
                }
            }
            else if (pPDFNode.dictionaryContains(ASName.k_MaxLen))
            {
                // For a zero or negative maxLen, an existing MaxLen entry on the node is removed.
                pPDFNode.removeValue(ASName.k_MaxLen);
            }
            else
            {
                // Otherwise the limit came from the widget fallback, and an explicit 0 is written
                // on the node; getMaxLen reads it before the fallback and returns 0.
                pPDFNode.getCosDictionary().put(ASName.k_MaxLen, pCosDoc.createCosNumeric(0));
            }
        }

    }

    /**
     * When true, applyValue prints each plain-field V write to standard output.
     */
    private static boolean debugEnabled = false;
    private boolean keepValue;
    /**
     * Set once RV and V have been reconciled; setMaxLen clears it after truncating V.
     */
    private boolean richTextSynced;
}
