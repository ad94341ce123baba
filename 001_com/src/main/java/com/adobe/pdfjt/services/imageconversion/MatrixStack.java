/*
 * Keeps a last-in, first-out stack of matrices in a list. The constructor pushes the first matrix,
 * so a new stack is never empty.
 */
package com.adobe.pdfjt.services.imageconversion;

import com.adobe.pdfjt.core.types.ASMatrix;

import java.util.ArrayList;

// -- INTERNAL CLASS ---------------------------------------------------------

/* package-private */
class MatrixStack
{
    private ArrayList<ASMatrix> matrices = new ArrayList<ASMatrix>();

    MatrixStack(final ASMatrix firstMatrix)
    {
        push(firstMatrix);
    }

    void push(final ASMatrix matrix)
    {
        matrices.add(matrix);
    }
    /**
     * Removes and returns the last pushed matrix; on an empty stack the list removal throws.
     */
    ASMatrix pop()
    {
        return matrices.remove(matrices.size()-1);
    }

    boolean isEmpty()
    {
        return matrices.isEmpty();
    }
}
