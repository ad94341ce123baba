// Stand-in for com.adobe.xfa.EventPseudoModel (the XFA forms engine of Adobe, not served by any
// registry): the $event object: the information about the event being processed and the actions
// (open, print, sign, submit, execute, ...) scripts have cancelled.
package com.adobe.xfa;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventPseudoModel extends Obj {
    private static final List<String> ACTIONS = Arrays.asList("close", "execute", "open", "print", "save", "sign", "submit");

    /** The information about one event. */
    public static class EventInfo {
        private Obj target;
        private String soapFaultCode = "";
        private String soapFaultString = "";

        public Obj getTarget() {
            return target;
        }

        public void setTarget(Obj target) {
            this.target = target;
        }

        public String getSOAPFaultCode() {
            return soapFaultCode;
        }

        public void setSOAPFaultCode(String code) {
            this.soapFaultCode = code;
        }

        public String getSOAPFaultString() {
            return soapFaultString;
        }

        public void setSOAPFaultString(String text) {
            this.soapFaultString = text;
        }
    }

    private final AppModel appModel;
    private final Set<String> cancelled = new HashSet<String>();
    private EventInfo eventInfo = new EventInfo();
    private boolean cancelActionProperty;

    public EventPseudoModel(AppModel appModel) {
        this.appModel = appModel;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(EventInfo info) {
        this.eventInfo = info != null ? info : new EventInfo();
    }

    /** True when key names an action that can be cancelled. */
    public boolean isAction(String key) {
        return ACTIONS.contains(key);
    }

    /** Cancels an action; true when key is an action. */
    public boolean cancelAction(String key) {
        if (!isAction(key))
            return false;
        cancelled.add(key);
        return true;
    }

    public boolean isActionCancelled(String key) {
        return cancelled.contains(key);
    }

    /** The cancelAction property a script sets to stop the action of the current event. */
    public boolean getCancelAction() {
        return cancelActionProperty;
    }

    public void setCancelAction(boolean value) {
        cancelActionProperty = value;
    }
}
