/*
 * Snapshot of CTM, text matrix and path flag pushed by ContentRedactor.pushState.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.types.ASMatrix;

class StateEntry
{
    ASMatrix ctm;
    ASMatrix textMatrix;
    boolean pathChanged;
}
