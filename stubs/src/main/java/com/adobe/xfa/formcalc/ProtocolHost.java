// Stand-in for com.adobe.xfa.formcalc.ProtocolHost (the XFA forms engine of Adobe, not served by any
// registry): carries out the URL functions of FormCalc (Get, Put, Post).
package com.adobe.xfa.formcalc;

public interface ProtocolHost {
    CalcSymbol getUrl(String url) throws CalcException;

    CalcSymbol putUrl(String url, String contentType, String content) throws CalcException;

    CalcSymbol postUrl(String url, String username, String password, String data, String result) throws CalcException;
}
