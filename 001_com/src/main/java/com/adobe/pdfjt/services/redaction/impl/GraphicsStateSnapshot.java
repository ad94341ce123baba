/*
 * A bare holder whose fields start null and false until the saving code fills them.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.types.ASMatrix;

/**
 * What q saves and Q restores while redacting: the transforms and whether the clip
 * in force leaves nothing visible.
 */
class GraphicsStateSnapshot
{
    ASMatrix ctm;
    ASMatrix textMatrix;
    boolean clipEmpty;
}
