/*
 * Marker type for messages a client passes to CMPController.sendRequest.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public abstract interface CMPRequestMessage
  extends CMPMessage
{}
