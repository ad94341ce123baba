/*
 * Marker type for the messages that CMPController.sendRequest returns.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public abstract interface CMPResponseMessage
  extends CMPMessage
{}
