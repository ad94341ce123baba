/*
 * Declares a callback interface with sixteen methods, reportStepA through reportStepP, each taking
 * one message string and returning nothing. The interface fixes no order among the steps. Because
 * it extends Serializable, any state an implementation holds must itself be serializable or be
 * marked transient.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.Serializable;

public abstract interface PinCallback
  extends Serializable
{
  public abstract void reportStepA(String message);
  
  public abstract void reportStepB(String message);
  
  public abstract void reportStepC(String message);
  
  public abstract void reportStepD(String message);
  
  public abstract void reportStepE(String message);
  
  public abstract void reportStepF(String message);
  
  public abstract void reportStepG(String message);
  
  public abstract void reportStepH(String message);
  
  public abstract void reportStepI(String message);
  
  public abstract void reportStepJ(String message);
  
  public abstract void reportStepK(String message);
  
  public abstract void reportStepL(String message);
  
  public abstract void reportStepM(String message);
  
  public abstract void reportStepN(String message);
  
  public abstract void reportStepO(String message);
  
  public abstract void reportStepP(String message);
}
