package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.internal.io.ByteReader;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;

import java.io.InputStream;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * XFAArray represents the XFA array object of an interactive form.
 * The array alternates between XFA packet names and the streams
 * holding the packets, i.e. it is an array of string, stream pairs.
 * The example below shows an XFAArray with 5 packets:
 *
 * [(xdp) [stream "<xdp:xdp xmlns:xdp=...">]
 * (template) [stream "<template xmlns="...">]
 * (datasets) [stream "<xfa:datasets xmlns:xfa="...">"]
 * (config) [stream "<config xmlns="...">]
 * (/xdp) [stream "</xdp:xdp>"]]
 *
 * @see PDFInteractiveForm
 */
public final class PDFXFAArray
    extends PDFCosObject
{
//--------------------------------------------------------------------------
// Constants
//--------------------------------------------------------------------------

    /**
    *  Names of the standard XFA packets.
    */
    public static final ASString PREAMBLE = new ASString("xdp");
    public static final ASString POSTAMBLE = new ASString("/xdp");
    public static final ASString TEMPLATE = new ASString("template");
    public static final ASString DATASETS = new ASString("datasets");
    public static final ASString CONFIG = new ASString("config");

//--------------------------------------------------------------------------
// Static Public Methods
//--------------------------------------------------------------------------

    /**
     * Make a wrapper for the XFA array cosObj.
     *
     * @param cosObj the array cosObj.
     * @return a wrapper for the XFA array cosObj or null if cosObj is null.
     * @throws PDFInvalidDocumentException
     *             if cosObj is not an array.
     */
    public static PDFXFAArray getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException
    {
    	// A null Cos object, or one that is null-valued, returns null; any other non-array object
    	// fails in the constructor.
    	if (PDFCosObject.checkNullCosObject(cosObj) == null)
    	{
        	return null;
    	}

    	// The cached wrapper for this array is reused when present. A new one is built, and
    	// type-checked, only on a miss.
    	PDFXFAArray instance = PDFCosObject.getCachedInstance(cosObj, PDFXFAArray.class);

		if(instance == null) {
			instance = new PDFXFAArray(cosObj);
    	}

	    return instance;
    }

    /**
     * Creates a XFA array for the provided PDFDocument.
     *
     * @param doc the PDFDocument
     * @return PDFXFAArray the new XFA array object.
     *
     * @throws PDFInvalidDocumentException
     *             if could not make a cosObj.
     *
     */
    public static PDFXFAArray newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new array is empty, with no preamble or postamble until packets are inserted.
        CosArray cosObj = PDFCosObject.newCosArray(doc);
        return new PDFXFAArray(cosObj);
    }

//--------------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------------

    /**
     * Gets the number of XFA packets including the preamble and postamble.
     */
    public int getNumPackets()
    {
        // Each packet takes two slots, name then stream. A trailing odd entry is dropped by the
        // integer division, so a size of 11 gives 5 packets.
        return getCosArray().size() / 2;
    }

    /**
     * Locate a packet in the XFA array by name.
     * @param packetId the packet name
     * @return the index of the first packet with that name, or -1
     */
    public int find(ASString packetId)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // This is a linear scan that returns the first match, so later packets with a repeated
        // name are reachable only by index. packetId must not be null once any packet exists.
        for (int i = 0; i < getNumPackets(); i++)
        {
            if (packetId.equals(getPacketName(i)))
            {
                return i;
            }
        }
        
        return -1;
    }

    /** Gets the name of the packet at the given index */
    public ASString getPacketName(int index)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The name of packet i sits at slot 2*i, so packet 3 is at slot 6.
        return getCosArray().getString(2 * index); // The 0th, 2th, 4th, ... are strings
    }

    /**
     * Gets the XDP packet as a PDFStream by id or null if its not there.
     */
    public PDFStream getStream(ASString packetId)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        int index = find(packetId);
        if (index < 0)
        {
            return null;
        }

        // The stream follows its name, so packet 2's stream is at slot 5.
        return PDFStream.getInstance(getCosArray().get(2 * index + 1));
    }

    /**
     * Gets the XDP packet at the given index as a PDFStream.
     */
    public PDFStream getStream(int index)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFStream.getInstance(getCosArray().get(2 * index + 1)); // The odd ones are streams
    }

    /**
     * Update an XFA packet represented by the stream at the given index
     * with a ByteReader.
     * <p/>
     * The packet is located in this way because packet names can repeat.
     *
     * @param index  target index
     * @param reader a ByteReader that is guaranteed to read only the
     *               content of the new packet.
     *
     * @return true
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public boolean update(int index, ByteReader reader)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // There is no range check here; index must name an existing packet.
        PDFStream stream = getStream(index);
        stream.setStreamData(reader);
        return true;
    }

    /**
     * Update an XFA packet represented by the stream at the given id
     * with a ByteReader.  If packet names repeat, only the first packet
     * with that name is updated.
     *
     * @param packetId the target id
     * @param reader a ByteReader that is guaranteed to read only the
     *               content of the new packet.
     *
     * @return false if the packet can't be found
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public boolean update(ASString packetId, ByteReader reader)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the first packet with this name is updated; any repeats stay as they are.
        int index = find(packetId);
        if (index < 0)
        {
            return false;
        }

        PDFStream stream = getStream(index);
        stream.setStreamData(reader);
        return true;
    }

    /**
     * Update an XFA packet represented by the stream at the given index
     * with an InputStream.
     * <p/>
     * The packet is located in this way because packet names can repeat.
     *
     * @param index  target index
     * @param stream an InputStream that is guaranteed to read only the
     *               content of the new packet.
     *
     * @return true
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public boolean update(int index, InputStream stream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFStream ts = getStream(index);
        ts.setStreamData(stream);
        return true;
    }

    /**
     * Update an XFA packet represented by the stream at the given id
     * with an InputStream.  If packet names repeat, only the first packet
     * with that name is updated.
     *
     * @param packetId the target id
     * @param stream an InputStream that is guaranteed to read only the
     *               content of the new packet.
     *
     * @return false if the packet can't be found
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public boolean update(ASString packetId, InputStream stream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        int index = find(packetId);
        if (index < 0)
        {
            return false;
        }

        PDFStream ts = getStream(index);
        ts.setStreamData(stream);
        return true;
    }

    /**
     * Inserts an XFA packet represented by the stream.
     *
     * @param index      the insertion position
     * @param packetId the packet name
     * @param stream     an existing stream object.  This can be from another
     *                   document.
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public void insert(int index, ASString packetId, PDFStream stream)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // The name goes in first at 2*index so the stream lands right after it at 2*index+1. For
        // index 1, the name goes to slot 2 and the stream to slot 3, and the old packet 1 shifts
        // to slots 4 and 5. An index equal to getNumPackets appends.
        getCosArray().addString(2 * index, packetId);   // insert the string before the stream
        getCosArray().add(2 * index + 1, stream.getCosObject());
    }

    /**
     * Inserts an XFA packet represented by the stream at the end of the
     * array, before the postamble if there are at least two packets.
     *
     * @param packetId the packet name
     * @param stream     an existing stream object.  This can be from another
     *                   document.
     *
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public void insert(ASString packetId, PDFStream stream)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // With 5 packets the index becomes 4, so the new pair takes slots 8 and 9 and the
        // postamble moves to 10 and 11. With 0 or 1 packets the pair is simply appended. The last
        // packet is not checked to be the postamble.
        int index = getNumPackets();
        if (index >= 2)
        {
        	// one less for postamble
        	index--;
        }
        insert(index, packetId, stream);
    }

    /**
     * Insert the stream right after the first packet with the given id.
     * This is generally used to expand a packet with multiple packet parts.
     *
     * @param packetId the existing packet name
     * @param name       the name of the new packet
     * @param stream     an existing stream object.  This can be from another
     *                   document.
     * @return false if no packet is found in the XFA array matching the
     *         packet id
     * @throws PDFInvalidDocumentException, PDFIOException
     */
    public boolean insert(ASString packetId, ASString name, PDFStream stream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        int index = find(packetId);
        if (index < 0)
        {
            return false;
        }
        // Using index + 1 puts the new packet directly after the first match and ahead of anything
        // that followed it.
        insert(index + 1, name, stream);
        return true;
    }

    /** Remove the packet stream by its index */
    public void removePacket(int index)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both removals use the same slot, because once the name is gone the stream shifts down
        // into 2*index. For index 1, slots 2 and 3 are removed.
        getCosArray().remove(2 * index);          // name
        getCosArray().remove(2 * index);          // stream
    }

    /**
     *  Remove the packet stream by its id.
     *  @param packetId the id of the packet to be removed
     *  @return true if successful (false if packet not found)
     */
    public boolean removePacket(ASString packetId)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        int index = find(packetId);
        if (index < 0)
        {
            return false;
        }
        removePacket(index);
        return true;
    }

    /** Clears this XFA array of all packets */
    public void clear()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This removes the preamble and postamble as well, leaving an empty array.
        getCosArray().clear();
    }

    // iterator
    // --------------------------------------------------------------------------

    /**
     * PDF/XFA packet iterator.
     * Iterator is implemented by listIterator so it supports removal but not
     * add.  Add or stream replaces can be done with the insert/update methods.
     */
    public Iterator<PDFXFAPacket> iterator()
    {
        // Each call starts a new iterator at the first slot of the underlying Cos array.
        return new PDFXFAArrayIterator();
    }

    public class PDFXFAArrayIterator implements Iterator<PDFXFAPacket>
    {
        private final ListIterator<CosObject> cosIterator;

        public PDFXFAArrayIterator()
        {
            this.cosIterator = getCosArray().listIterator();
        }

        @Override
        public boolean hasNext()
        {
            // This checks for only one remaining entry. A trailing odd entry therefore makes
            // next() fail with NoSuchElementException on its second read.
            return cosIterator.hasNext();
        }

        @Override
        public PDFXFAPacket next()
        {
            // get key and value
            CosObject name = this.cosIterator.next();
            // Two reads per call keep the cursor on pair boundaries, name then stream.
            CosObject stream = this.cosIterator.next();

            // check for the right format
            if (!(name instanceof CosString && stream instanceof CosStream))
            {
                // A wrongly typed pair ends iteration with an unchecked exception, since
                // Iterator.next cannot throw checked ones.
                throw new NoSuchElementException("Invalid data present in PDFXFAArray");
            }

            try
            {
                return new PDFXFAPacket(name.stringValue(), PDFStream.getInstance(stream));
            }
            catch (PDFException e)
            {
                // The checked PDFException is wrapped, and its cause is kept for diagnosis.
                NoSuchElementException ne = new NoSuchElementException("Error getting next packet from PDFXFAArray");
                ne.initCause(e);
                throw ne;
            }
        }

        /**
         * Remove this entry, both its name and its stream.
         */
        @Override
        public void remove()
        {
            // With [n0, s0, n1, s1] after one next(), the cursor is at 2. Removing s0 moves the
            // cursor to 1, previous() returns n0, and removing it leaves [n1, s1] with the cursor
            // at 0.
            this.cosIterator.remove();
            this.cosIterator.previous();
            this.cosIterator.remove();
        }
    }

//--------------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------------

    /**
	 * Private constructor to make a wrapper for the
	 * XFA array cosObj.
	 *
     * @param cosObj the array cosObj.
     * @throws PDFInvalidDocumentException
     *             if cosObj is not an array.
     */
    private PDFXFAArray(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
    	// The type is checked after the base constructor, and anything other than a CosArray is
    	// rejected.
    	super(cosObj);

        // Check for arrays
        if (!(cosObj instanceof CosArray))
        {
            throw new PDFInvalidDocumentException(
            		"Cos Array expected for XFA Array");
        }
    }

}
