/*
 * Marker type for server settings given to CMPController; HttpCMPServerConfig implements it.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public abstract interface CMPServerConfig {}
