/*
 * Runs FormCalc scripts for a document while enforcing the document's update and scripting
 * permissions. executeOrSyntaxCheck first checks that form updates and script execution are
 * allowed. On first use it builds the parser with legacy scripting options from the template, then
 * delegates to the base handler. Finally it turns any returned message into a script exception or
 * marks the document content as changed. The nested parser acts as its own protocol host: it
 * refuses reads and writes of file:/ URLs and keeps a protocol context open around each post
 * request.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Arg;
import com.adobe.xfa.formcalc.CalcException;
import com.adobe.xfa.formcalc.CalcParser;
import com.adobe.xfa.formcalc.CalcSymbol;
import com.adobe.xfa.formcalc.ProtocolHost;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormatPos;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.StringUtils;

import java.util.EnumSet;

public class FormCalcScriptHandler
    extends com.adobe.xfa.scripthandler.formcalc.FormCalcScriptHandler
{
    /**
     * Created lazily by getParser and kept for the life of this handler, so the template's legacy
     * settings are read only once.
     */
    private FormCalcScriptHandler.FormCalcParser parser;
    private DocumentContext documentContext;

    public FormCalcScriptHandler(DocumentContext documentContext)
    {
        super(documentContext.moAppModel);
        this.documentContext = documentContext;
    }

    @Override
    public com.adobe.xfa.scripthandler.formcalc.FormCalcScriptHandler clone()
    {
        // The clone gets the same document context but a fresh, unbuilt parser.
        return new FormCalcScriptHandler(documentContext);
    }

    @Override
    public void executeOrSyntaxCheck(String script, Arg result, int version, boolean checkOnly, String baseURL)
    {
        if (!documentContext.getAllowFormUpdate()
            || !documentContext.getProcessingOptions().scriptExecutionEnabled())
        {
            // When scripts are blocked the script never runs and the result depends on version: 2
            // yields true, 16 yields false, and any other version gets an operation-cancelled
            // exception.
            if (version == 2)
                result.setBool(true);
            else if (version == 16)
                result.setBool(false);
            else
                result.setException(new ExFull(ResId.OPERATION_CANCELLED));
            return;
        }        
        
        // Passing false only probes, so the parser is built and configured on the first call
        // alone.
        if (getParser(false) == null)
        {
            final CalcParser parser = getParser(true);
            parser.setProtocolHost((ProtocolHost) parser);
            
            if (documentContext.moAppModel != null)
            {
                final TemplateModel pTemplateModel = documentContext.getTemplateModel();
                
                if (pTemplateModel != null)
                {
                    // The current scripting level is always included; the V30 and V32 legacy
                    // levels are added only when the template turns them on.
                    EnumSet<CalcParser.LegacyVersion> options = EnumSet.of(CalcParser.LegacyVersion.CUR_SCRIPTING);
                    
                    if (pTemplateModel.getLegacySetting(AppModel.XFA_LEGACY_V30_SCRIPTING))
                        options.add(CalcParser.LegacyVersion.V30_SCRIPTING);
                    if (pTemplateModel.getLegacySetting(AppModel.XFA_LEGACY_V32_SCRIPTING))
                        options.add(CalcParser.LegacyVersion.V32_SCRIPTING);

                    parser.setLegacyScripting(options);
                }
            }
        }

        super.executeOrSyntaxCheck(script, result, version, checkOnly, baseURL);

        final String returnMessage = getReturnMessage();
        // A non-empty message after the run is reported as a script exception carrying that
        // message; only a run with no message marks the document content as changed.
        if (!StringUtils.isEmpty(returnMessage))
        {
            final MsgFormatPos msg = new MsgFormatPos(ResId.SCRIPT_EXCEPTION);
            msg.format(returnMessage);
            result.setException(new ExFull(msg));
        }
        else
        {
            documentContext.contentChanged(true);
        }
        return;
    }

    @Override
    protected CalcParser getParser(boolean create)
    {
        // getParser(false) returns null until the first getParser(true).
        if (parser == null)
        {
            if (!create)
                return null;
            
            parser = new FormCalcParser(documentContext, this);
        }
        return parser;
    }
    
    public static class FormCalcParser
        extends com.adobe.xfa.scripthandler.formcalc.FormCalcScriptHandler.FormCalcParser
        implements ProtocolHost
    {
        private DocumentContext documentContext;
        
        public FormCalcParser(DocumentContext documentContext, FormCalcScriptHandler handler)
        {
            super(documentContext.moAppModel, handler);
            this.documentContext = documentContext;
        }
        
        @Override
        public CalcSymbol getUrl(String url)
            throws CalcException
        {
            if (StringUtils.findNoCase(url, "file:/", 0) == 0)
            {
                MsgFormatPos message = new MsgFormatPos(ResId.UNSUPPORTED_OPERATION);
                message.format("file:/");
                return new CalcSymbol(message.toString(), true, 0, 0);
            }
            else
            {
                return super.getUrl(url);
            }
        }

        @Override
        public CalcSymbol putUrl(String url, String contentType, String content)
            throws CalcException
        {
            // Same file:/ refusal as getUrl, applied to writes.
            if (StringUtils.findNoCase(url, "file:/", 0) == 0)
            {
                MsgFormatPos message = new MsgFormatPos(ResId.UNSUPPORTED_OPERATION);
                message.format("file:/");
                return new CalcSymbol(message.toString(), true, 0, 0);
            }
            else
            {
                return super.putUrl(url, contentType, content);
            }
        }

        @Override
        public CalcSymbol postUrl(String url, String username, String password, 
                                  String data, String result)
            throws CalcException
        {
            // With no document context no protocol context is made, and the post runs through the
            // base class alone.
            Protocol pIOHost = null;

            if (documentContext != null)
                pIOHost = XFAPlugin.getProtocol(documentContext.mpdDoc); 
            
            ProtocolContext protocolCtx = 
                    (documentContext == null ? null :
                        new ProtocolContext(pIOHost, documentContext.mpdDoc));
            try
            {
                final CalcSymbol result2 = super.postUrl(url, username, password, data, result);

                return result2;
            }
            finally
            {
                // Runs even when the post throws, so the context is always destroyed once created.
                if (protocolCtx != null)
                    protocolCtx.destroy();
            }
        }
    }
}
