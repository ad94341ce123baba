/*
 * Handles failed validation tests on form nodes during a validation run, deciding for each failure
 * whether to count it, report it at once, or gather it into one combined message. onValidateStart
 * resets the counters and buffer and reads the messaging mode from the configuration model. Each
 * failure handler then goes through shouldReportMessage and reportMessage, which share
 * failureCount, and onValidateEnd sends any gathered text as one alert. Reports reach the
 * document's XFA processing options through Utils.AlertNote, except null-test failures in
 * individual mode, which go onto the form model's error list. For a rollback document, the
 * constructors switch off all four kinds of test.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.AppModel;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.ProtoableNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.configuration.ConfigurationModel;
import com.adobe.xfa.configuration.ConfigurationValue;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.containers.Subform;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormatPos;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.ResourceLoader;
import com.adobe.xfa.ut.StringUtils;

public class Validate extends FormModel.Validate
{
    // Validation messaging modes, read from acrobat.common.validationMessaging.
    private static final int kNoMessages = 1082654720;
    private static final int kFirstMessageOnly = 1082654721;
    private static final int kAllMessagesIndividually = 1082654722;
    private static final int kAllMessagesTogether = 1082654723;

    /**
     * May be null. Each use checks for null first; without a context, the mode stays at the
     * default and messages keep their raw resource text.
     */
    private final DocumentContext documentContext;

    /**
     * Filled only in the all-messages-together mode. It is emptied at the start of each run and
     * again after it is sent at the end.
     */
    private final StringBuilder messageBuffer = new StringBuilder();
    /**
     * Counts the failures seen in this run, including ones never shown. shouldReportMessage and
     * the first-message-only mode both depend on it.
     */
    private int failureCount;
    /**
     * Number of newlines already placed in messageBuffer, checked against the 30-line limit.
     */
    private int lineCount;
    /**
     * Counts the messages actually appended. onValidateEnd subtracts it from failureCount to get
     * the number left out.
     */
    private int messageCount;
    private boolean limitExceeded;

    /**
     * Stays at individual messages until onValidateStart reads the configured mode.
     */
    private int messagingMode;

    /**
     * Keeps the superclass's default test switches, then disables all four kinds of test for a
     * rollback document.
     */
    public Validate(DocumentContext documentContext)
    {
        this.documentContext = documentContext;
        messagingMode = kAllMessagesIndividually;
        if (this.documentContext != null && this.documentContext.isRollbackDoc())
        {
            setNullTestEnabled(false);
            setFormatTestEnabled(false);
            setScriptTestEnabled(false);
            setBarcodeTestEnabled(false);
        }
    }

    /**
     * Takes explicit test switches, but the rollback check still overrides them. clone depends on
     * this constructor.
     */
    public Validate(DocumentContext documentContext,
            boolean performScriptTests,
            boolean performNullTests,
            boolean performFormatTests,
            boolean performBarcodeTests)
    {
        super(performScriptTests, performNullTests, performFormatTests, performBarcodeTests);
        this.documentContext = documentContext;
        messagingMode = kAllMessagesIndividually;
        if (this.documentContext != null && this.documentContext.isRollbackDoc())
        {
            setNullTestEnabled(false);
            setFormatTestEnabled(false);
            setScriptTestEnabled(false);
            setBarcodeTestEnabled(false);
        }
    }

    /**
     * Picks the message text first: the internal message if there is one, else the node name plus
     * a resource text in V2.7 scripting mode, else the built warning. It then reads the scriptTest
     * setting of the node's validate element. A setting of 3670018 raises mnNumFailures and still
     * reports. A setting of 3670017, with a context, outside V2.7 mode and while reporting is
     * allowed, counts the failure and returns early with no message. Every other path reports
     * through reportMessage, using the setting as the level.
     */
    @Override public boolean onValidateScriptFailed(ProtoableNode node,
            String shortMessage,
            String longMessage,
            String internalMessage,
            BooleanHolder pbReport)
    {
        assert node instanceof Field || node instanceof Subform || node instanceof ExclGroup;

        String message;
        // This value is the level used when the node specifies no validate element.
        int result = 3670016;
        boolean isV27Mode = false;

        TemplateModel tModel = (documentContext == null) ? null : documentContext.getTemplateModel();

        if (tModel != null)
        {
            isV27Mode = tModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING);
        }

        if (!StringUtils.isEmpty(internalMessage))
        {
            message = internalMessage;
        }
        else
        {
            if (isV27Mode)
            {
                message = node.getName() + ResourceLoader.loadResource(ResId.VALIDATE_FAILED);
            }
            else
            {
                message = buildMessage(node, ResId.VALIDATE_WARNING_MESSAGE);
            }
        }

        if (node.isPropertySpecified(XFA.VALIDATETAG, true, 0))
        {
            Element valElem = node.getElement(XFA.VALIDATETAG, 0);
            result = valElem.getEnum(XFA.SCRIPTTESTTAG);

            if (3670018 == result)
            {
                mnNumFailures++;
            }
            else if ( (3670017 == result) && (documentContext != null) && !isV27Mode && shouldReportMessage())
            {
                // pbReport is shared across handlers; once it is set, later failures skip this
                // count. isDeferred returns false, so pbReport stays false and mnNumFailures is
                // raised as well.
                if (!pbReport.value)
                {
                    failureCount++;
                    pbReport.value = isDeferred(node);
                }

                if (!pbReport.value)
                {
                    mnNumFailures++;
                }
                return true;
            }
        }

        reportMessage(message, result);

        return true;
    }

    /**
     * Only fields and exclusion groups are checked; any other node returns false at once. Unlike
     * the script handler, an empty short message in V2.7 mode leaves the message empty. In
     * individual mode, the warning is added to the form model's error list for this node instead
     * of going to AlertNote.
     */
    @Override public boolean onValidateNullTestFailed(ProtoableNode node, String shortMessage, BooleanHolder pbReport)
    {
        if ( !(node instanceof Field || node instanceof ExclGroup))
        {
            return false;
        }

        boolean isV27Mode = false;

        TemplateModel tModel = (documentContext == null) ? null : documentContext.getTemplateModel();

        if (tModel != null)
        {
            isV27Mode = tModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING);
        }

        String message = "";
        if ( !StringUtils.isEmpty(shortMessage))
        {
            message = shortMessage;
        }
        else
        {
            if ( !isV27Mode)
            {
                message = buildMessage(node, ResId.VALIDATE_WARNING_MESSAGE_NULLTEST);
            }
        }

        FormModel fModel = (FormModel) node.getModel();
        ExFull cWarn = new ExFull(ResId.VALIDATE_NULLTEST_FAILED, message);
        // This flag is cleared again for the 3670018 setting before the warning is queued.
        cWarn.wasReported(true);

        int result = 3670016;
        if (node.isPropertySpecified(XFA.VALIDATETAG, true, 0))
        {
            Element valElem = node.getElement(XFA.VALIDATETAG, 0);
            result = valElem.getEnum(XFA.NULLTESTTAG);
            if (3670018 == result)
            {
                mnNumFailures++;
                cWarn.wasReported(false);
            }
            else if ( (3670017 == result) && (documentContext != null) && !isV27Mode && shouldReportMessage())
            {
                if (!pbReport.value)
                {
                    failureCount++;
                    pbReport.value = isDeferred(node);
                }

                if (!pbReport.value)
                {
                    mnNumFailures++;
                }
                return false;
            }
        }

        // Checked after the validate setting, so the early return for 3670017 takes precedence
        // over both routes.
        if (messagingMode == kAllMessagesIndividually)
        {
            fModel.addErrorList(cWarn, 3, node);
        }
        else
        {
            reportMessage(message, result);
        }

        return false;
    }

    /**
     * Uses the same message choice and setting rules as the script handler, but reads formatTest
     * and returns false on every path.
     */
    @Override public boolean onValidateFormatTestFailed(FormField field, String message, BooleanHolder pbReport)
    {
        boolean isV27Mode = false;

        TemplateModel tModel = (documentContext == null) ? null : documentContext.getTemplateModel();

        if (tModel != null)
        {
            isV27Mode = tModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING);
        }

        if ( !StringUtils.isEmpty(message))
        {
            message = message;
        }
        else if (isV27Mode)
        {
            message = field.getName() + ResourceLoader.loadResource(ResId.VALIDATE_FAILED);
        }
        else
        {
            message = buildMessage(field, ResId.VALIDATE_WARNING_MESSAGE);
        }

        int result = 3670016;

        if (field.isPropertySpecified(XFA.VALIDATETAG, true, 0))
        {
            Element valElem = field.getElement(XFA.VALIDATETAG, 0);
            result = valElem.getEnum(XFA.FORMATTESTTAG);

            if (3670018 == result)
            {
                mnNumFailures++;
            }
            else if ( (3670017 == result) && (documentContext != null) && !isV27Mode && shouldReportMessage())
            {
                if (!pbReport.value)
                {
                    failureCount++;
                    pbReport.value = isDeferred(field);
                }

                if (!pbReport.value)
                {
                    mnNumFailures++;
                }
                return false;
            }
        }

        reportMessage(message, result);

        return false;
    }

    /**
     * Always reports at the default level, whatever validate setting the field has.
     */
    @Override public boolean onValidateBarcodeTestFailed(FormField field, String message)
    {
        reportMessage(message, 3670016);

        return false;
    }

    @Override public boolean validateBarcode(Element field, String value, String barcodeType)
    {
        // All barcodes are accepted.
        return true;
    }

    /**
     * "%0" in the resource text is replaced with the field's friendly name only when a document
     * context with a form model exists.
     */
    private String buildMessage(Element field, int resource)
    {
        assert field != null;

        String message = ResourceLoader.loadResource(resource);
        FormModel model = (documentContext == null) ? null : documentContext.getFormModel();
        if (model != null && message.indexOf("%0") != -1)
        {
            String fieldName = model.getFriendlyName(field);
            message = message.replace("%0", fieldName);
        }
        return message;
    }

    /**
     * Returns false for every node, so it never sets the handlers' pbReport flags.
     */
    private boolean isDeferred(Node field)
    {
        assert field != null;

        return false;
    }

    /**
     * Copies the context and the four test switches. Counters, buffer and mode start fresh, and
     * the mode stays at the default until onValidateStart runs.
     */
    @Override public FormModel.Validate clone()
    {
        return new Validate(documentContext,isScriptTestEnabled(),isNullTestEnabled(),
                isFormatTestEnabled(), isBarcodeTestEnabled());
    }

    /**
     * True in individual mode, or in first-message-only mode before any failure has been counted.
     * It is false in the no-messages and together modes, so their 3670017 failures fall through to
     * reportMessage.
     */
    private boolean shouldReportMessage()
    {
        return ( (messagingMode == kAllMessagesIndividually) ||
                 ( (messagingMode == kFirstMessageOnly) && (failureCount == 0)));
    }

    /**
     * Counts every failure before checking the mode, so failureCount also covers suppressed
     * failures. In first-message-only mode, only the call that brings the count to 1 sends an
     * alert, so a failure a handler counted earlier prevents it.
     */
    private void reportMessage(String message, int iError)
    {
        failureCount++;
        if (messagingMode == kNoMessages)
        {
            return;
        }

        if (messagingMode == kAllMessagesIndividually)
        {
            Utils.AlertNote(message, iError,(documentContext != null ? documentContext.mpdDoc : null));
        }
        else if (messagingMode == kFirstMessageOnly)
        {
            if (failureCount == 1)
            {
                Utils.AlertNote(message, iError,(documentContext != null ? documentContext.mpdDoc : null));
            }
        }
        else if (messagingMode == kAllMessagesTogether)
        {
            appendMessage(message);
        }
    }

    private void appendMessage(String message)
    {
        // Only the first five failures are collected; the rest are counted
        // and summarized when validation ends.

        final int kMaxCount = 5;
        if (limitExceeded)
        {
            return;
        }

        // reportMessage has already raised failureCount, so the sixth failure is the first one
        // turned away here.
        if (failureCount > kMaxCount)
        {
            limitExceeded = true;
            return;
        }

        //
        // Add the next message to the error string, if it will fit on the screen.
        //
        //         kScreenLines     assumed number of lines available on the screen.
        final int kScreenLines = 30;
        int lineCount2 = 0;  // # lines required to hold the message.
        int len = message.length();  // examine entire message when counting lines
        // Counts the newlines in the message. A message without a newline adds nothing, so only
        // embedded line breaks and the separators added below use up the 30-line budget.
        for (int jj = 0; jj < len; jj++)
        {
            if (message.charAt(jj) == '\n')
            {
                lineCount2++;
            }
        }

        if (messageBuffer.length() != 0 && messageBuffer.charAt(messageBuffer.length() - 1) != '\n')
        {
            // Start new message on a new line, if current string doesn't end in \n
            messageBuffer.append('\n');
            lineCount++;
        }

        // Example: with 27 lines used and a message holding 3 newlines, 27+3 is not below 30, so
        // the message is refused and no later message is tried. The separator newline added above
        // stays in the buffer and in the count even when the message is refused.
        if (lineCount + lineCount2 < kScreenLines)
        {
            // If it will fit on the screen, append it.
            messageBuffer.append(message);
            messageCount++;
            lineCount += lineCount2;
        }
        else
        {
            // If it doesn't fit, set the flag to say that we can't display it.
            limitExceeded = true;
        }
    }

    /**
     * Must run before the handlers. It clears all per-run state and rereads the mode, so a
     * configuration change takes effect on the next run.
     */
    @Override public void onValidateStart()
    {
        messageBuffer.setLength(0);
        failureCount = 0;
        lineCount = 0;
        messageCount = 0;
        limitExceeded = false;

        messagingMode = readMessagingMode();
    }

    /**
     * Example: 8 failures with 5 appended adds a limit notice, formatted with 3, on a new line.
     * The buffered text is sent with 3670018 as the level and then cleared, so it is never sent
     * twice.
     */
    @Override public void onValidateEnd()
    {
        if (limitExceeded)
        {
            MsgFormatPos  formatter = new MsgFormatPos(ResId.MessageLimitExceeded);
            formatter.format(failureCount - messageCount);
            messageBuffer.append('\n');
            messageBuffer.append(formatter.toString());

        }

        if (messageBuffer.length() != 0)
        {
            Utils.AlertNote(messageBuffer.toString(), 3670018, (documentContext != null ? documentContext.mpdDoc : null));
            messageBuffer.setLength(0);
        }
    }

    /**
     * Returns the default individual mode when there is no context, no configuration model, no
     * node, or an unrecognized value. Matching of the value is case-sensitive.
     */
    private int readMessagingMode()
    {
        int mode = kAllMessagesIndividually;  // default

        if (documentContext != null)
        {
            ConfigurationModel cModel = ConfigurationModel.getConfigurationModel(documentContext.moAppModel, false);
            if (cModel != null)
            {
                Node node = cModel.resolveNode("acrobat.common.validationMessaging");
                if (node != null)
                {
                    String value = ((ConfigurationValue) node).getValue().getAttrValue();
                    if ("noMessages".equals(value))
                    {
                        return kNoMessages;
                    }
                    else if ("firstMessageOnly".equals(value))
                    {
                        mode = kFirstMessageOnly;
                    }
                    else if ("allMessagesIndividually".equals(value))
                    {
                        mode = kAllMessagesIndividually;
                    }
                    else if ("allMessagesTogether".equals(value))
                    {
                        mode = kAllMessagesTogether;
                    }
                }
            }
        }

        return mode;
    }
}
