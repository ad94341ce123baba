/*
 * Denies form and signature operations through a fixed table and allows every other operation.
 * buildDenyMap fills a map from each denied ObjectOperations value to the marker "Deny" once, when
 * the class is initialized. isPermitted only reads that shared static map, so every instance gives
 * the same answers.
 */
package com.adobe.pdfjt.services.permissions.impl;

import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A XFA-s Permission Provider.
 */
public final class PermissionProviderXFA_S
    implements PermissionProvider
    {
        /**
         * Builds the table of the seven denied operations: FORM_CREATE, FORM_DELETE, FORM_MODIFY,
         * FORM_SPAWN_TEMPLATE, SIGNATURE_CREATE, SIGNATURE_DELETE and SIGNATURE_MODIFY.
         */
        static Map<ObjectOperations, String> buildDenyMap()
            {
                Map<ObjectOperations, String> retMap =
                    new HashMap<ObjectOperations, String>();
                retMap.put(
                        ObjectOperations.FORM_CREATE,
                        "Deny");
                retMap.put(
                        ObjectOperations.FORM_DELETE,
                        "Deny");
                retMap.put(
                        ObjectOperations.FORM_MODIFY,
                        "Deny");
                retMap.put(
                        ObjectOperations.FORM_SPAWN_TEMPLATE,
                        "Deny");
                retMap.put(
                        ObjectOperations.SIGNATURE_CREATE,
                        "Deny");
                retMap.put(
                    ObjectOperations.SIGNATURE_DELETE,
                    "Deny");
                retMap.put(
                    ObjectOperations.SIGNATURE_MODIFY,
                    "Deny");
                return retMap;
            }


        /**
         * Built once during class initialization and only read after that.
         */
        private static final Map<ObjectOperations, String> denyMap =
            buildDenyMap();


        /**
         * Determines whether an operation is permitted.
         */
        @Override
        public boolean
            isPermitted(ObjectOperations anAction)
            {
                String deny =
                    denyMap.get(anAction);
                // An operation missing from the table is allowed, and so is null, since HashMap
                // accepts a null key and returns null for it.
                if (null == deny)
                    {
                        return true;
                    }
                // Any operation found in the table is denied; for example, SIGNATURE_DELETE maps
                // to "Deny" and yields false.
                if (deny.equals("Deny"))
                    {
                        return false;
                    }
                return false;
            }
    }
