package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Object pruner for removal, collection, and pruning operations.
 */
final class CosObjectPruner
{

    /**
     * Remove all objects that are not referenced.
     * 
     * @param doc
     *            doc the cos document
     * @param extra
     *            extra the extra root nodes to collect
     * @param update
     *            update whether indirect stream lengths are made direct
     * @return TRUE is objects removed
     */
    static boolean removeUnreferenced(CosDocument doc, CosContainer[] extra, boolean update) throws PDFCosParseException,
            PDFIOException, PDFSecurityException, IOException
    {
        // extra must not be null: collectIndirect returns null for null roots, and this list is
        // used directly.
        CosList referenced = collectIndirect(extra, update);

        // add in indirect reference to the object streams
        for (Iterator streamItr = doc.getObjectStreamInfos().iterator(); streamItr.hasNext();)
        {
            // Object streams are marked as referenced, so they are never freed here even though no
            // root points at them.
            CosObjectInfo info = (CosObjectInfo) streamItr.next();
            referenced.add(info.getObjNum(), info);
        }

        boolean removed = false;

        for (Iterator infoItr = doc.collectObjectInfos(false).iterator(); infoItr.hasNext();)
        {
            CosObjectInfo info = (CosObjectInfo) infoItr.next();

            // Every info not reached from extra is freed; when getObject(false) gives null, only
            // the info is freed.
            if (referenced.get(info.getObjNum()) == null)
            {
                CosObject obj = info.getObject(false);
                if (obj != null)
                {
                    obj.detach();
                }
                info.setFree();
                removed = true;
            }
        }

        return removed;
    }

    /**
     * Collect the unreferenced objects in document.
     * 
     * @return the unreferenced objects, or null if there are none
     */
    static CosObject[] collectReferenced(CosDocument doc, CosContainer[] extra) throws PDFCosParseException, PDFIOException,
            PDFSecurityException, IOException
    {
        // Returns the objects not reachable from extra. When info.getObject() gives null, the
        // object is read through the xref table.
        CosList referenced = collectIndirect(extra, false);

        // add in indirect reference to the object streams
        for (Iterator streamItr = doc.getObjectStreamInfos().iterator(); streamItr.hasNext();)
        {
            CosObjectInfo info = (CosObjectInfo) streamItr.next();
            referenced.add(info.getObjNum(), info);
        }

        CosList allObjectInfos = doc.collectObjectInfos(false);
        CosList collected = new CosList();

        for (Iterator infoItr = allObjectInfos.iterator(); infoItr.hasNext();)
        {
            CosObjectInfo info = (CosObjectInfo) infoItr.next();

            if (referenced.get(info.getObjNum()) == null)
            {
                CosObject obj = info.getObject();
                if (obj == null)
                {
                    obj = doc.getXrefTable().readObject(info);
                }

                if (obj != null)
                {
                    collected.add(info.getObjNum(), obj);
                }
            }
        }

        // null, not an empty array, means nothing was collected. This also covers unreferenced
        // infos whose objects could not be read.
        if (collected.isEmpty())
        {
            return null;
        }
        else
        {
            // Array order follows the iteration order of collected.
            CosObject[] collectedArray = new CosObject[collected.count()];
            Iterator i = collected.iterator();
            int collectedIndex = 0;
            while (i.hasNext())
            {
                collectedArray[collectedIndex++] = (CosObject) i.next();
            }

            return collectedArray;
        }
    }

    /**
     * Collect the object infos of all indirect objects that are referenced
     * from the specified roots, keyed by object number.
     * 
     * @param roots
     *            roots the root containers to start collecting from
     * @param update
     *            update whether indirect stream lengths are made direct
     * @return the list containing all the object infos collected, or null if
     *         roots is null.
     */
    private static CosList collectIndirect(CosContainer[] roots, boolean update) throws PDFCosParseException, PDFIOException,
            PDFSecurityException
    {
        if (roots == null)
        {
            return null;
        }

        // Each non-null root is walked. An indirect root is also recorded itself, since the walk
        // records only what it reaches.
        CosList indirect = new CosList();
        for (int k = 0; k < roots.length; ++k)
        {
            CosContainer root = roots[k];
            if (root != null)
            {
                if (root.isIndirect())
                {
                    // add the top level object as well unless it is not
                    // indirect.
                    indirect.add(root.getObjectInfo().getObjNum(), root.getObjectInfo());
                }

                markIndirect(root, indirect, update);
            }
        }
        return indirect;
    }

    /**
     * Depth-first walk with an explicit stack of container and iterator pairs, so deep nesting
     * cannot overflow the call stack.
     */
    private static void markIndirect(CosContainer root, CosList indirect, boolean update) throws PDFCosParseException,
            PDFIOException, PDFSecurityException
    {
        // traverse the cos objects starting from the specified root.
        // this is similar to the mark function in mark-and-sweep garbage
        // collection algorithm, except that the recursion here is converted
        // into iteration using a manual stack.
        CosObject obj = null;
        // Pushed as own then iterator and popped as iterator then own, so the stack size is always
        // even.
        ArrayList stack = new ArrayList();
        Iterator itr = null;
        boolean goDeeper = true;
        CosObject own = root;
        while (true)
        {
            if (goDeeper == true)
            {
                // own is always a container: root is one, and only containers are descended into.
                CosContainer container = (CosContainer) own;
                if (container instanceof CosArray)
                {
                    itr = ((CosArray) container).iterator();
                }
                else
                {
                    // if the update is specified and this is a Stream whose
                    // length is indirect, change the length to direct.
                    if (update && container instanceof CosStream)
                    {
                        // With update, an indirect numeric Length is replaced by a direct number
                        // of the same value.
                        CosObject length = ((CosStream) container).get(ASName.k_Length);
                        if (length instanceof CosNumeric && length.isIndirect())
                        {
                            CosDocument doc = length.getDocument();
                            CosNumeric newLength = doc.createCosNumeric(length.numberValue());
                            ((CosStream) container).put(ASName.k_Length, newLength);
                        }
                    }
                    itr = ((CosDictionary) container).getKeys().iterator();
                }

                goDeeper = false;
            }

            while (itr.hasNext())
            {
                if (own instanceof CosArray)
                {
                    obj = (CosObject) itr.next();
                }
                else
                {
                    ASName key = (ASName) itr.next();
                    obj = ((CosDictionary) own).get(key);
                }
                if (obj == null)
                {
                    continue;
                }

                CosObjectInfo objInfo = obj.getObjectInfo();
                if (objInfo != null)
                {
                    // Indirect objects already recorded are skipped, which ends cycles and repeat
                    // visits. Direct objects have no info and are always descended into.
                    if (indirect.get(objInfo.getObjNum()) != null)
                    {
                        continue;
                    }
                    else
                    {
                        // add the object info of indirect object.
                        indirect.add(objInfo.getObjNum(), objInfo);
                    }
                }

                if (obj instanceof CosContainer)
                {
                    // Breaks out to descend; the parent's iterator, saved on the stack, resumes
                    // after this child.
                    goDeeper = true;
                    break;
                }
            }

            if (goDeeper == true)
            {
                stack.add(own);
                stack.add(itr);
                own = obj;
            }
            else
            {
                // An empty stack once the root's iterator is exhausted means the walk is done.
                if (stack.isEmpty())
                {
                    break; // done
                }
                itr = (Iterator) stack.get(stack.size() - 1);
                stack.remove(stack.size() - 1);
                own = (CosObject) stack.get(stack.size() - 1);
                stack.remove(stack.size() - 1);
            }

        }
    }

    /**
     * Free the objects numbered objnum or above that are not reachable through
     * dirty objects from the objects below objnum or from the trailer.
     */
    static void removeBelow(CosDocument doc, int objnum) throws PDFCosParseException, PDFIOException, PDFSecurityException,
            IOException
    {
        CosList toFree = new CosList();
        CosList objs = doc.collectObjectInfos(true);
        Iterator objItr = objs.iterator();
        // Moves infos from objs into toFree until the first one numbered objnum or above, so only
        // the leading run below objnum is moved.
        while (objItr.hasNext())
        {
            CosObjectInfo info = (CosObjectInfo) objItr.next();
            if (info.getObjNum() >= objnum)
            {
                break;
            }
            toFree.add(info.getObjNum(), info);
            objItr.remove();
        }

        CosList referenced = new CosList();
        for (Iterator refItr = toFree.iterator(); refItr.hasNext();)
        {
            CosObjectInfo info = (CosObjectInfo) refItr.next();
            // The roots are every object moved into toFree plus the trailer.
            markObject(info.getObject(), referenced);
        }

        markObject(doc.getTrailer(), referenced);

        // Whatever remains in objs is freed unless a dirty path from those roots reached it.
        for (Iterator infoItr = objs.iterator(); infoItr.hasNext();)
        {
            CosObjectInfo info = (CosObjectInfo) infoItr.next();

            if (referenced.get(info.getObjNum()) == null)
            {
                CosObject obj = info.getObject(false);
                if (obj != null)
                {
                    obj.detach();
                }
                info.setFree();
            }
        }
    }

    /**
     * Like markIndirect, but it follows only dirty indirect objects: a clean indirect object is
     * neither marked nor descended into. A root that is not a container marks nothing.
     */
    private static void markObject(CosObject root, CosList marked) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (!(root instanceof CosContainer))
        {
            return;
        }

        CosContainer own = (CosContainer) root;
        CosObject obj = null;
        ArrayList stack = new ArrayList();
        Iterator itr = null;
        boolean goDeeper = true;
        while (true)
        {
            if (goDeeper)
            {
                if (own instanceof CosArray)
                {
                    itr = ((CosArray) own).iterator();
                }
                else
                {
                    itr = ((CosDictionary) own).getKeys().iterator();
                }
                goDeeper = false;
            }

            while (itr.hasNext())
            {
                if (own instanceof CosArray)
                {
                    obj = (CosObject) itr.next();
                }
                else
                {
                    ASName key = (ASName) itr.next();
                    obj = ((CosDictionary) own).get(key);
                }
                if (obj == null)
                {
                    continue;
                }

                CosObjectInfo objInfo = obj.getObjectInfo();
                if (objInfo != null)
                {
                    if (!objInfo.isDirty() || marked.get(objInfo.getObjNum()) != null)
                    {
                        continue;
                    }
                    else
                    {
                        marked.add(obj.getObjectInfo().getObjNum(), obj.getObjectInfo());
                    }
                }

                if (obj instanceof CosContainer)
                {
                    goDeeper = true;
                    break;
                }
            }

            if (goDeeper)
            {
                stack.add(own);
                stack.add(itr);
                own = (CosContainer) obj;
            }
            else
            {
                if (stack.isEmpty())
                {
                    break;
                }
                itr = (Iterator) stack.get(stack.size() - 1);
                stack.remove(stack.size() - 1);
                own = (CosContainer) stack.get(stack.size() - 1);
                stack.remove(stack.size() - 1);
            }
        }
    }
}
