/*
 * Sets publication information with an LDAP entry, then sets it again with the publish flag false
 * and no list. The flag must then read false and the earlier list must be gone rather than kept.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ControlsSpecTest {

    @Test
    void dontPublishWithoutListDropsTheEarlierList() {
        ControlsSpec controls = new ControlsSpec();
        controls.setPublicationInformation(true,
            Collections.singletonList(new ControlsSpec.SinglePubInfo(ControlsSpec.PubMethod.LDAP)));
        controls.setPublicationInformation(false, null);

        assertFalse(controls.getPublicationInformationAction());
        assertNull(controls.getPublicationInfos());
    }
}
