/*
 * Sends a CMP request message to a configured server and returns the response. Every public
 * constructor ends in the private one, which rejects a null server config and calls requireUser on
 * the crypto context before storing the config, the optional random source and the context. Both
 * sendRequest overloads go through processRequest; the one-argument form passes null protection.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.hj;
import com.peldevo.shaded.com.rsa.cryptoj.core.hk;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.security.SecureRandom;

public final class CMPController
{
  private final CMPServerConfig serverConfig;
  private final FipsContext cryptoProvider;
  private final SecureRandom random;
  
  public CMPController(CMPServerConfig serverConfig)
  {
    this(serverConfig, null, GlobalFipsContext.getCurrentContext());
  }
  
  public CMPController(CMPServerConfig serverConfig, SecureRandom random)
  {
    this(serverConfig, random, GlobalFipsContext.getCurrentContext());
  }
  
  public CMPController(CMPServerConfig serverConfig, FIPS140Context context)
  {
    this(serverConfig, null, context);
  }
  
  public CMPController(CMPServerConfig serverConfig, SecureRandom random, FIPS140Context context)
  {
    this(serverConfig, random, JceSupport.toCryptoContext(context));
  }
  
  /**
   * requireUser runs before any field is assigned, so if that check throws, no controller is
   * built.
   */
  private CMPController(CMPServerConfig serverConfig, SecureRandom random, FipsContext cryptoProvider)
  {
    if (serverConfig == null) {
      throw new IllegalArgumentException("serverConfig must not be null.");
    }
    cryptoProvider.requireUser();
    this.serverConfig = serverConfig;
    this.cryptoProvider = cryptoProvider;
    this.random = random;
  }
  
  public CMPResponseMessage sendRequest(CMPRequestMessage message)
  {
    return processRequest(message, null);
  }
  
  public CMPResponseMessage sendRequest(CMPRequestMessage message, MessageProtection protection)
  {
    return processRequest(message, protection);
  }
  
  private CMPResponseMessage processRequest(CMPRequestMessage message, MessageProtection protection)
  {
    // The message's own type selects the exchange. The message, protection and random source are
    // handed over first, and only then is the server config given to the call that returns the
    // response.
    hj exchange = hk.a(cryptoProvider, message.getMessageType());
    exchange.a(message, protection, random);
    return exchange.a(serverConfig);
  }
}
