// Stand-in for com.adobe.xfa.formcalc.CalcParser (the XFA forms engine of Adobe, not served by any
// registry): the FormCalc parser settings: the host of the URL functions and the legacy modes.
// The FormCalc interpreter itself is not part of the stand-in.
package com.adobe.xfa.formcalc;

import java.util.EnumSet;

public class CalcParser {
    /** Legacy behaviours a parser can be asked to follow. */
    public enum LegacyVersion { CUR_SCRIPTING, V30_SCRIPTING, V32_SCRIPTING }

    private ProtocolHost protocolHost;
    private EnumSet<LegacyVersion> legacyScripting = EnumSet.of(LegacyVersion.CUR_SCRIPTING);

    public void setProtocolHost(ProtocolHost host) {
        this.protocolHost = host;
    }

    public ProtocolHost getProtocolHost() {
        return protocolHost;
    }

    public void setLegacyScripting(EnumSet<LegacyVersion> options) {
        this.legacyScripting = EnumSet.copyOf(options);
    }

    public EnumSet<LegacyVersion> getLegacyScripting() {
        return legacyScripting;
    }
}
