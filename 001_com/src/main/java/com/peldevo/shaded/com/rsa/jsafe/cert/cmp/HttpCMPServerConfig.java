/*
 * Holds the server URL and an optional SSL socket factory for reaching a CMP server. The URL is
 * parsed in the constructor, so a malformed string fails there with MalformedURLException.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public class HttpCMPServerConfig
  implements CMPServerConfig
{
  private final URL url;
  private final SSLSocketFactory sslSocketFactory;
  
  public HttpCMPServerConfig(String urlString)
    throws MalformedURLException
  {
    // Stores a null socket factory.
    this(urlString, null);
  }
  
  public HttpCMPServerConfig(String urlString, SSLSocketFactory sslSocketFactory)
    throws MalformedURLException
  {
    this.sslSocketFactory = sslSocketFactory;
    url = new URL(urlString);
  }
  
  public URL getUrl()
  {
    return url;
  }
  
  public SSLSocketFactory getSslSocketFactory()
  {
    return sslSocketFactory;
  }
}
