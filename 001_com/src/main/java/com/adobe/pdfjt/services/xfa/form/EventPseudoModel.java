package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.ut.MsgFormat;
import com.adobe.xfa.ut.ResId;

/**
 * EventPseudoModel is used to handle properties associated with a particular
 * event that may change within a single trigger.
 */
public class EventPseudoModel extends com.adobe.xfa.EventPseudoModel
{
    private DocumentContext documentContext = null;

    /**
     * Construct a EventPseudoModel
     * @param adocCnxt  DocumentContext to use.
     */
    public EventPseudoModel(DocumentContext adocCnxt)
	{
        // The base model needs the context's AppModel, so adocCnxt must not be null here even
        // though later code allows a null context.
        super(adocCnxt.moAppModel);
        documentContext = adocCnxt;
    }


    /**
     * Cancels the specified action and, if it was cancelled, shows a note
     * for "open", "print", "sign", "submit" or "execute".
     * @param key Action to be cancelled.
     */
    @Override
    public boolean cancelAction(String key)
    {
        // The assert only runs with assertions enabled; otherwise an unknown key goes straight to
        // the base class.
        assert isAction(key);
        boolean ok = super.cancelAction(key);

        // A note is shown only when the base class reports the action as cancelled, and only for
        // the five keys below. A null context passes a null document to AlertNote.
        if (ok)
        {
            if ("execute".equals(key))
            {
                MsgFormat msg = new MsgFormat(ResId.FormExecuteCancelled);
                Utils.AlertNote(msg.toString(), 3670016,
                				documentContext != null ? documentContext.mpdDoc : null);
            }
            else if ("open".equals(key))
            {
                MsgFormat msg = new MsgFormat(ResId.FormOpenCancelled);
                Utils.AlertNote(msg.toString(), 3670016,
				documentContext != null ? documentContext.mpdDoc : null);
            }
            else if ("print".equals(key))
            {
                MsgFormat msg = new MsgFormat(ResId.FormPrintCancelled);
                Utils.AlertNote(msg.toString(), 3670016,
				documentContext != null ? documentContext.mpdDoc : null);
            }
            else if ("sign".equals(key))
            {
                MsgFormat msg = new MsgFormat(ResId.FormSignCancelled);
                Utils.AlertNote(msg.toString(), 3670016,
				documentContext != null ? documentContext.mpdDoc : null);
            }
            else if ("submit".equals(key))
            {
                MsgFormat msg = new MsgFormat(ResId.FormSubmitCancelled);
                Utils.AlertNote(msg.toString(), 3670016,
                				documentContext != null ? documentContext.mpdDoc : null);
            }
        }

        return ok;
    }
}
