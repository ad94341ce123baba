/*
 * Adds five warning constants, for the OP, HT, UCR and BG graphics state entries and for external
 * reference XObjects, to the set defined by LegalBaseWarning. LegalAttestationDispatch counts them
 * in the same map as the base constants.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.types.ASName;

public final class LegalAttestationWarning extends LegalBaseWarning {
	/**
	 * Private, so these five are the only instances of this subclass.
	 */
	private LegalAttestationWarning(ASName value) {
		super(value);
	}

	public static final LegalAttestationWarning k_DevDepGS_OP = new LegalAttestationWarning(ASName.create("DevDepGS_OP"));
	public static final LegalAttestationWarning k_DevDepGS_HT = new LegalAttestationWarning(ASName.create("DevDepGS_HT"));
	public static final LegalAttestationWarning k_DevDepGS_UCR = new LegalAttestationWarning(ASName.create("DevDepGS_UCR"));
	public static final LegalAttestationWarning k_DevDepGS_BG = new LegalAttestationWarning(ASName.create("DevDepGS_BG"));
	public static final LegalAttestationWarning k_ExternalRefXobjects = new LegalAttestationWarning(ASName.create("ExternalRefXobjects"));
}
