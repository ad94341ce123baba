/*
 * Declares a mapping from security IDs to security handlers: handlers are added under an ID and
 * looked up by ID with parameters.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;

import java.util.Map;

public abstract interface SecurityManager
{
  SecurityHandler getSecurityHandler(String securityID, Map securityParams)
    throws PDFSecurityConfigurationException;
  
  void addSecurityHandler(String securityID, SecurityHandler securityHandler);
}
