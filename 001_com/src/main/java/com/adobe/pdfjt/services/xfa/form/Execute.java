/*
 * Runs named WSDL connections of the XFA connection set for the form model and reports each run
 * back to the form as events. execute scans the connection set for matching connections and asks
 * the set to run them. The set then calls handleProxy before and after each run, passing the
 * document context as the external reference. handleProxy reads the current $event information so
 * that SOAP fault details from the response can be stored on it before the post-run event fires.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.xfa.EventPseudoModel;
import com.adobe.xfa.Node;
import com.adobe.xfa.connectionset.ConnectionSetModel;
import com.adobe.xfa.connectionset.proxies.ConnectionSetProxy;
import com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy.ConnectionSetProxyHandler;
import com.adobe.xfa.connectionset.proxies.WSDLConnectionSetProxy.Notifications;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.soap.SOAP;

public class Execute extends FormModel.Execute
    implements ConnectionSetProxyHandler
{
    /**
     * Shared with every clone, so all copies act on one document.
     */
    private DocumentContext moDocCtx;

    public Execute(DocumentContext documentContext)
    {
        moDocCtx = documentContext;
    }

    @Override
    public Object clone()
    {
        return new Execute(moDocCtx);
    }

    @Override
    public void execute(String connectionName, int externalExecuteModel, int signType)
    {
        // With no connection set model there is nothing to run, so the call returns quietly.
        final ConnectionSetModel pConnectionSetModel = ConnectionSetModel.getConnectionSetModel(moDocCtx.getFormModel().getAppModel(), false);
        if (pConnectionSetModel == null)
            return;
        
        Node pConnectNode = pConnectionSetModel.getFirstXFAChild();
        while (pConnectNode != null)
        {
            // The loop does not stop at the first match, so several wsdlConnection children with
            // the same name each run in document order. A null or unknown name matches none.
            if ((pConnectNode.isSameClass("wsdlConnection")) && 
                (pConnectNode.getName().equals(connectionName)))
            {
                // Only this model value runs the connection with the flag set to true and then
                // syncs AcroForm fields in both directions, so field values changed by the call
                // reach the PDF widgets. Every other value runs with false and no sync.
                if (externalExecuteModel == 6291457) 
                {
                    pConnectionSetModel.execute(pConnectNode.getName(), true);
                    moDocCtx.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_BOTH);
                }
                else 
                    pConnectionSetModel.execute(pConnectNode.getName(), false);
            }
            pConnectNode = pConnectNode.getNextXFASibling();
        }
        return;
    }

    @Override
    public void handleProxy(ConnectionSetProxy proxy, Notifications notification, SOAP soap, Object externalRef)
    {
        // externalRef must be the DocumentContext; any other object fails this cast.
        final DocumentContext documentContext = (DocumentContext)externalRef;
        final EventPseudoModel pEventObject = (EventPseudoModel)documentContext
            .getFormModel().getAppModel().lookupPseudoModel("$event");
        EventPseudoModel.EventInfo eventInfo = null;
        
        // eventInfo stays null when no $event pseudo model exists; events then fire without it and
        // fault details are not recorded.
        if (pEventObject != null)
            eventInfo = pEventObject.getEventInfo();
        
        if (notification == Notifications.PREEXECUTE)
        {
            if (proxy instanceof WSDLConnectionSetProxy)
            {
                final WSDLConnectionSetProxy retored = (WSDLConnectionSetProxy)proxy;
                final Node pProxyNode = retored.getWSDLConnectionNode();
                
                documentContext.fireEvent(4915218, pProxyNode, eventInfo);
            }
        }
        else if (notification == Notifications.POSTEXECUTE)
        {
            // Fault code and string are copied only when the response holds a fault node, so
            // handlers of the post-run event can read them.
            if (eventInfo != null && soap.getFaultNode() != null)
            {
                eventInfo.setSOAPFaultCode(soap.getFaultCode());
                eventInfo.setSOAPFaultString(soap.getFaultString());
            }

            if (proxy instanceof WSDLConnectionSetProxy)
            {
                final Node pProxyNode = ((WSDLConnectionSetProxy)proxy).getWSDLConnectionNode();
                
                documentContext.fireEvent(4915219, pProxyNode, eventInfo);
            }
        }
    }
}
