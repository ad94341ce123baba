/*
 * Response type that adds no members to the shared CMP header fields.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public abstract interface ConfirmationMessage
  extends CMPResponseMessage
{}
