package com.adobe.pdfjt.services.pdfParser;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.processor.ContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.TextObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/*<p>
 This is an implementation of a ContentItemList that lazily gets items
 from a ContentStreamProcessor. Instances are created with a content
 stream and they defer processing that content stream until an iterator is
 requested and hasNext is actually called on it, so items are produced
 as they are requested.</p>
 */
class LazyContentItemsList<G extends GraphicsState, C extends ContentItem<G>> implements ContentItemsList<G, C> {

    private ArrayList<C> items = null;
    private ContentStreamProcessor processor = null;
    private Content content = null;
    private GState graphicsState = null;
    private boolean deferred = false;
    private ContentReader reader = null;
    private Point2 marker = null;
    private TextObject textObject = null;

    /*<p>
     Create the lazy 'list' with the given content.
     @param processor the content stream processor
     @param content the content to process
     @param graphicsState the graphics state to start from
     @param marker an optional point pushed onto the parser while this content is processed
     */
    LazyContentItemsList(ContentStreamProcessor processor, Content content, GState graphicsState, Point2 marker) {
        // Deferred content is not processed.
        this(processor, content, graphicsState, marker, false);
    }

    /*<p>
     Create the lazy 'list' with the given content.
     @param processor the content stream processor
     @param content the content to process
     @param graphicsState the graphics state to start from
     @param marker an optional point pushed onto the parser while this content is processed
     @param deferred whether deferred content is processed once the stream is exhausted
     */
    LazyContentItemsList(ContentStreamProcessor processor, Content content, GState graphicsState, Point2 marker, boolean deferred) {
        this.items = new ArrayList<C>();
        this.processor = processor;
        this.content = content;
        this.graphicsState = graphicsState;
        this.deferred = deferred;
        this.marker = marker;
    }

    /*<p>
     Add an item to the content item list.
     @param item the ContentItem to add
     */
    @Override
    public void add(C item) {
        // The parser calls this while processing, after being pointed at this list.
        items.add(item);
    }

    /*<p>
     Get an item from this ContentItemList.
     @param i the index in the object array
     @throws IndexOutOfBoundsException if i is out of range (i < 0 || i >= size())
     @return the Object instance
     */
    @Override
    public C get(int i) {
        // Returns only items already fetched and never triggers parsing.
        return items.get(i);
    }

    /*<p>
     To iterate through the objects held in this list.
     */
    @Override
    public Iterator<C> iterator() {
        return new LazyIterator();
    }

    /*<p>
     Iterate through the contents of this LazyContentItemsList. When
     there are no more items in the initial list iterator we process
     more of the content stream, until up to 100 further items are added.
     */
    private class LazyIterator implements Iterator<C> {
        private Iterator<C> delegate = null;

        private LazyIterator() {
            // All iterators share this list's items and reader, so parsing progress made through
            // one iterator is seen by the others.
            this.delegate = items.listIterator(0);
        }

        /*<p>
         Get a item from this iterator.
         */
        public C nextItem() {
            return delegate.next();
        }

        /*<p>
         Check if these are more items available from this iterator.
         */
        @Override
        public boolean hasNext() {
            if (delegate.hasNext()) {
                return true;
            } else {
                // Taken before fetching, so the new delegate starts at the first newly added item
                // and items already returned are not visited again.
                int whereTo = items.size();
                try {
                    // Iterator.hasNext cannot throw checked exceptions, so parser failures are
                    // wrapped in an unchecked PDFRuntimeException.
                    fetchItems(100);
                } catch (PDFInvalidDocumentException e) {
                    throw new PDFRuntimeException(e);
                } catch (PDFIOException e) {
                    throw new PDFRuntimeException(e);
                } catch (PDFSecurityException e) {
                    throw new PDFRuntimeException(e);
                }
                // A fresh list iterator is needed because adding to the ArrayList invalidates the
                // old one, whose next would throw ConcurrentModificationException.
                delegate = items.listIterator(whereTo);
                // if we are in a deferred copy and we have emptied our delegate then the
                // parser processes its deferred content into this list and the delegate
                // iterator is recreated over the new items.
                if (deferred && !delegate.hasNext()) {
                    // Cleared first, so deferred content is processed at most once per list.
                    deferred = false;
                    ((ContentStreamParser) processor.getOperatorHandler()).contentItems = LazyContentItemsList.this;
                    ((ContentStreamParser) processor.getOperatorHandler()).processAnnotations();
                    // Recreated again from the same index because deferred processing appended to
                    // items.
                    delegate = items.listIterator(whereTo);
                    processor = null;
                }
                return delegate.hasNext();
            }
        }

        /*<p>
         Remove the item referenced this iterator.
         */
        @Override
        public void remove() {
            delegate.remove();
        }

        @Override
        public C next() {
            return nextItem();
        }

        /*<p>
         Get some items from the argument content stream processor
         and create content items for the list.
         */
        private void fetchItems(int num) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            // the content stream is completed - don't even try to process anymore
            if (processor == null || (reader != null && !reader.hasNext())) {
                return;
            }
            // the parser writes the items it creates back into this list.
            ((ContentStreamParser) processor.getOperatorHandler()).contentItems = LazyContentItemsList.this;
            // failing to open the content stream is treated as having reached its end.
            try {
                try {
                    if (reader == null) {
                        // The reader is opened and the stacks pushed only once per list, on the
                        // first fetch; the finally block pops them once, when the reader is
                        // exhausted.
                        reader = ContentReader.newInstance(content);
                        ((ContentStreamParser) processor.getOperatorHandler()).getGStateStack().push(graphicsState);
                        ((ContentStreamParser) processor.getOperatorHandler()).getContentStack().push(content);
                        // The marker is pushed only when present and popped under the same
                        // condition.
                        if (marker != null) {
                            ((ContentStreamParser) processor.getOperatorHandler()).alphaStack.push(marker);
                        }
                    }
                } catch (PDFCosParseException e) {
                    // we assume we have reached the end of the content stream
                    return;
                } catch (PDFIOException e) {
                    // we assume we have reached the end of the content stream
                    return;
                }
                // Batch target. For example, with 40 items and num 100, parsing stops once 140
                // items exist or the stream ends.
                int whereTo = items.size() + num;
                ((ContentStreamParser) processor.getOperatorHandler()).setCurrentTextObject(textObject);
                // The count is only checked between operators, and one operator may add several
                // items, so a batch can overshoot the target.
                while (items.size() < whereTo && reader.hasNext()) {
                    processor.process(reader.next());
                }
                // Saved so the next batch resumes inside a text object that spans a batch
                // boundary; it is restored before each batch.
                textObject = ((ContentStreamParser) processor.getOperatorHandler()).getCurrentTextObject();
            } finally {
                // finished the stream - clean up
                if (reader != null && !reader.hasNext()) {
                    ((ContentStreamParser) processor.getOperatorHandler()).getGStateStack().pop();
                    ((ContentStreamParser) processor.getOperatorHandler()).getContentStack().pop();
                    if (marker != null) {
                        ((ContentStreamParser) processor.getOperatorHandler()).alphaStack.pop();
                    }
                    // Released after the stream ends, so later fetches return at the first check.
                    content = null;
                    // The processor is kept while deferred content is pending, because hasNext
                    // still needs it to process that content.
                    if (!deferred) {
                        processor = null;
                    }
                    graphicsState = null;
                    textObject = null;
                    marker = null;
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // A failure to close is ignored, since every item has already been
                        // produced.
                        return;
                    }
                }
            }
        }
    }
}
