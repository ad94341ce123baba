/*
 * Connects the XFA form model's server exchange to HTTP through a shared DocumentContext.
 * sendToServer takes the form XML as UTF-8 text, posts it to the document's submit URL through the
 * Protocol that XFAPlugin returns for the document, and returns the reply as UTF-8 bytes. A
 * ProtocolContext surrounds the request and is destroyed in a finally block, so its document
 * setting is reset even when the post throws. remerge syncs the form model first and then
 * refreshes form state through the same context.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormatPos;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.StringUtils;

import java.io.UnsupportedEncodingException;

public class ServerExchange extends FormModel.ServerExchange {
    private DocumentContext documentContext;

    public ServerExchange(DocumentContext documentContext) {
        this.documentContext = documentContext;
    }

    /**
     * The copy shares the same DocumentContext instead of duplicating it.
     */
    @Override
    public FormModel.ServerExchange clone() {
        return new ServerExchange(documentContext);
    }

    @Override
    public void remerge() {
        documentContext.syncFormModel(true);
        documentContext.refreshFormState(true, true);
    }

    @Override
    public byte[] sendToServer(final byte[] xmlBuffer) {
        String submitAction =
            (documentContext == null) ? "" :
                documentContext.getSubmitUrl();
        // A null context also ends up here, because it yields an empty submit action, so the later
        // uses of documentContext never see null.
        if (StringUtils.isEmpty(submitAction)) {
            MsgFormatPos msg = new MsgFormatPos(ResId.PROTOCOL_ERR_POST);
            msg.format(submitAction);
            throw new ExFull(msg.resId(), msg.toString());
        }
        String sHeader = null;
        String strReqContent = null;
        try {
            strReqContent = new String(xmlBuffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 encoding not supported.", e);
        }
        Protocol protocol =
            XFAPlugin.getProtocol(documentContext.mpdDoc);
        ProtocolContext protocolContext =
            new ProtocolContext(protocol, documentContext.mpdDoc);
        byte[] xmlBytesResp = null;
        try {
            // A null header means no extra request header is added, and the request body is
            // declared as UTF-8.
            String xmlResp =
                protocol.postTextRequest(submitAction, sHeader,
                    strReqContent, "text/xml", "UTF-8");
            try {
                xmlBytesResp = xmlResp.getBytes("UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new RuntimeException("encoding not supported", e);
            }
        } finally {
            if (protocolContext != null) {
                protocolContext.destroy();
            }
        }
        return xmlBytesResp;
    }
}
