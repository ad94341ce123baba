/*
 * Byte array that grows in fixed steps when a write lands past its capacity. length is one more
 * than the highest index written. Reads at or beyond length give 0.
 */
package com.adobe.pdfjt.services.fontresources;

class GrowableByteBuffer
{
  private static int initialCapacity;
  private static int defaultGrowth;
  private byte[] data;
  private int length;
  private int capacity;
  private int growth;

  static
  {
    initialCapacity = 2048;
    defaultGrowth = 1024;
  }

  public GrowableByteBuffer()
  {
    data = new byte[initialCapacity];
    capacity = initialCapacity;
    growth = defaultGrowth;
    length = 0;
  }

  public void setByte(byte b, int index)
  {
    if (index >= capacity)
    {
      int newCapacity;
      // Grows in whole steps until index fits: with capacity 2048, growth 1024 and index 5000, the
      // capacity goes 3072, 4096, 5120.
      for (newCapacity = capacity; index >= newCapacity; newCapacity += growth) {}
      byte[] newData = new byte[newCapacity];
      // Copies the whole old array so bytes already written keep their places.
      System.arraycopy(data, 0, newData, 0, data.length);
      data = newData;
      capacity = newCapacity;
    }
    data[index] = b;
    if (length <= index)
      length = index + 1;
  }

  public byte getByte(int index)
  {
    // Unwritten gaps below length also read as 0.
    if (index < length)
      return data[index];
    else
      return 0;
  }

  public byte[] getData()
  {
    // Returns the backing array, which is usually longer than getLength.
    return data;
  }

  public int getLength()
  {
    return length;
  }
}
