/*
 * Marker type for MACProtection and SignatureProtection, passed to sendRequest.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public abstract interface MessageProtection {}
