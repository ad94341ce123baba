/*
 * Holds an array of DualFieldElement objects plus an index, an integer cursor that callers read
 * and set themselves; the pool only ever resets it to zero. allocate must run, directly or through
 * the int constructor, before getBuffer or getCapacity. Until then buffers is null and both would
 * throw NullPointerException.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

public class BufferPool
    implements JCMCloneable, SensitiveData, Serializable
{

    public BufferPool()
    {
    }

    public BufferPool(int N)
    {
        allocate(N);
    }

    public DualFieldElement getBuffer(int pos)
    {
        return buffers[pos];
    }

    /**
     * Allocates one element more than asked, so allocate(4) gives a capacity of 5, positions 0
     * through 4. Any old array goes through clearSensitiveData first, and the index returns to 0.
     */
    public void allocate(int N)
    {
        clearSensitiveData();
        int size = N + 1;
        buffers = new DualFieldElement[size];
        for(int i = 0; i < buffers.length; i++)
            buffers[i] = new DualFieldElement();

        index = 0;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * No range check is made; the value is stored as given.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getCapacity()
    {
        return buffers.length;
    }

    public Object clone()
    {
        BufferPool pool = null;
        try
        {
            pool = (BufferPool)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
        // Gives the clone its own array, so a later allocate on either pool swaps out only that
        // pool's array.
        pool.buffers = new DualFieldElement[buffers.length];
        ArrayCopier.copyElements(buffers, pool.buffers);
        return pool;
    }

    public void clearSensitiveData()
    {
        SensitiveDataClearer.clearAll(buffers);
        index = 0;
    }

    private int index;
    private DualFieldElement buffers[];
}
