package com.adobe.pdfjt.services.javascript.extension;

/**
 * Describes one JavaScript plug-in. Every accessor except toString can throw JSExtensionException,
 * so callers must handle that failure even for simple queries such as name or version.
 */
public interface JSPlugInProvider
{
    /**
    * True if the plug-in has been certified; else false.
    *
    * Thrown on first access if the plug-in hasn't been configured
    * or found to be invalid.
    *
    */
   boolean certified() throws JSExtensionException;

   /**
    * True if the plug-in has been installed correctly on first access
    * and remains installed; else false.
    *
    * Thrown, if false, until the plug-in is actually loaded
    * and the loader is added.
    *
    */
   boolean loaded() throws JSExtensionException;

   /**
    *  The plug-in's name. Thrown on first access
    * if the plug-in hasn't been configured or found to be invalid.
    *
    */
   String name() throws JSExtensionException;

   /**
    * The eval path for this Plug-In.
    * For Java, a package name; for ECMAScript, an object name.
    * Thrown on first access if the plug-in hasn't been configured
    * or found to be invalid.
    *
    */
   String path() throws JSExtensionException;

   /**
    * The plug-in's version number. Thrown on first access
    * if the plug-in hasn't been configured or found to be invalid.
    *
    */
   double version() throws JSExtensionException;
   
   /**
    * A String describing this Plug-In.
    *
    */
   @Override
   String toString();
   
} // JSPlugInProvider
