/*
 * Stores a back-reference from a document's listener registry to its JavaScriptHandler, so
 * getRegisteredInstance can find the handler again; it reports no properties and ignores document
 * messages.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;

/**
 * Document listener that links a PDF document to its JavaScriptHandler.
 */

public class JavaScriptListener implements DocumentListener {
  
  JavaScriptListener(JavaScriptHandler handler) {
    this.handler = handler;
  }
  
  JavaScriptHandler getHandler() {
    return this.handler;
  }
  
  @Override
  public DocumentListenerProperties getProperties() {
    return null;
  }
  
  @Override
  public void message(DocumentMessage message) {
    
  }

  
  private JavaScriptHandler handler;
  
}
