package com.adobe.pdfjt.services.interchange.structure;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentInterface;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentIterator;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCID;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCR;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureNode;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureType;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.ArrayList;

/**
 * Searches for MarkedContent objects.
 */
public class StructureFinder
{
    /**
     * Describes a MarkedContent object that was found.
     */
    public class Entry
    {
        /**
         * Entry groups marked content that shares one structure element, one page and one contents
         * stream. Content that breaks this is left for the next Entry.
         */
        private PDFPage page;
        private PDFContents contents;
        private ArrayList mcids;
        private PDFStructureElement element;

        private Entry(PDFStructureElement element, PDFPage page,
                      PDFContents contents)
        {
            this.page = page;
            this.contents = contents;
            this.element = element;

            this.mcids = new ArrayList();
        }

        /**
         * Returns false, adding nothing, when an MCR names another page or another stream. The
         * caller then closes this Entry and keeps the content pending. MCIDs and MCRs with no page
         * or stream are always accepted.
         */
        private boolean addContent(PDFStructureContentInterface content)
                            throws PDFInvalidDocumentException, PDFIOException,
                                   PDFSecurityException
        {
            if (content.getStructureType().contains(PDFStructureType.MCR))
            {
                PDFPage page = ((PDFStructureMCR) content).getPage();

                if (page != null)
                {
                    if(!page.sameCosObject(this.page))
                    {
                        return false;
                    }
                }

                PDFContents contents =
                    ((PDFStructureMCR) content).getContentStream();
                // The first MCR that gives a stream fixes it for this Entry. Later streams are
                // compared by reference, not by content.
                if (this.contents == null)
                {
                    this.contents = contents;
                }
                else
                {
                    if ((contents != null) &&
                        (contents != this.getContents()))
                    {
                        return false;
                    }
                }

                mcids.add(((PDFStructureMCR) content).getMCID());
            }
            else if (content.getStructureType().contains(PDFStructureType.MCID))
            {
                mcids.add(((PDFStructureMCID) content).getMCID());
            }
            return true;
        }

        /**
         * Returns the page where MarkedContent object can be found.
         * @return The page.
         */
        public PDFPage getPage()
        {
            return page;
        }

        /**
         * Returns the contents stream where MarkedContent object can be found.
         *
         * @return The contents stream.
         * @throws PDFInvalidDocumentException
         * @throws PDFIOException
         * @throws PDFSecurityException
         */
        public PDFContents getContents()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
        {
            if (contents != null)
            {
                return contents;
            }

            // If the contents was not specific in MCR, then return default
            // contents of the page.
            //
            if (page != null)
            {
                return page.getContents();
            }

            return null;
        }

        /**
         * Returns the structure element that has this MarkedContent directly as a child.
         * @return The structure element of the MarkedContent object.
         */
        public PDFStructureElement getElement()
        {
            return element;
        }

        /**
         * Returns the id of the MarkedContent in contents stream.
         * @return The id of the MarkedContent in contents stream
         */
        public Integer[] getMCIDs()
        {
            // MCIDs come back in the order they were added, duplicates included.
            Integer[] result = new Integer[mcids.size()];
            return (Integer[])mcids.toArray(result);
        }
    }

    /**
     * Iterator for the Finder.
     */
    public class FinderIterator
    {
        /**
         * Each tree level gets its own FinderIterator, linked to its parent. Only the outermost
         * iterator moves "current" to the deepest active level. A child's "current" stays pointing
         * at itself.
         */
        private FinderIterator parent;
        private FinderIterator current;
        private PDFStructureContentIterator contentIterator;
        private PDFStructureElement element;
        private PDFStructureContentInterface pending;
        private PDFPage page;
        /**
         * "entry" is the Entry still being filled. "nextEntry" is a finished one waiting for
         * next().
         */
        private Entry entry = null;
        private Entry nextEntry;

        private FinderIterator(FinderIterator parent,
                               PDFStructureContentInterface content,
                               PDFPage defaultPage)
                    throws PDFInvalidDocumentException, PDFIOException,
                           PDFSecurityException
        {
            this.parent = parent;
            this.pending = null;
            this.current = this;
            // A null content leaves current null, so hasNext() is false at once.
            if(content != null)
            {
                this.contentIterator = content.contentIterator();
                PDFPage tmpPage = content.getPage();
                this.page = (tmpPage == null) ? defaultPage : tmpPage;
                // Content that is not an element, such as an MCR, takes the element of the
                // enclosing level. MCIDs found under it then belong to that element.
                this.element = (content instanceof PDFStructureElement) ?
                                                (PDFStructureElement) content :
                                                (parent != null) ? parent.current.element : null;
            }
            else
            {
                this.current = null;
            }
        }

        private void visit(PDFStructureContentInterface content, boolean fromPending)
		           throws PDFInvalidDocumentException, PDFIOException,
		                  PDFSecurityException
        {
            PDFStructureElement elem = current.element;
            PDFPage elemPage = current.page;
            if (content instanceof PDFStructureElement)
            {
            	elem = (PDFStructureElement) content;
            	PDFPage nodePage = ((PDFStructureElement) content).getPage();
            	if (nodePage != null)
            	{
                	elemPage = nodePage;
            	}
            	// An element with ActualText is reported as one Entry with no MCIDs, and its kids
            	// are not visited. If an Entry is still open, that Entry is reported first and the
            	// element waits in pending.
            	if (((PDFStructureElement)content).getActualText() != null)
            	{
                    if (entry != null)
            	    {
                        nextEntry = entry;
                        current.pending = content;
            	    }
                    else
                    {
                        nextEntry = new Entry((PDFStructureElement) content, elemPage, null);
                        current.pending = null;
                    }

                    return;
                }
            }

            if (content != null)
            {
                if (entry != null)
                {
                    nextEntry = entry;
                    // Pending content that is visited again is already in pending, so it is not
                    // stored a second time.
                    if (!fromPending)
                    {
                    	current.pending = content;
                    }
                }
                else
                {
            		PDFStructureContentInterface obj = ((PDFStructureNode) content).getContent();
                	// A node with no content of its own is a leaf. An element becomes an empty
                	// Entry, and an MCR opens a new Entry holding just itself.
                	if (obj == null)
            		{
                		if (content instanceof PDFStructureElement)
                		{
                    	    nextEntry = new Entry((PDFStructureElement) content, elemPage, null);
                            current.pending = null;
                		}
                		else if (content instanceof PDFStructureMCR)
                		{
                	        PDFPage nodePage = ((PDFStructureMCR) content).getPage();
                	        if (nodePage != null)
                	        {
                	            current.page = nodePage;
                	        }

                			entry = new Entry(current.element, current.page, ((PDFStructureMCR) content).getContentStream());
                			entry.addContent(content);
                            current.pending = null;
                		}
                		else
                		{
                		    throw new RuntimeException("Unknown content type");
                		}
                	}
                	else
                	{
                        if (fromPending)
                        {
                        	current.pending = null;
                        }

                        // This descends one level. The child level reads the node's content with
                        // the node's page, or else the current page, as its default page.
                        FinderIterator child = (content instanceof PDFStructureNode) ? new FinderIterator(current, obj, elemPage) : null;
                        if (child != null && !(obj instanceof PDFStructureElement))
                        {
                            child.element = elem;
                        }
                        current = child;
                    }
                }
            }
        }

        /**
         * Determines if Finder is still traversing through structure tree.
         *
         * @return {@code true} when Finder has not reached the end of the structure tree.
         * @throws PDFInvalidDocumentException
         * @throws PDFIOException
         * @throws PDFSecurityException
         */
        public boolean hasNext()
                   throws PDFInvalidDocumentException,PDFIOException,
                          PDFSecurityException
        {
        	if (current == null)
        	{
        		return false;
        	}

            // Repeated hasNext() calls without next() return true and do not advance.
            if (nextEntry != null)
            {
                // This clears only the open reference. nextEntry still holds the Entry, so the
                // next scan starts a new one.
                entry = null;
                return true;
            }

            // Pending content must be handled before the next kid. Otherwise the content that
            // closed the last Entry would be lost.
            if (current.pending != null)
            {
            	visit(current.pending, true);
            }
            else if (current.contentIterator.hasNext())
            {
            	PDFStructureContentInterface c = current.contentIterator.next();

            	if (c instanceof PDFStructureElement)
                {
            	    visit(c, false);
                }
            	else
            	{
            		if(entry == null)
                	{
            		    entry = new Entry(current.element, current.page, null);
                	}

            		// The kid does not fit the open Entry. It waits in pending while the open
            		// Entry is reported.
            		if (!(entry.addContent(c)))
            		{
        			   current.pending = c;
        			   nextEntry = entry;
            		}
            	}
            }
            else if(entry != null)
            {
                // The level is used up but content was collected, so that content is reported
                // before going up a level.
                nextEntry = entry;
            }
            else
            {
            	// The outermost level has a null parent, so leaving it ends the traversal.
            	current = current.parent;
            }

            // Each call does one step and recurses until an Entry is ready or current is null.
            return hasNext();
        }

        /**
         * Returns the next node that Finder found.
         * @return Next node that Finder found.
         */
        public Entry next()
        {
            if (nextEntry != null)
            {
            	Entry retEntry = nextEntry;
                nextEntry = null;
                return retEntry;
            }

            // next() is valid only once after each hasNext() that returned true.
            throw new RuntimeException("next() is called without hasNext() returning true");
        }
    }

    private PDFStructureNode root;

    private StructureFinder(PDFStructureNode root)
    {
        this.root = root;
    }

    /**
     * Creates a structure finder to find structure nodes.
     * @param document
     *        The PDF document to search.
     * @return
     *        A structure finder if there is a structure tree root in the PDF catalog, or {@code null} if
     *        there is no structure tree root in the PDF catalog.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static StructureFinder newInstance(PDFDocument document)
                throws PDFInvalidDocumentException, PDFIOException,
                       PDFSecurityException
    {
        return newInstance(document.requireCatalog().getStructureRoot());
    }

    /**
     * Creates a structure finder to find structure nodes
     * @param rootNode
     *        Root of the structure tree.
     * @return
     *        Structure finder, or {@code null} if the rootNode is {@code null}.
     */
    public static StructureFinder newInstance(PDFStructureNode rootNode)
    {
        if (rootNode == null)
        {
            return null;
        }

        return new StructureFinder(rootNode);
    }

    /**
     * Gets an instance of the finder iterator
     * @return
     *        An instance of the finder iterator
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public FinderIterator getIterator()
                throws PDFInvalidDocumentException, PDFIOException,
                       PDFSecurityException
    {
        // The traversal starts at the root's content, not the root. A root with no content gives
        // an empty iteration.
        return new FinderIterator(null, root.getContent(), null);
    }
}
